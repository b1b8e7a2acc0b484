/*
 * Receives UDP datagrams on one socket and hands each payload to a second thread that dispatches
 * it by a two-character command. The constructor starts PorgressThread, which creates proHandler
 * on its own Looper and then releases handlerReady. run() waits on that latch, blocks in receive,
 * copies each packet's bytes and posts them with the sender IP as a Message. progress() runs on
 * the handler thread, parses packets in arrival order and passes results on as broadcasts or
 * DealCmdUtil calls. When the application reports exit, run() quits the handler's Looper.
 */
package cc.miterio.bywioi.mina;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DealCmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.CountDownLatch;

/**
 * UDP数据接收类
 *
 */
public class ReceiveThread extends Thread{

	private String TAG=ReceiveThread.class.getSimpleName();
	private Context context;
	/**
	 * Static, so the socket given to any constructor is shared by all instances; run() creates and
	 * binds its own on MinaService.udpPort only while it is still null.
	 */
	private static DatagramSocket server;
	private MicroSmartApplication application;
	private WifiDevicesDao outletDao;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Written by PorgressThread and read by the receiving thread; volatile so the receive loop
	 * sees the handler once it is set.
	 */
	private volatile Handler proHandler;
	/**
	 * Counted down once, after proHandler exists, so run() never posts before the handler is
	 * there.
	 */
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	
	public ReceiveThread(Context context,DatagramSocket server) {
		this.context=context;
		this.server=server;
		this.application=MicroSmartApplication.getInstance();
		this.outletDao=new WifiDevicesDao(context);
		localBroadcastManager=LocalBroadcastManager.getInstance(context);
		// Started here, before run(), so the Looper thread is already being set up when receiving
		// begins.
		new PorgressThread().start();
	}
	
