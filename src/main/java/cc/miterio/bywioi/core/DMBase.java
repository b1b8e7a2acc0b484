/*
 * Builds binary "dm" control frames for lamps, radio and music. Every builder first fills the
 * shared instance fields: uid, session id, cluster, frame-control and command bytes, payload bytes
 * with their count, and total length. It then calls getDB, which writes those fields in a fixed
 * order into one array of len bytes. The fields persist between calls, so an instance always holds
 * the state of the last frame it built. Payload bytes beyond payloadLen stay from earlier builds
 * but are never written out.
 */
package cc.miterio.bywioi.core;

import android.util.Log;

import cc.miterio.bywioi.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * dm控制的二进制基类
 */
public class DMBase {
	//大帧头
	protected String head = "hd";
	//大包总长度
	protected int len;
	//命令
	protected String cmd = "dm";
	//UID
	protected String uid;
	//runId
	protected int sessionId;
	//地址类型 默认为0
	protected int addressType;
	//第一字段默认的分节属性，默认传0
	protected byte defaultResponse;
	//clusters长度为2的数组
	protected byte[] clusters = new byte[2];
	//第二字段，设置或读取属性的控制命令
	protected byte frameControlField;
	//第三字段，设置或读取属性的指令标识
	protected byte commandIdentifierField;
	//payload存放payload
	protected byte[] payload = new byte[1000];
	//payload长度默认值为0
	protected int payloadLen = 0;
	
	/**
	 * The 28 header bytes are 2 "hd", 2 length, 2 "dm", 12 uid, 4 session id, 1 address type, 1
	 * default response, 2 cluster, 1 frame control and 1 command id; len is this plus payloadLen.
	 */
	protected final int defaultSendLen = 28;

	/**
	 * Picks a colour-control command by action code. For example, "010011" gives command 0x07 with
	 * hue, saturation, light, transition 5 and 0, so payloadLen is 5 and len is 33. Each int is
	 * cast to a byte and keeps only its low 8 bits, so 300 becomes 44. action must not be null,
	 * since equals is called on it.
	 */
	public byte[] getRGBControlZCL(String uid,int sessionId,String action,int hue,int saturation,int light,int atmosphereIndex){
		cmd = "dm";
		addressType = 0;
		defaultResponse = 0x00;
		this.uid = uid;
		this.sessionId = sessionId;
		frameControlField = 0x01;
		System.arraycopy(Cluster.C_COLOUR_CONTROL_CLUSTER, 0,clusters,0,2);
		if(action.equals("010011")){
			commandIdentifierField = 0x07; 
			payloadLen = 5; 
			len = defaultSendLen + payloadLen;
			payload[0] = (byte) hue;
			payload[1] = (byte) saturation;
			payload[2] = (byte) light;
			//过渡时间 
			int time =5;
			payload[3] = (byte) time;
			payload[4] = 0x00;
		}
		else if(action.equals("010001")){
			//亮度控制
			commandIdentifierField = 0x00;
			// Brightness takes 3 payload bytes (light, 5, 0), so len is 31.
			payloadLen = 3;
			len = defaultSendLen + payloadLen;
			payload[0] = (byte) light;
			//过渡时间
			int time =5;
			payload[1] = (byte) time;
			payload[2] = 0x00;
		}
		else if(action.equals("010012")){
			//彩灯场景控制数据类型
			commandIdentifierField = 0x08;
			payloadLen = 1;
			len = defaultSendLen + payloadLen;
			// Scene control sends only the scene index, so len is 29.
			payload[0] = (byte) atmosphereIndex;
		}
		else if(action.equals("010013")){
			//彩灯控制开关数据类型 
			commandIdentifierField = 0x01;
			payloadLen = 2;
			len = defaultSendLen + payloadLen;
			payload[0] = 0X01;
			payload[1] = (byte) atmosphereIndex;
		}
		else if(action.equals("010015")){
			// Has the same five-byte layout as "010011"; only the command byte differs.
			commandIdentifierField = 0x09;
			payloadLen = 5;
			len = defaultSendLen + payloadLen;
			payload[0] = (byte) hue;
			payload[1] = (byte) saturation;
			payload[2] = (byte) light;
			//过渡时间 
			int time =5;
			payload[3] = (byte) time;
			payload[4] = 0x00;
		}else{
			System.out.println("控制指令错误:action["+action+"]");
			// An unknown code returns null instead of a frame, with the header fields above
			// already overwritten, so callers must check for null.
			return null;
		}
		
		return getDB();
	}
	/**
	 * 云设备颜色控制
	 * @param uid
	 * @param sessionId
	 * @return
	 */
	public byte[] getYunSetControlZCL(String uid,int sessionId,int Hue,int Saturation,int Light,int White,int sHour,int sMinute,int eHour,int eMinute,int power){
		cmd = "dm";
		addressType = 0;
		defaultResponse = 0x00;
		this.uid = uid;
		this.sessionId = sessionId;
		frameControlField = 0x01;
		System.arraycopy(Cluster.C_COLOUR_CONTROL_CLUSTER, 0,clusters,0,2);
		commandIdentifierField = 0x10; 
		// The 25 bytes come from the shared payload, which is all zero on a new instance; len is
		// 53.
		payloadLen = 25;
		len = defaultSendLen + payloadLen;
		//payload沿用当前内容
		return getDB();
	}
	/**
	 * 云设备模式控制组装zc
	 * @param uid
	 * @param sessionId
	 * @return
	 */
	public byte[]getYUNModelControlZCL(String uid,int sessionId,int type,int order){
		cmd = "dm";
		addressType = 0;
		defaultResponse = 0x00;
		this.uid = uid;
		this.sessionId = sessionId;
		frameControlField = 0x00;
		System.arraycopy(Cluster.C_BASIC_CONTROL_CLUSTER, 0,clusters,0,2);
		commandIdentifierField = 0x01;
		// Uses the basic cluster with command 0x01; the payload is type then order, giving len 30.
		payloadLen = 2;
		len = defaultSendLen + payloadLen;
		payload[0] = (byte) type;
		payload[1] = (byte) order;
		return getDB();
	}

