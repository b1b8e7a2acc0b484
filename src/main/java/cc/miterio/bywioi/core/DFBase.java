/*
 * Assembles fixed-layout "df" request frames as byte arrays. Each frame starts with the two bytes
 * "hd", a two-byte total length and the command "df". A 12-byte uid field and a 4-byte session id
 * at bytes 18 to 21 follow, then the request-specific bytes.
 */
package cc.miterio.bywioi.core;

import cc.miterio.bywioi.util.StringUtil;

/**
 * df命令的二进制组装
 */
public class DFBase {
    public static byte[] model = new byte[]{0, 0x01};


    /**
     * 获取wifi列表
     * @param uid       设备的uid
     * @param sessinId  设备的sessinId
     * @param type      请求类型
     */
    public static byte[] getWIFIList(String uid,int sessinId,int type){
        //1、获取帧头
        //2、获取PayLoad长度
        //3、命令
        //4、UID
        //5、runId
       byte[] buf = new  byte[25];
           int dataLen=25;
           buf[ 0 ] = ( byte ) "hd".toCharArray()[ 0 ];
           buf[ 1 ] =  ( byte ) "hd".toCharArray()[ 1 ];
           // The total length is written high byte first, then low byte; for 25 this gives 0 and
           // 25.
           buf[ 2 ] =  ( byte ) ( ( byte ) dataLen >>  8 );
           buf[ 3 ] =  ( byte ) dataLen;
           buf[ 4 ] =  ( byte ) "df".toCharArray()[ 0 ];
           buf[ 5 ] =  ( byte ) "df".toCharArray()[ 1 ];
           byte[]  buff = StringUtil.hexStringToBytes( uid );
           int i = 6; int uidLen =buff.length;

           // The uid field is always 12 bytes. A shorter decoded uid is padded with spaces (0x20),
           // and a longer one is cut after 12 bytes.
           for(int j = 0;j < 12;j ++){
               if(uidLen <= j)buf[i ++ ] = ' ';
               else buf[i ++ ] = buff[j];
           }

           byte[] sessionIdBuf = StringUtil.itoReverseb( sessinId, 4 );
           buf[18] = sessionIdBuf[0];
           buf[19] = sessionIdBuf[1];
           buf[20] = sessionIdBuf[2];
           buf[21] = sessionIdBuf[3];
           // Byte 22 is sent as 0 and byte 23 as 0x01; byte 24 carries the request type.
           buf[22] = 0;
           buf[ 23 ] = 0x01;
           buf[ 24 ] = ( byte ) type;

           return buf;
    }

    /**
     *
     * @param uid          设备的uid
     * @param sessinId     设备的sessinId
     * @param directory    音乐数量
     * @param musicVersion  音乐版本号
     */
    public static byte[] getMusicVersion(String uid,int sessinId,int directory,int[] musicVersion){
        //1、获取帧头
        //2、获取PayLoad长度
        //3、命令
        //4、UID
        //5、runId
    byte[] buf = new  byte[26+directory];
       // The frame grows by one byte per music entry; for example, directory 3 gives 29 bytes with
       // length bytes 0 and 29.
       int dataLen=26+directory;
       buf[ 0 ] = ( byte ) "hd".toCharArray()[ 0 ];
       buf[ 1 ] =  ( byte ) "hd".toCharArray()[ 1 ];
       buf[ 2 ] =  ( byte ) ( dataLen >>  8 );
       buf[ 3 ] =  ( byte ) dataLen;
       buf[ 4 ] =  ( byte ) "df".toCharArray()[ 0 ];
       buf[ 5 ] =  ( byte ) "df".toCharArray()[ 1 ];
       byte[]  buff = StringUtil.hexStringToBytes( uid );
       int i = 6; int uidLen =buff.length;

       for(int j = 0;j < 12;j ++){
           if(uidLen <= j)buf[i ++ ] = ' ';
           else buf[i ++ ] = buff[j];
       }
       byte[] sessionIdBuf = StringUtil.itoReverseb( sessinId, 4 );
       buf[18] = sessionIdBuf[0];
       buf[19] = sessionIdBuf[1];
       buf[20] = sessionIdBuf[2];
       buf[21] = sessionIdBuf[3];
       buf[22] = 0;
       buf[23] = 0x01;
       buf[24] = 0x07;
       buf[25] = (byte)directory;

       // musicVersion must have no more entries than directory, or the write runs past the array.
       // Fewer entries leave the remaining bytes 0, and each value keeps only its low 8 bits.
       for(int j=0;j<musicVersion.length;j++) {
           buf[26+j] = (byte) musicVersion[j];
       }
           return buf;
    }
}