	/**
	 * 接收数据并交给处理线程
	 */
	@Override
	public void run() {
		LogUtil.d(TAG,"启动了处理数据线程");
		String remoteIp = null;
		byte[] buffer = new byte[2048];
		// 创建一个UDP的socket
		if (server == null) {
			try {
				server = new DatagramSocket(null);
				// The socket is created unbound (null address) so reuse can be set before bind,
				// where it takes effect.
				server.setReuseAddress(true);
				server.bind(new InetSocketAddress(MinaService.udpPort));
			} catch (SocketException e1) {
				e1.printStackTrace();
			}
		}
		try {
			// Blocks until PorgressThread has created proHandler; on interrupt the flag is
			// restored and the loop starts anyway.
			handlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Each receive blocks, so the exit check is only made after the next datagram or receive
		// error.
		while(application!=null&&!application.isExitApp()){
			LogUtil.d(TAG,"监听数据中...");
			try {
				// The same 2048-byte buffer serves every packet; longer datagrams are cut to that
				// size.
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				// 接收数据
				server.receive(packet);
				
				try{
					InetSocketAddress isa = (InetSocketAddress) packet.getSocketAddress();
					// If this lookup fails, remoteIp keeps the previous packet's address, because
					// it is declared outside the loop.
					remoteIp = isa.getAddress().getHostAddress().trim();
				}catch(Exception e){
				}
				
				
				int len = packet.getLength();
				//字节缓冲区
				byte[] buf =new byte[len]; 
				
				String inputByte="";
				for (int i = 0; i <len; i++) {
					// Builds the hex log line, e.g. bytes 0x0A and 0xFF give "a,ff,"; values below
					// 0x10 get no leading zero.
					inputByte+=Integer.toHexString((buffer[i] & 0xff))+",";
					buf[i] = buffer[i];
				}
			
				LogUtil.i(TAG, "接收到十六进制字符串:" + inputByte + " 数据来自IP:" + remoteIp + ",length="+len);
				// proHandler is null only before the latch releases or after shutdown; the packet
				// is then logged and dropped.
				if (proHandler != null) {
					Message msg = proHandler.obtainMessage();
					Bundle bundle = msg.getData();
					bundle.putString("ip", remoteIp);
					bundle.putByteArray("buf", buf);
					msg.setData(bundle);
					proHandler.sendMessage(msg);
				} else {
					LogUtil.e(TAG, "run()-proHandler为空");
				}
			}catch(Exception e){
				// Any error is logged and the loop goes on to the next receive.
				e.printStackTrace();
			}
		}
		
		if (proHandler != null) {
			// Stops Looper.loop() in PorgressThread so that thread can finish.
			proHandler.getLooper().quit();
			proHandler = null;
		}
	}
	
	/**
	 * @param buf 字节
	 * @param ip 数据来源IP
	 */
	private void progress(byte[] buf,String ip){
		// Packets under six bytes are ignored; reads past the end further on surface as
		// IndexOutOfBoundsException, which handleMessage catches.
		if(buf==null||buf.length<6){
			return;
		}
		
		String CMD = StringUtil.bytesToString(buf,2,4);
		int len=StringUtil.byte2Int(buf, 2);
		
		// des is the action tied to the current activity flag; several branches and the fallback
		// broadcast to it.
		String des=Constant.getCurrentActivityAction(application.getCurrentActivityFlag());
		LogUtil.d(TAG, "progress()-CMD="+CMD+",des="+des);
		//查询所有插座和查询指定插座返回成功结果
		if(CMD.equals("qa")||CMD.equals("qg")){
			char result=(char) (buf[5] & 0xFF);
			// Only replies longer than six bytes that are not a 'g' result of length 18 are
			// parsed; anything else is logged as the app's own broadcast and dropped.
			if(len>6&&!(result=='g'&&len==18)){
			char status = (char) (buf[6] & 0xFF);
				if (status == 0) {// 成功
					LogUtil.d(TAG,"progress()-查询所有插座和查询指定插座返回成功结果len="+len);
					String rUid = StringUtil.bytesToHexString(buf,7,12).trim();// uid
					String model = StringUtil.bytesToString(buf, 6, 31).trim();//model
					// A model under three characters makes substring throw, which handleMessage
					// catches as an IndexOutOfBoundsException.
					String prefix=model.substring(0,3);
					if(prefix.equals("SOC")||prefix.equalsIgnoreCase("OLT")||prefix.equalsIgnoreCase("IRT")||prefix.equalsIgnoreCase("RGB")||prefix.equalsIgnoreCase("SBX")){
						// The sender IP is recorded under the device uid before dispatch, only for
						// the listed model prefixes.
						MinaService.outletUidToIpMap.put(rUid,ip.trim());
						if(result=='g'){//查询指定插座
							DealCmdUtil.dealQGcmd(buf, context);
						}else if(result=='a'){//查询所有插座
							LogUtil.d(TAG, "progress()4-des="+Constant.search_action);
							BroadcastUtil.sendBroadcast(context, 255, Constant.search_action, buf);
						}
					}
				}
				
			}else{
				LogUtil.w(TAG, "自己发送的广播");
				return;
			}
		}else if(CMD.equals("cl")){
			DealCmdUtil.dealCLcmd(buf, context);
		}else if(CMD.equals("tm")) {//同步时间
			
			// A nonzero sync type routes the reply to the clock-sync action; zero broadcasts it
			// under plain "tm".
			if(application.getSyncType()!=0){
				LogUtil.d(TAG, "progress()8-des="+Constant.sync_clock_action);
				BroadcastUtil.sendBroadcast(context, 255, Constant.sync_clock_action, buf);
			}else{
				LogUtil.d(TAG, "progress()9-des="+des);
				BroadcastUtil.sendBroadcast(context, 255, "tm", buf);
			}
		}else if(CMD.equals("rt")) {
			des=Constant.readTable;
			BroadcastUtil.sendBroadcast(context, 255, des, buf);
		}else if(CMD.equals("dc")||CMD.equals("sf")||CMD.equals("lc")) {
			LogUtil.d(TAG, "progress()13-des="+Constant.socketCtrlAction);
			DealCmdUtil.dealSocketStatuscmd(buf, context,outletDao);
		}else if(CMD.equals("hb")) {//心跳包
			LogUtil.d(TAG, "progress()14-des="+Constant.mina_action);
			BroadcastUtil.sendBroadcast(context, 255, Constant.mina_action, buf);
		}else if(CMD.equals("dn")) {
			DealCmdUtil.dealDNcmd(buf, context);
		}else if(CMD.equals("cs")){
			LogUtil.d(TAG, "progress()16-des="+Constant.sync_clock_action);
			BroadcastUtil.sendBroadcast(context, 255, Constant.sync_clock_action, buf);
		}else if(CMD.equals("cd")){
			LogUtil.d(TAG, "progress()16-des="+des);
			
			String rUid = StringUtil.bytesToHexString(buf,6,12).trim();// uid
			String socketModel = "";
			// The model is looked up by uid and the current user; if it is missing or empty, the
			// packet is dropped.
			if(outletDao.queryModelByUid(rUid, MicroSmartApplication.getInstance().getU_id())!=null&&!"".equalsIgnoreCase(outletDao.queryModelByUid(rUid, MicroSmartApplication.getInstance().getU_id()))){
				socketModel =outletDao.queryModelByUid(rUid, MicroSmartApplication.getInstance().getU_id()).trim();
			}
			if(socketModel!=null&&!"".equals(socketModel)){
				socketModel=socketModel.substring(0,3);
				if("SOC".equalsIgnoreCase(socketModel)||"OLT".equalsIgnoreCase(socketModel)){
					// SOC/OLT replies go to cd_action unless des already holds
					// Constant.timmingList.
					if(des!=Constant.timmingList){
						des=Constant.cd_action;
					}
					BroadcastUtil.sendBroadcast(context, 255, des, buf);
				}else if("RGB".equalsIgnoreCase(socketModel) || "SBX".equalsIgnoreCase(socketModel)){
					LogUtil.e(TAG, "RGB");
					BroadcastUtil.sendBroadcast(context, 255, "cd", buf);
				}
			}
		}else if(CMD.equals("ns")){
			String uid;
			 uid = StringUtil.bytesToHexString(buf,6,12).trim();// uid
			//保存uid
			application.uid=uid;
			// Only IRT, OLT and SBX prefixes produce a config broadcast; other models are ignored.
			String model = StringUtil.bytesToString(buf, 6, 18).trim();//model
			String prefix=model.substring(0,3);
			LogUtil.d(TAG, "progress()16-des="+des);
			if(prefix.equalsIgnoreCase("IRT") || prefix.equalsIgnoreCase("OLT")){
				BroadcastUtil.sendBroadcast(context, 255, Constant.config_action, buf);
			}else if(prefix.equalsIgnoreCase("SBX")){
				BroadcastUtil.sendBroadcast(context, 255, Constant.config_action, buf);
			}
		}else if(CMD.equals("md")){
			LogUtil.e(TAG, "MD");
			BroadcastUtil.sendBroadcast(context, 255, "md", buf);
		}else if(CMD.equals("ls")){
			BroadcastUtil.sendBroadcast(context, 255, "ls", buf);
		}else if(CMD.equals("ic")){
			BroadcastUtil.sendBroadcast(context, 255, "ic", buf);
		}else if(CMD.equals("us")){
			BroadcastUtil.sendBroadcast(context, 255, "us", buf);
		}else if(CMD.equals("ss")){
			BroadcastUtil.sendBroadcast(context, 255,des, buf);
		}else if(CMD.equals("ge")){
			BroadcastUtil.sendBroadcast(context, 255,des, buf);
		}else if(CMD.equals("ua")){//更新设备
			// The same update packet goes to both the device and IR-device actions.
			BroadcastUtil.sendBroadcast(context, 255, Constant.updatedevice_action, buf);
			BroadcastUtil.sendBroadcast(context, 255, Constant.updateIrdevice_action, buf);
		}else if(CMD.equals("dm")){
			LogUtil.e(TAG, "RGB");
			BroadcastUtil.sendBroadcast(context, 255, "dm", buf);
		}else if(CMD.equals("jn")){
			LogUtil.e(TAG, "RGB");
			BroadcastUtil.sendBroadcast(context, 255, "jn", buf);
		}
		else if(CMD.equals("to")){
			LogUtil.e(TAG, "progress()17-cmd="+CMD);
			BroadcastUtil.sendBroadcast(context, 255, "to", buf);
		}else if (CMD.equals("df")){
			DealCmdUtil.dealYunduoDfcmd(buf, context);
			BroadcastUtil.sendBroadcast(context, 255, "df", buf);
		}else if (CMD.equals("jr")){
			DealCmdUtil.dealYunduoJRcmd(buf, context);
		}else if (CMD.equals("rs")){
			BroadcastUtil.sendBroadcast(context, 255,"rs", buf);
		}else{
			// Unlisted commands go to whichever activity action des holds.
			LogUtil.e(TAG, "progress()17-cmd="+CMD);
			BroadcastUtil.sendBroadcast(context, 255, des, buf);
		}
	}
	
	/**
	 * Owns the Looper on which progress() runs, so messages are handled one at a time in the order
	 * run() posted them.
	 */
	private class PorgressThread extends Thread{

		@Override
		public void run() {
			Looper.prepare();
			proHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					Bundle bundle = msg.getData();
					byte[] buf = bundle.getByteArray("buf");
					String ip = bundle.getString("ip");
					try {
						// Short packets throw IndexOutOfBoundsException, which is caught so one
						// bad datagram does not end the Looper thread; other exceptions are not
						// caught here.
						progress(buf,ip);
					} catch (IndexOutOfBoundsException e) {
						LogUtil.e(TAG, "handleMessage()-数据长度不足,来自IP:" + ip);
					}
				}
			};
			// Counted down only after proHandler is assigned; loop() then blocks until run() quits
			// this Looper.
			handlerReady.countDown();
			Looper.loop();
		}
		
	}
	
	
}