	/**
	 * 电台控制
	 * @param type 控制类型
	 * @param uid
	 * @param sessionId
	 * @param actionType 2 播放  3 其他值设置
	 * @param value 状态值
	 * @param radLink 播放地址
	 * @param ringName 播放名称
	 * @return
	 */
	public byte[] getRadioControlZCL(int type,String uid,int sessionId,int actionType,int value,String radLink,String ringName){
		cmd = "dm";
		addressType = 0;
		defaultResponse = 0x00;
		this.uid = uid;
		this.sessionId = sessionId;
		frameControlField = 0x00;
		System.arraycopy(Cluster.C_BASIC_CONTROL_CLUSTER, 0,clusters,0,2);
		commandIdentifierField = 0x00;
		try {
	        switch (actionType) {
			   case 2://播放
				byte[] ringLinkArr = radLink.getBytes("utf8");
				byte[] ringNameArr = ringName.getBytes("utf8");
				// The play payload is type, value, 0x04, two link-length bytes, the link, two
				// name-length bytes, then the name. A 20-byte link and a 6-byte name give
				// payloadLen 33 and len 61, with the name length at payload[25] and payload[26].
				// Link plus name plus 7 must not exceed 1000 bytes, or the copy throws.
				payloadLen = 5 + ringLinkArr.length + 2 +ringNameArr.length;
				len = defaultSendLen + payloadLen;
				payload[0] = (byte) type;
				payload[1] = (byte) value;
				payload[2] = 0x04;
				byte[] ringLinkLenArr = StringUtil.itoReverseb(ringLinkArr.length, 2);
				payload[3] = ringLinkLenArr[0];
				payload[4] = ringLinkLenArr[1];
				//地址
				for(int i=0;i<ringLinkArr.length;i++)  {    
					payload[5+i] = ringLinkArr[i];    
			    }
				//名称
				byte[] ringNameLenArr = StringUtil.itoReverseb(ringNameArr.length, 2);
				payload[5+ringLinkArr.length] = ringNameLenArr[0];
				payload[5+ringLinkArr.length+1] = ringNameLenArr[1];
				for(int i=0;i<ringNameArr.length;i++)  {    
					payload[5+ringLinkArr.length+2+i] = ringNameArr[i];    
			    }
				break;
			default:
				break;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// actionType 3 is handled after the switch and writes 0x0B, 0x04, value (len 31). For any
		// other value except 2, len and payloadLen keep the values from the previous build on this
		// instance.
		if(actionType == 3){
			payloadLen = 3;
			len = defaultSendLen + payloadLen;
			payload[0] = 0x0B;
			payload[1] = 0x04;
			payload[2] = (byte) value;
		}

		return getDB();
	}

	/**
	 * 音乐控制
	 * @param uid
	 * @param sessionId
	 * @param actionType 控制类型 1、2、3、4
	 * @param value 状态值
	 * @param musicPath 歌曲地址，actionType为2时使用
	 * @param cycleModel 循环方式
	 * @param musicName 歌曲名称，actionType为2时使用
	 * @return
	 */
	public byte[] getMusicControlZCL(String uid,int sessionId,int actionType,int value,String musicPath,int cycleModel,String musicName){
		cmd = "dm";
        addressType = 0;
        defaultResponse = 0x00;
        this.uid = uid;
        this.sessionId = sessionId;
        frameControlField = 0x00;
        System.arraycopy(Cluster.C_BASIC_CONTROL_CLUSTER, 0,clusters,0,2);
        commandIdentifierField = 0x00;
		// The checks are separate ifs, but their values differ, so at most one of them runs. Any
		// other actionType reuses the previous len and payload.
		if(actionType==1){
			payloadLen = 3;
			len = defaultSendLen + payloadLen;
			payload[0] = 0x0B;
			payload[1] = (byte) value;  //标志位
			payload[2] = (byte) cycleModel;
		}
		// Uses the same link-and-name layout as radio play, except the first three bytes are 0x01,
		// value and cycleModel.
		if (actionType==2){    //播放指定歌曲
			try {
				byte[] ringLinkArr = musicPath.getBytes("utf8");
				byte[] ringNameArr = musicName.getBytes("utf8");
				payloadLen = 5 + ringLinkArr.length + 2 +ringNameArr.length;
				len = defaultSendLen + payloadLen;
				payload[0] = 0x01;
				payload[1] = (byte) value;
				payload[2] = (byte) cycleModel;
				byte[] ringLinkLenArr = StringUtil.itoReverseb(ringLinkArr.length, 2);
				payload[3] = ringLinkLenArr[0];
				payload[4] = ringLinkLenArr[1];
				//歌曲地址
				for(int i=0;i<ringLinkArr.length;i++)  {
					payload[5+i] = ringLinkArr[i];
				}
				//歌曲名称
				byte[] ringNameLenArr = StringUtil.itoReverseb(ringNameArr.length, 2);
				payload[5+ringLinkArr.length] = ringNameLenArr[0];
				payload[5+ringLinkArr.length+1] = ringNameLenArr[1];
				for(int i=0;i<ringNameArr.length;i++)  {
					payload[5+ringLinkArr.length+2+i] = ringNameArr[i];
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if(actionType==3){
			payloadLen = 3;
			len = defaultSendLen + payloadLen;
			payload[0] = 0x0B;
			payload[1] = 0x04;
			payload[2] = (byte) value;
		}
		if(actionType == 4){    //循环方式
			payloadLen = 3;
			len = defaultSendLen+payloadLen;
			payload[0] = 0x0c;
			payload[1] = 0x00;
			payload[2]=(byte)cycleModel;
		}


		return getDB();
	}




	/*** wifi白灯控制
     * @return
     */
	public byte[] getWhiteLampControlZCL(String uid,int sessionId,String action,int value){
		cmd = "dm";
		addressType = 0;
		defaultResponse = 0x00;
		this.uid = uid;
		this.sessionId = sessionId;
		frameControlField = 0x01;
		System.arraycopy(Cluster.C_LEVEL_CONTROL_CLUSTER, 0,clusters,0,2);
		// Only brightness code "010001" is accepted, on the level-control cluster, giving payload
		// light, 5, 0 and len 31; any other code returns null.
		if(action.equals("010001")){
			//亮度控制
			commandIdentifierField = 0x00;
			payloadLen = 3;
			len = defaultSendLen + payloadLen;
			payload[0] = (byte) value;
			//过渡时间
			int time =5;
			payload[1] = (byte) time;
			payload[2] = 0x00;
		}else{
			System.out.println("控制指令错误:action["+action+"]");
			return null;
		}

		return getDB();
	}


	/**
	 * 设置七彩灯默认开机状态
	 * @param uid
	 * @param sessionId
	 * @param daymode 逗号分隔的四个值
	 * @return
	 */
	public byte[] getRgbOpenDefaultStatus(String uid, int sessionId, String daymode){
		cmd = "dm";
		addressType = 0;
		defaultResponse = 0x00;
		this.uid = uid;
		this.sessionId = sessionId;
		frameControlField = 0x01;
		System.arraycopy(Cluster.C_COLOUR_CONTROL_CLUSTER, 0,clusters,0,2);
		commandIdentifierField = 0x10;
		payloadLen = 7;
		len = defaultSendLen + payloadLen;
		payload[0] = 0x01;
		payload[1] = 0x00;
		payload[2] = 0x0B;
		// daymode needs at least four comma-separated integers. Fewer throws
		// ArrayIndexOutOfBoundsException, and non-numbers throw NumberFormatException. For
		// example, "1,2,3,4" gives payload 01 00 0B 01 02 03 04 and len 35.
		String[] value = daymode.split(",");
		payload[3] = (byte)Integer.parseInt(value[0]);
		payload[4] =  (byte)Integer.parseInt(value[1]);
		payload[5] =  (byte)Integer.parseInt(value[2]);
		payload[6] =  (byte)Integer.parseInt(value[3]);
		return getDB();
	}


	/**
	 * 七彩灯夜灯模式控制
	 * @param uid
	 * @param sessionId
	 * @param nightmode 逗号分隔的四个值
	 * @param nightTime 逗号分隔的四个值
	 * @param status
	 * @return
	 */
	public byte[] getRgbNightMode(String uid,int sessionId,String nightmode,String nightTime,int status){
		cmd = "dm";
		addressType = 0;
		defaultResponse = 0x00;
		this.uid = uid;
		this.sessionId = sessionId;
		frameControlField = 0x01;
		System.arraycopy(Cluster.C_COLOUR_CONTROL_CLUSTER, 0,clusters,0,2);
		commandIdentifierField = 0x10;
		// The payload holds three entries of the form id, 0x00, type, value. Id 2 carries four
		// night-mode bytes and id 3 four night-time bytes, while id 4 has type 0x10 and one status
		// byte: 7+7+4 = 18 bytes, len 46.
		payloadLen = 18;
		len = defaultSendLen + payloadLen;
		payload[0] = 0x02;
		payload[1] = 0x00;
		payload[2] = 0x0B;
		String[] value = nightmode.split(",");
		payload[3] = (byte)Integer.parseInt(value[0]);
		payload[4] =  (byte)Integer.parseInt(value[1]);
		payload[5] =  (byte)Integer.parseInt(value[2]);
		payload[6] =  (byte)Integer.parseInt(value[3]);
		payload[7] = 0x03;
		payload[8] = 0x00;
		payload[9] = 0x0B;
		String[] value2 = nightTime.split(",");
		payload[10] = (byte)Integer.parseInt(value2[0]);
		payload[11] = (byte)Integer.parseInt(value2[1]);
		payload[12] = (byte)Integer.parseInt(value2[2]);
		payload[13] = (byte)Integer.parseInt(value2[3]);
		payload[14] = 0x04;
		payload[15] = 0x00;
		payload[16] = 0x10;
		payload[17] = (byte) status;
		return getDB();
	}

	
	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public int getAddressType() {
		return addressType;
	}

	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

	public byte getDefaultResponse() {
		return defaultResponse;
	}

	public void setDefaultResponse(byte defaultResponse) {
		this.defaultResponse = defaultResponse;
	}

	public byte[] getClusters() {
		return clusters;
	}

	/**
	 * The array is stored as given, and builders copy exactly 2 bytes into it, so it needs at
	 * least 2. getDB writes all of its bytes, so any other length changes the header size.
	 */
	public void setClusters(byte[] clusters) {
		this.clusters = clusters;
	}

	public byte getFrameControlField() {
		return frameControlField;
	}

	public void setFrameControlField(byte frameControlField) {
		this.frameControlField = frameControlField;
	}

	public byte getCommandIdentifierField() {
		return commandIdentifierField;
	}

	public void setCommandIdentifierField(byte commandIdentifierField) {
		this.commandIdentifierField = commandIdentifierField;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public int getPayloadLen() {
		return payloadLen;
	}

	public void setPayloadLen(int payloadLen) {
		this.payloadLen = payloadLen;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public byte[] getDB() {
		// The buffer is exactly len bytes, so the header plus payloadLen must add up to len. The
		// header reaches 28 bytes only if the uid converts to 12 bytes; otherwise ByteBuffer
		// throws on a put or on the final get.
		ByteBuffer buf = ByteBuffer.allocate(len);
		buf.put(head.getBytes());
		buf.put(StringUtil.itob(len, 2));
		buf.put(cmd.getBytes());
		buf.put(StringUtil.hexStringToBytes(uid));
		buf.put(StringUtil.itoReverseb(sessionId, 4));
		buf.put((byte)addressType);
		buf.put(defaultResponse);
		buf.put(clusters);
		buf.put(frameControlField);
		buf.put(commandIdentifierField);
		// With payloadLen 0 only the 28 header bytes are written.
		if(payloadLen > 0){
			buf.put(payload, 0, payloadLen);
		}
		// flip sets the limit to the bytes written and rewinds to 0, so get copies from the start.
		buf.flip();
		byte [] out = new byte[len];
		Log.d("ZCLBase", "out size="+out.length + " buf="+buf.capacity());
		buf.get(out);
		return out;
	}
}
