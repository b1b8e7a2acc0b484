/*
 * Decodes read-table response packets from devices and stores their records through the DAO
 * classes. It also sends the read-table commands that drive the exchange. progressRTData is the
 * entry point: it checks the header, hands the packet to one progress* parser chosen by table
 * number, then tracks which packets of each table have arrived. That tracking uses one map per
 * table, where key 0 holds the table version, key -1 the number of the last packet, and every
 * other key a received packet number. The version-table parsers fill these maps with tables whose
 * versions differ and start the sends on background threads through MinaService; checkLosePackets
 * re-requests gaps, and delayed Handler messages 9 and 11 are scheduled and cancelled along the
 * way.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.os.Handler;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.bo.DBIrTiming;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.Power;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevicesVersion;
import cc.miterio.bywioi.wifioutlet.dao.PowerDao;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesVersionDao;
import cc.miterio.bywioi.yun.bo.DeviceStatus;
import cc.miterio.bywioi.yun.bo.MusicRadioTiming;
import cc.miterio.bywioi.yun.bo.RGBTiming;
import cc.miterio.bywioi.yun.bo.YunModel;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.DeviceStatusDao;
import cc.miterio.bywioi.yun.dao.MusicRadioTimingDao;
import cc.miterio.bywioi.yun.dao.RGBTimingDao;
import cc.miterio.bywioi.yun.dao.YunModelDao;
import cc.miterio.bywioi.yun.dao.YunSetDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 包含一些通用的设备读表方法。
 *
 */
public class ReadTableManage {
	private static final String TAG = "ReadTableManage";

	/**
	 * 处理通用的读表的方法
	 * 
	 * @param context
	 * @param handler
	 * @param buf
	 * @param tablesMap
	 */
	public static int progressRTData(final Context context,
			final Handler handler, byte[] buf,
			Map<Integer, HashMap<Integer, Integer>> tablesMap) {
		// Returns -2 after a version-table packet, 0xFF when the packet's table is not in
		// tablesMap (also when tablesMap is null), and -1 otherwise, including for every error
		// packet. The header layout is fixed: length at offset 2, the device id as hex of the 12
		// bytes from offset 6, status at 22, table number at 23, packet number at 25 and end flag
		// at 27. Records start at 28.
		LogUtil.d("progressRTData", "start progressRTData()");
		int len = StringUtil.byte2Int(buf, 2);
		String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
		// Any nonzero status skips parsing. Only status 1 is logged as a processing failure; every
		// other value is logged with the offline text.
		int err = buf[22] & 0xFF;
		if (err != 0) { // 状态错误
			LogUtil.e("progressRTData", "[" + uid + "]"
					+ (err == 1 ? "处理失败" : "插座不在线"));

			// Status 8 for a device whose SocketModel is 2 does three things. It marks the device
			// status 2 in the device table, and records it as 0xFF in the application's
			// hasRtSockets map, the same value written when a device finishes reading. It then
			// posts 253 and cancels pending messages 9, 7, 8 and 11, so no read timers stay queued
			// for it.
			if (err == 8
					&& SocketModel.getModel(context, uid) == 2) { // 插座离线
				LogUtil.e("progressRTData", "[" + uid + "]插座离线，只针对客户端与服务器间通信用");
				WifiDevicesDao db = new WifiDevicesDao(context);
				// 更改插座为离线状态
				db.updOutletStatus(uid, 2, MicroSmartApplication.getInstance().getU_id());
				MicroSmartApplication application = MicroSmartApplication.getInstance();
				Map<String, Integer> loginStatusMap = application.getHasRtSockets_map();
				// The application may not hold a map yet; a new one is created and stored back
				// through the setter so the entry is kept.
				if (loginStatusMap == null) {
					loginStatusMap = new HashMap<String, Integer>();
				}
				loginStatusMap.put(uid, 0xFF);
				application.setHasRtSockets_map(loginStatusMap);
				
				handler.sendEmptyMessage(253); // 发送刷新消息
				handler.removeMessages(9);
				handler.removeMessages(7);
				handler.removeMessages(8);
				handler.removeMessages(11);
			}
		} else {
			// Both are read as 2-byte values; endFlag 0 marks the last packet of a table.
			int tableNo = StringUtil.byte2Int2(buf, 23);
			int packetNo = StringUtil.byte2Int2(buf, 25);
			int endFlag = buf[27] & 0xFF;
			LogUtil.d("progressRTData", "progressRTData()-uid=" + uid
					+ ",tableNo=" + tableNo + ",packetNo=" + packetNo
					+ ",endFlag=" + endFlag);

			// Each table number selects one parser. Numbers such as 5 or 10 fall to default and
			// are only tracked below. Table 1 is the version table; it returns -2 at once, so it
			// is never entered into tablesMap.
			switch (tableNo) {
			case 1:
				progressVersionTable(context, handler, buf, uid, len,
						tablesMap);
				return -2;
			case 2:
				progressPower(context, buf, uid, len);
				break;
			case 3:
				progressCrontab(context, buf, uid, len);
				break;
			case 4:
				progressOutlet(context, buf, uid, len);
				break;
			case 6:
				progressIrCrontab(context, buf, uid, len);
				break;
			case 7:
				progressRGBCrontab(context, buf, uid, len);
				break;
			case 8:
				progressMusicRadioCrontab(context, buf, uid, len);
				break;
			case 9:
				progressYunModel(context, buf, uid, len);
				break;
			case 11:
				progressYunSet(context, buf, uid, len);
				break;
			default:
				break;
			}

			/*
			 * 添加表与包的关系
			 */
			if (tableNo != 1) {
				LogUtil.d("progressRTData", "tablesMap=" + tablesMap
						+ "\ntableNo=" + tableNo + ",uid=" + uid);

				// A null map is replaced only locally, so the lookup below misses and the method
				// returns 0xFF; the new map never reaches the caller.
				if (tablesMap == null) {
					tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
				}

				HashMap<Integer, Integer> packsMap = tablesMap.get(tableNo);
				// A table absent from tablesMap was not requested after the version check. Its
				// packet only cancels read timers 7, 8, 9, 10 and 11 and returns 0xFF without
				// touching any packet map, although the parser above has already stored its
				// records.
				if (packsMap == null) { // 无数据
					if (handler != null) {
						LogUtil.e("progressRTData", "progressRTData()-移除所有读表信息");
						handler.removeMessages(7);
						handler.removeMessages(8); // 移除定时器
						handler.removeMessages(9);
						handler.removeMessages(11); // 移除定时器
						handler.removeMessages(10); // 移除定时器
					}
					return 0xFF;
				}

				// A received packet is stored with key and value both equal to its number. The
				// final packet also sets key -1 to its number, so a table with its version at key
				// 0, packets 1 to n and the marker holds n + 2 entries.
				packsMap.put(packetNo, packetNo);
				if (endFlag == 0) {
					packsMap.put(-1, packetNo);
				}
				tablesMap.put(tableNo, packsMap);

				// Complete when the last packet number equals the size minus the version and
				// marker keys. Example: keys 0, -1, 1, 2, 3 with -1 mapped to 3 give size 5, and 5
				// - 2 = 3, so the table is done; without packet 2, size 4 gives 2, not 3.
				if (packsMap.containsKey(-1)
						&& packsMap.get(-1) == (packsMap.size() - 2)) {
					LogUtil.e("progressRTData", "[" + uid + "]插座的" + "[" + tableNo
							+ "]表已经读完");
					// The table version at key 0 is saved only once the table is complete. An
					// interrupted read leaves the old stored version, so the table differs again
					// at the next version check and is requested again.
					Integer version = packsMap.get(0);
					if (version != null) {
						// 更新具体表的版本
						WifiDevicesVersionDao tableVersionDao = new WifiDevicesVersionDao(
								context);
						tableVersionDao.updOutletVersion(uid, tableNo, version);
					}

					// isFinish counts the current table as done and checks every other table with
					// the same rule. When all are done, every read timer is cancelled, the device
					// is marked 0xFF in the application map and 253 is posted.
					boolean isFinish = isFinish(tablesMap, tableNo);
					if (isFinish) {
						handler.removeMessages(11); // 移除定时器
						handler.removeMessages(7);
						handler.removeMessages(8); // 移除定时器
						handler.removeMessages(9);
						handler.removeMessages(11); // 移除定时器
						handler.removeMessages(10); // 移除定时器
						LogUtil.e("progressRTData", "[" + uid + "]插座已经读完");
						MicroSmartApplication application = MicroSmartApplication
								.getInstance();
						Map<String, Integer> loginStatusMap = application
								.getHasRtSockets_map();
						if (loginStatusMap == null) {
							loginStatusMap = new HashMap<String, Integer>();
						}
						loginStatusMap.put(uid, 0xFF);
						application.setHasRtSockets_map(loginStatusMap);
						
						LogUtil.d("progressRTData", "登录状态："+loginStatusMap);
						handler.sendEmptyMessage(253); // 发送刷新消息
					}
				}
				LogUtil.e("progressRTData", "读取完[" + uid + "]插座下[" + tableNo
						+ "]表下[" + packetNo + "]包。判断是否读取完该表");
	
				// Every tracked packet, whether its table finished or not, schedules message 9
				// again: 4000 ms ahead for SocketModel 1, 6000 ms otherwise. Earlier pending 9
				// messages are not removed here.
				LogUtil.d("发送延迟消息监听包丢失");
				final int delay = SocketModel.getModel(context, uid) == 1 ? 4000
						: 6000;
				handler.sendEmptyMessageDelayed(9, delay);
			}

			LogUtil.d("progressRTData", "end progressRTData()");
		}

		return -1;
	}

	/*
	 * 单个插座读表
	 */
	public static void rtTable(
			final Map<Integer, HashMap<Integer, Integer>> tablesMap,
			final String uid, final int model) {
		// Sends one whole-table read command per entry of tablesMap on a new thread, so the caller
		// returns before any send. The version passed is the table's key 0 value. The trailing 0,
		// 0 are the same arguments checkLosePackets uses to re-read a whole table, as opposed to
		// 1, j for packet j alone.
		new Thread() {
			public void run() {
				int sessionId = MicroSmartApplication.getInstance().getSessionId();
				Iterator<Map.Entry<Integer, HashMap<Integer, Integer>>> itet = tablesMap.entrySet().iterator();
				String ip = "";
				// SocketModel 1 sends to the device's own address from outletUidToIpMap; any other
				// model sends to MinaService.tcpHost.
				if (model == 1) {
					ip = MinaService.outletUidToIpMap.get(uid);
				} else {
					ip = MinaService.tcpHost;
				}

				while (itet.hasNext()) {
					Map.Entry<Integer, HashMap<Integer, Integer>> enties = itet.next();

					int tableNo = enties.getKey();
					HashMap<Integer, Integer> packsMap = enties.getValue();
					byte[] buf = CmdUtil.getReadTableCmd(uid, sessionId, tableNo, packsMap.get(0), 0, 0);
					// A nonzero result from MinaService.send gets exactly one more attempt, whose
					// result is ignored; the next table follows with no pause.
					int result = MinaService.send(buf, ip);
					if (result != 0) {
						MinaService.send(buf, ip);
					}
				}
			}
		}.start();
	}

	/*
	 * 根据表的版本来读插座所有的表
	 */
	public static void readAOutletTable(
			final Map<Integer, HashMap<Integer, Integer>> tablesMap,
			final Map<String, Integer> outletsFlagMap, final String uid) {
		// Works like rtTable but serves the multi-device read. It sends only when the device's
		// flag in outletsFlagMap is 13, which progressVersionTables sets just before calling it,
		// and it always uses the address in outletUidToIpMap.
		LogUtil.d(TAG, "start readAOutletTable()");
		LogUtil.d(TAG, "tablesMap=" + tablesMap);
		LogUtil.d(TAG, "outletsFlagMap=" + outletsFlagMap);
		LogUtil.d(TAG, "uid=" + uid);

		new Thread() {
			public void run() {
				int sessionId = MicroSmartApplication.getInstance().getSessionId();
				// The flag is read once when the worker thread starts, so changing it during the
				// loop does not stop the remaining sends.
				int value = outletsFlagMap.get(uid);
				String ip = MinaService.outletUidToIpMap.get(uid);
				Iterator<Map.Entry<Integer, HashMap<Integer, Integer>>> itet = tablesMap
						.entrySet().iterator();

				while (itet.hasNext()) {
					Map.Entry<Integer, HashMap<Integer, Integer>> enties = itet
							.next();
					int tableNo = enties.getKey();
					HashMap<Integer, Integer> packsMap = enties.getValue();
					if (value == 13) {
						byte[] buf = CmdUtil.getReadTableCmd(uid, sessionId, tableNo, packsMap.get(0), 0, 0);
						int result = MinaService.send(buf, ip);
						if (result != 0) {
							result = MinaService.send(buf, ip);
						}
						// After a successful send, first try or retry, the thread waits 230 ms
						// before the next table, which spaces out the commands. A pair of failed
						// sends moves on at once, and an interrupt only cuts the wait short.
						if (result == 0) {
							try {
								Thread.sleep(230);
							} catch (InterruptedException e) {
							}
						}
					}
				}
			}
		}.start();

		LogUtil.d(TAG, "end readAOutletTable()");
	}

	/**
	 * 处理单个插座读版本表
	 * 
	 * @param context
	 * @param handler
	 * @param buf
	 * @param uid
	 * @param len
	 * @param tablesMap
	 */
	public static void progressVersionTable(Context context, Handler handler,
			byte[] buf, String uid, int len,
			Map<Integer, HashMap<Integer, Integer>> tablesMap) {
		// Compares each table version reported by one device with the versions stored for the
		// current user. Every table that differs or is unknown locally goes into tablesMap with
		// the device's version at key 0. The local rows of those tables are cleared, rtTable
		// starts, and timers 9 and 11 are armed. A packet with no records instead deletes all four
		// kinds of timing rows (Timing, IR, RGB and music/radio) for the device.
		LogUtil.d(TAG, "start progressVersionTables");
		WifiDevicesVersionDao outletVersionDao = new WifiDevicesVersionDao(context);
		WifiDevicesDao outletDao = new WifiDevicesDao(context);
		// outlet is looked up only to decide below whether its stored model is RGB001.
		WifiDevices outlet = outletDao.queryOutletByUid(uid, MicroSmartApplication.getInstance().getU_id());

		List<WifiDevicesVersion> outletVersions = outletVersionDao.queryOutletVerionByUid(
				uid, MicroSmartApplication.getInstance().getU_id());
		Map<Integer, Integer> outletVersionMap = new HashMap<Integer, Integer>();
		for (WifiDevicesVersion outletVersion : outletVersions) {
			outletVersionMap.put(outletVersion.getTableNo(),
					outletVersion.getTableVersion());
		}

		// Records begin after the 28-byte header. Each version record is 8 bytes, read as a
		// length, a skipped 2-byte field, the table number and the version.
		int readLen = 28;
		int no = 0;

		if (len > readLen) {
			HashMap<Integer, Integer> packsMap = null;
			while (len > readLen) {
				if (!hasBytes(buf, readLen, 8)) {
					break;
				}
				// recordLen adds the 2-byte length field itself. The next offset is recordLen *
				// count + 28, which takes this record's length for all records. Example: a length
				// field of 6 gives recordLen 8, so records start at 28, 36 and 44; with len 44 the
				// loop stops after two records.
				int recordLen = StringUtil.byte2Int2(buf, readLen) + 2;
				readLen += 2;
				readLen += 2;
				int tableNo = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;
				int tableVersion = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				LogUtil.d(
						TAG,
						"progressVersionTable()-tableNo2=" + tableNo
								+ ",插座版本=" + tableVersion + ",手机版本="
								+ outletVersionMap.get(tableNo));

				no += 1;
				readLen = recordLen * no + 28; // 重设读取位置
				// Table 1, the version table itself, is never scheduled. outletVersionMap.get
				// yields an Integer that is unboxed against the int, so versions are compared by
				// value.
				if ((tableNo != 1)
						&& (outletVersionMap.get(tableNo) == null || (outletVersionMap
								.get(tableNo) != tableVersion))) { // 当插座版本表没数据或插座版本和手机版本不一致时
					LogUtil.e(TAG, "要读取[" + uid + "]插座下[ " + tableNo + " ]表,["
							+ tableVersion + "]版本");
					LogUtil.d(TAG, "tablesMap=" + tablesMap + ",packetsMap="
							+ packsMap);

					// When the caller passed null, the new map exists only in this call. rtTable
					// reads it, but the caller's reference stays null.
					if (tablesMap == null) {
						tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
					}

					packsMap = tablesMap.get(tableNo);
					if (packsMap == null) {
						packsMap = new HashMap<Integer, Integer>();
					}
					// Key 0 is overwritten with the device's version even when the table's map
					// already exists, so packet entries collected earlier stay in it.
					packsMap.put(0, tableVersion); // 设置当前表的版本号
					tablesMap.put(tableNo, packsMap);

					// Stored rows of tables 3, 6, 7 and 8 for this device are deleted now, before
					// any packet of the new read arrives, because their parsers call insert
					// methods packet by packet.
					if (tableNo == 3) {
						LogUtil.d(TAG, "删除[" + uid + "]插座的定时数据");
						TimingDao timmingDao = new TimingDao(context);
						timmingDao.delAllTimmingsByUid(uid,
								MicroSmartApplication.getInstance().getU_id()); // 删除所有定时
					}
					if (tableNo == 6) {
						LogUtil.d(TAG, "删除[" + uid + "]红外的定时数据");
						UserDatabase irTimmingDao = new UserDatabase(context);
						irTimmingDao.delAllIrTimmingsByUid(uid,
								MicroSmartApplication.getInstance().getU_id()); // 删除所有红外定时
					}
					if (tableNo == 7) {
						RGBTimingDao rgbTimingDao = new RGBTimingDao(context);
						rgbTimingDao.delRGBTimingsByUid(
								uid,
								MicroSmartApplication.getInstance()
										.getU_id()); // 删除所有RGB定时
					}

					if (tableNo == 8) {
						MusicRadioTimingDao musicRadioTimingDao = new MusicRadioTimingDao(
								context);
						musicRadioTimingDao.delAllMusicRadiosByUid(uid,
								MicroSmartApplication.getInstance().getU_id()); // 删除所有定时
					}
				}
			}

			// When nothing differs and the caller gave no map, an empty map is made so that the
			// table 4 entry below still triggers a read.
			if (tablesMap == null) { // 所有表都无需要读取的，创建一张空表
				tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
				packsMap = new HashMap<Integer, Integer>();
			}
			if (packsMap == null) {
				packsMap = new HashMap<Integer, Integer>();
			}
			// Table 4 is always read, with version 0 when the version check did not select it, so
			// every version check refreshes the device record that progressOutlet parses.
			if (!tablesMap.containsKey(4)) { // 无基础信息表
				packsMap = new HashMap<Integer, Integer>();
				packsMap.put(0, 0);
				tablesMap.put(4, packsMap);
			}
			// A device whose stored model is RGB001 (ignoring case, after trim) also always reads
			// table 9, handled by progressYunModel.
			if (outlet != null
					&& "RGB001".equalsIgnoreCase(outlet.getModel().trim())) {
				if (!tablesMap.containsKey(9)) { // 加状态表
					packsMap = new HashMap<Integer, Integer>();
					packsMap.put(0, 0);
					tablesMap.put(9, packsMap);
				}
			}
			
			LogUtil.e(TAG, "tablesMap=" + tablesMap);

			// Timers 7, 9 and 11 are cleared before the read starts, so only the timers scheduled
			// below remain.
			handler.removeMessages(7);

			outletVersions.clear();
			outletVersionMap.clear();

			handler.removeMessages(9);
			handler.removeMessages(11);
			// SocketModel.getModel picks the send address in rtTable and the delays below: 4000
			// and 5000 ms for model 1, 6000 and 8000 ms otherwise.
			rtTable(tablesMap, uid, SocketModel.getModel(context, uid));

			int model = SocketModel.getModel(context, uid);
			final int delay = model == 1 ? 4000 : 6000;
			handler.sendEmptyMessageDelayed(9, delay); // 发送请求数据

			final int delay2 = model == 1 ? 5000 : 8000;
			handler.sendEmptyMessageDelayed(11, delay2); // 获取读表数据任务
			LogUtil.d(TAG, "end progressVersionTables");
		} else {
			// A len of 28 or less carries no version records. Every timing kind stored for the
			// device is cleared, and no read or timer is started.
			TimingDao timmingDao = new TimingDao(context);
			timmingDao.delAllTimmingsByUid(uid, MicroSmartApplication.getInstance().getU_id()); // 删除所有定时
			UserDatabase irTimmingDao = new UserDatabase(context);
			irTimmingDao.delAllIrTimmingsByUid(uid, MicroSmartApplication.getInstance().getU_id()); // 删除所有红外定时
			RGBTimingDao rgbTimingDao = new RGBTimingDao(context);
			rgbTimingDao.delRGBTimingsByUid(
					uid,
					MicroSmartApplication.getInstance()
							.getU_id()); // 删除所有RGB定时

			MusicRadioTimingDao musicRadioTimingDao = new MusicRadioTimingDao(
					context);
			musicRadioTimingDao.delAllMusicRadiosByUid(uid,
					MicroSmartApplication.getInstance().getU_id()); // 删除所有定时
		}
	}

	/*
	 * 读该插座下所需要读表的表的版本
	 */
	public static void progressVersionTables(Context context, Handler handler,
			byte[] buf, String uid, int len,
			Map<String, HashMap<Integer, HashMap<Integer, Integer>>> readTablesMap,
			Map<String, Integer> outletsFlagMap) {
		// Multi-device variant of progressVersionTable. Tables to read are stored under the uid in
		// readTablesMap, the device flag is set to 13, and readAOutletTable sends the commands.
		// Only table 3 timings are cleared here, and there is no RGB001 case.
		LogUtil.d(TAG, "start progressVersionTables");
		WifiDevicesVersionDao outletVersionDao = new WifiDevicesVersionDao(context);
		List<WifiDevicesVersion> outletVersions = outletVersionDao.queryOutletVerionByUid(
				uid, MicroSmartApplication.getInstance().getU_id());
		Map<Integer, Integer> outletVersionMap = new HashMap<Integer, Integer>();
		for (WifiDevicesVersion outletVersion : outletVersions) {
			outletVersionMap.put(outletVersion.getTableNo(),
					outletVersion.getTableVersion());
		}
		int readLen = 28;
		int no = 0;

		if (len > readLen) {
			HashMap<Integer, HashMap<Integer, Integer>> tablesMap = null;
			HashMap<Integer, Integer> packsMap = null;
			while (len > readLen) {
				if (!hasBytes(buf, readLen, 8)) {
					break;
				}
				int recordLen = StringUtil.byte2Int2(buf, readLen) + 2;
				readLen += 2;
				readLen += 2;
				int tableNo = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;
				int tableVersion = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				LogUtil.d(TAG, "aRecordLen=" + recordLen + ",tableNo2="
						+ tableNo + ",tableVersion=" + tableVersion
						+ ",versionMap=" + outletVersionMap);
				no += 1;
				readLen = recordLen * no + 28; // 重设读取位置
				if ((tableNo != 1)
						&& (outletVersionMap.get(tableNo) == null || (outletVersionMap
								.get(tableNo) != tableVersion))) { // 当手机表版本号不一致时需更新
					LogUtil.e(TAG, "要读取[" + uid + "]插座下[ " + tableNo + " ]表,["
							+ tableVersion + "]版本");

					// The device's existing entry is reused for each record, so every differing
					// table is added to the same map, which is written back after each change.
					tablesMap = readTablesMap.get(uid);
					if (tablesMap == null) { // 该插座无需要读取的表
						tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
					}

					packsMap = tablesMap.get(tableNo);
					if (packsMap == null) {
						packsMap = new HashMap<Integer, Integer>();
					}
					packsMap.put(0, tableVersion); // 设置当前表的版本号
					tablesMap.put(tableNo, packsMap);

					readTablesMap.put(uid, tablesMap);

					if (tableNo == 3) {// 定时需先删除
						TimingDao deviceTimming = new TimingDao(context);
						deviceTimming.delAllTimmingsByUid(uid,
								MicroSmartApplication.getInstance().getU_id()); // 删除所有定时
					}
				}
			}

			if (tablesMap == null) { // 所有表都无需要读取的，创建一张空表
				tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
				packsMap = new HashMap<Integer, Integer>();
			}
			if (packsMap == null) {
				packsMap = new HashMap<Integer, Integer>();
			}
			// Table 4 is forced in with version 0, as in progressVersionTable. A device whose
			// versions all match therefore gets a map holding only table 4.
			if (!tablesMap.containsKey(4)) { // 无基础信息表
				packsMap = new HashMap<Integer, Integer>();
				packsMap.put(0, 0);
				tablesMap.put(4, packsMap);
				readTablesMap.put(uid, tablesMap);
			}
			// Flag 13 is set before readAOutletTable starts its thread, which sends nothing for
			// any other flag value.
			outletsFlagMap.put(uid, 13);

			LogUtil.e(TAG, "readTablesMap=" + readTablesMap);
			LogUtil.e(TAG, "outletsFlagMap=" + outletsFlagMap);

			handler.removeMessages(7);

			outletVersions.clear();
			outletVersionMap.clear();

			handler.removeMessages(9);
			handler.removeMessages(11);

			LogUtil.d(TAG, "readTablesMap=" + readTablesMap);
			readAOutletTable(readTablesMap.get(uid), outletsFlagMap, uid);

			int model = SocketModel.getModel(context, uid);
			final int delay = model == 1 ? 4000 : 6000;
			handler.sendEmptyMessageDelayed(9, delay); // 发送请求数据

			final int delay2 = model == 1 ? 5000 : 8000;
			handler.sendEmptyMessageDelayed(11, delay2); // 获取读表数据任务
			LogUtil.d(TAG, "end progressVersionTables");
		} else {
			// With no version records only the TimingDao rows are deleted. No read starts, and the
			// device's flag in outletsFlagMap is left unchanged.
			TimingDao deviceTimming = new TimingDao(context);
			deviceTimming.delAllTimmingsByUid(uid, MicroSmartApplication.getInstance().getU_id()); // 删除所有定时
		}
	}

	/*
	 * 处理耗电数据
	 */
	public static void progressPower(Context context, byte[] buf, String uid,
			int len) {
		// Parses 10-byte power records (2-byte length, 4-byte w, 4-byte time) into Power rows and
		// inserts them in one call. A packet with no records deletes the device's stored power
		// rows instead.
		LogUtil.d(TAG, "start progressPower");

		int readLen = 28;
		int no = 0;
		List<Power> powers = new ArrayList<Power>();

		if (len > readLen) {
			while (len > readLen) {
				if (!hasBytes(buf, readLen, 10)) {
					break;
				}
				int recordLen = StringUtil
						.byte2Int2(buf, readLen) + 2;
				readLen += 2;

				long w = StringUtil.bytes2Int2(buf, readLen, 4);
				readLen += 4;

				long time = StringUtil.bytes2Int2(buf, readLen, 4);
				readLen += 4;

				no += 1;
				// The stride comes from the current record's length. Example: with a length field
				// of 8, records start at 28, 38 and 48.
				readLen = recordLen * no + 28; // 重设读取位置

				Power power = new Power();
				power.setUid(uid);
				power.setW(w);
				power.setTime(time);
				powers.add(power);
			}

			// insPowers runs even when the first bounds check ended the loop; the list is then
			// empty.
			PowerDao powerDao = new PowerDao(context);
			powerDao.insPowers(powers);
			powers.clear();
			
			LogUtil.d(TAG, "end progressPower");
		} else {
			PowerDao powerDao = new PowerDao(context);
			powerDao.delPowerByUid(uid);
		}
	}

	/*
	 * 处理红外速控定时
	 */
	public static void progressIrCrontab(Context context, byte[] buf,
			String uid, int len) {
		// Each IR timing record needs 75 bytes: length 2, number 2, name 16 and year 2, then one
		// byte each for month, day, hour, minute, second, week and utype, then channel 4, program
		// 40, model 1 and temp 1.
		LogUtil.d(TAG, "start progressIrCrontab");

		int readLen = 28;
		int no = 0;
		List<DBIrTiming> timmings = new ArrayList<DBIrTiming>();
		if (len > readLen) {
			while (len > readLen) {
				if (!hasBytes(buf, readLen, 75)) {
					break;
				}
				int recordLen = StringUtil.byte2Int2(buf, readLen) + 2;
				readLen += 2;

				int timmingNo = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				byte[] buffer = new byte[16];
				for (int i = 0; i < 16; i++) {
					buffer[i] = buf[readLen + i];
				}
				String name = StringUtil.bytesToString(buffer);
				readLen += 16;

				int year = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				int month = buf[readLen] & 0xFF;
				readLen += 1;
				int day = buf[readLen] & 0xFF;
				readLen += 1;
				int hour = buf[readLen] & 0xFF;
				readLen += 1;
				int minute = buf[readLen] & 0xFF;
				readLen += 1;
				int second = buf[readLen] & 0xFF;
				readLen += 1;

				int week = buf[readLen] & 0xFF;
				readLen += 1;
				int utype = buf[readLen] & 0xFF;
				readLen += 1;
				long channelId = StringUtil.byteTolong(buf, readLen);
				readLen += 4;
				// Reads the 40-byte program field at readLen and trims it.
				String programId = StringUtil.bytesToString(buf, 40, readLen)
						.trim();
				readLen += 40;
				int model = buf[readLen] & 0xFF;
				readLen += 1;
				int temp = buf[readLen] & 0xFF;
				readLen += 1;
				no += 1;
				readLen = recordLen * no + 28; // 重设读取位置
				// Records with timing number 0 are skipped, so empty slots are never stored.
				if (timmingNo != 0) {
					DBIrTiming timming = new DBIrTiming();
					timming.setTimmingNo(timmingNo);
					timming.setName(name);
					timming.setYear(year);
					timming.setMonth(month);
					timming.setDay(day);
					timming.setHour(hour);
					timming.setMinute(minute);
					timming.setSecond(second);
					timming.setWeek(week);
					timming.setUid(uid);
					timming.setUtype(utype);
					// channelId is read from 4 bytes as a long and narrowed to int here.
					timming.setChannelId((int) channelId);
					timming.setProgramId(programId);
					timming.setUsername(MicroSmartApplication.getInstance().getU_id());
					timming.setModel(model);
					timming.setTemp(temp);

					timmings.add(timming);
					LogUtil.e(TAG, timming + "");
				}
			}
			// All of the packet's records go to one insIrTimmings call keyed by uid.
			UserDatabase irTimmingDao = new UserDatabase(context);
			irTimmingDao.insIrTimmings(timmings, uid);
			timmings.clear();
			
			LogUtil.d(TAG, "end progressIrCrontab");
		}else {
			UserDatabase irTimmingDao = new UserDatabase(context);
			irTimmingDao.delAllIrTimmingsByUid(uid, MicroSmartApplication.getInstance().getU_id());
		}
	}

	/*
	 * 处理RGB定时
	 */
	public static void progressRGBCrontab(Context context, byte[] buf,
			String uid, int len) {
		// RGB timing records are 16 bytes: length 2, RGB timing number 2, timing number 2, status
		// 1, a 2-byte cluster field kept as hex, a command byte and a 6-byte payload.
		LogUtil.d(TAG, "start progressRGBCrontab");

		int readLen = 28;
		int no = 0;
		List<RGBTiming> timmings = new ArrayList<RGBTiming>();
		if (len > readLen) {
			while (len > readLen) {
				if (!hasBytes(buf, readLen, 16)) {
					break;
				}
				int recordLen = StringUtil.byte2Int2(buf, readLen) + 2;
				readLen += 2;

				int rgbTimeNo = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				int timeNo = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				int status = buf[readLen] & 0xFF;
				readLen += 1;

				String cluSters = StringUtil.bytesToHexString(buf, readLen, 2)
						.trim();
				readLen += 2;

				int commandIdentifierField = buf[readLen] & 0xFF;
				readLen += 1;

				// The payload is stored as six signed decimal bytes joined by commas. Bytes 01 FF
				// 00 00 00 10 give "1,-1,0,0,0,16". The string always has six entries here, so the
				// trailing comma is always removed.
				byte[] playloadArr = new byte[6];
				System.arraycopy(buf, readLen, playloadArr, 0, 6);
				String playload = "";
				for (int i = 0; i < 6; i++) {
					playload += playloadArr[i] + ",";
				}
				if (!"".equals(playload)) {
					playload = playload.substring(0, playload.length() - 1);
				}
				readLen += 6;

				no += 1;
				readLen = recordLen * no + 28; // 重设读取位置

				// Every parsed record is stored, including number 0.
				RGBTiming rgbTiming = new RGBTiming();
				rgbTiming.setRgbTimeNo(rgbTimeNo);
				rgbTiming.setTimeNo(timeNo);
				rgbTiming.setStatus(status);
				rgbTiming.setCluSters(cluSters);
				rgbTiming.setCommandIdentifierField(commandIdentifierField);
				rgbTiming.setPlayload(playload);
				rgbTiming.setUid(uid);
				rgbTiming.setUsername(MicroSmartApplication.getInstance()
						.getU_id());
				timmings.add(rgbTiming);
			}

			RGBTimingDao rgbTimingDao = new RGBTimingDao(context);
			rgbTimingDao.insRGBTimings(timmings, uid);
			timmings.clear();
			
			LogUtil.d(TAG, "end progressRGBCrontab");
		} else {
			RGBTimingDao rgbTimingDao = new RGBTimingDao(context);
			rgbTimingDao.delRGBTimingsByUid(
					uid,
					MicroSmartApplication.getInstance()
							.getU_id()); // 删除所有定时
		}
	}

	/*
	 * 处理多媒体定时
	 */
	public static void progressMusicRadioCrontab(Context context, byte[] buf,
			String uid, int len) {
		// Music and radio timing records vary in length. After 11 fixed bytes (length 2, number 2,
		// timing number 2, status 1, type 2, link length 2) come the link bytes, a 2-byte name
		// length and the name bytes; link and name are both decoded as UTF-8 and trimmed. Any
		// exception while parsing or storing is printed and dropped, so progressRTData still
		// tracks the packet.
		try {
			LogUtil.d(TAG, "start progressMusicRadioCrontab");
			int readLen = 28;
			int no = 0;
			int recorLen = 0;
			List<MusicRadioTiming> timmings = new ArrayList<MusicRadioTiming>();
			if (len > readLen) {
				while (len > readLen) {
					if (!hasBytes(buf, readLen, 11)) {
						break;
					}
					int PayLoadLen = 0;
					int timerPackage = StringUtil.byte2Int2(buf, readLen);

					int recordLen = StringUtil.byte2Int2(buf, readLen) + 2;
					recorLen += recordLen;
					readLen += 2;

					int musicRadioTimeNo = StringUtil.byte2Int2(buf, readLen);
					readLen += 2;
					PayLoadLen += 2;

					int timeNo = StringUtil.byte2Int2(buf, readLen);
					readLen += 2;
					PayLoadLen += 2;

					int status = buf[readLen] & 0xFF;
					readLen += 1;
					PayLoadLen += 1;

					int type = StringUtil.byte2Int2(buf, readLen);
					readLen += 2;
					PayLoadLen += 2;

					int linkLength = StringUtil.byte2Int2(buf, readLen);
					readLen += 2;
					PayLoadLen += 2;
					// Checks the link bytes plus the 2-byte name length after them. A short buffer
					// ends the loop and keeps the records parsed so far for insertion.
					if (!hasBytes(buf, readLen, linkLength + 2)) {
						break;
					}

					// 获取链接
					byte[] linkarr = new byte[linkLength];
					for (int i = 0; i < linkarr.length; i++) {
						linkarr[i] = buf[readLen + i];
					}
					String ringLink = StringUtil.bytesToUtf8String(linkarr)
							.trim();
					readLen += linkLength;
					PayLoadLen += linkLength;

					int ringNameLength = StringUtil
							.byte2Int2(buf, readLen);
					readLen += 2;
					PayLoadLen += 2;
					if (!hasBytes(buf, readLen, ringNameLength)) {
						break;
					}
					// 获取音乐名称
					byte[] ringNamearr = new byte[ringNameLength];
					for (int i = 0; i < ringNamearr.length; i++) {
						ringNamearr[i] = buf[readLen + i];
					}
					String ringName = StringUtil.bytesToUtf8String(ringNamearr)
							.trim();
					readLen += ringNameLength;
					PayLoadLen += ringNameLength;
					
					no += 1;
					// Records differ in size, so the next offset is the header plus the running
					// sum of record lengths rather than recordLen * no. Example: records of 30 and
					// 40 bytes start at 28 and 58, and the next one at 98.
					readLen = recorLen + 28; // 重设读取位置
					
					MusicRadioTiming musicRadioTiming = new MusicRadioTiming();
					musicRadioTiming.setMusicRadioTimeNo(musicRadioTimeNo);
					musicRadioTiming.setTimeNo(timeNo);
					musicRadioTiming.setStatus(status);
					musicRadioTiming.setType(type);
					musicRadioTiming.setLinkLength(linkLength);
					musicRadioTiming.setRingLink(ringLink);
					musicRadioTiming.setRingName(ringName);
					musicRadioTiming.setUid(uid);
					musicRadioTiming.setUsername(MicroSmartApplication.getInstance().getU_id());
					
					timmings.add(musicRadioTiming);
				}

				MusicRadioTimingDao musicRadioTimingDao = new MusicRadioTimingDao(context);
				musicRadioTimingDao.insMusicRadios(timmings, uid);
				timmings.clear();
				
				LogUtil.d(TAG, "end progressMusicRadioCrontab");
			} else {
				MusicRadioTimingDao musicRadioTimingDao = new MusicRadioTimingDao(context);
				musicRadioTimingDao.delAllMusicRadiosByUid(uid, MicroSmartApplication.getInstance().getU_id()); // 删除所有定时
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/*
	 * 处理灯当前状态表
	 */
	public static void progressDeviceStatus(Context context, byte[] buf,
			String uid, int len) {
		// Each status record needs 24 bytes before its name. These are: length 2, RGB number 2,
		// cluster 2 as hex, frame control 1, command 1, payload 6, second 2 and volume 2. Then
		// come one byte each for current type, order, cycle mode and link type, and a 2-byte name
		// length; the name itself is UTF-8. Each record is written with its own updDeviceStatus
		// call, and a packet with no records deletes the device's status rows.
		LogUtil.d(TAG, "start progressDeviceStatus");

		int readLen = 28;
		int no = 0;
		if (len > readLen) {
			while (len > readLen) {
				if (!hasBytes(buf, readLen, 24)) {
					break;
				}
				int recordLen = StringUtil.byte2Int2(buf, readLen) + 2;
				readLen += 2;

				int rgbNo = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				String cluSters = StringUtil.bytesToHexString(buf, readLen, 2)
						.trim();
				readLen += 2;

				int frameControlField = buf[readLen] & 0xFF;
				readLen += 1;
				
				int commandIdentifierField = buf[readLen] & 0xFF;
				readLen += 1;

				byte[] playloadArr = new byte[6];
				System.arraycopy(buf, readLen, playloadArr, 0, 6);
				String playload = "";
				for (int i = 0; i < 6; i++) {
					playload += playloadArr[i] + ",";
				}
				if (!"".equals(playload)) {
					playload = playload.substring(0, playload.length() - 1);
				}
				readLen += 6;

				
				int second = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;
				
				int volume = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;
				
				int currentType = buf[readLen] & 0xFF;
				readLen += 1;
				
				int currentOrder = buf[readLen] & 0xFF;
				readLen += 1;
				
				int cycleMode = buf[readLen] & 0xFF;
				readLen += 1;
				
				int linkType = buf[readLen] & 0xFF;
				readLen += 1;
				
				int linkLength = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;
				if (!hasBytes(buf, readLen, linkLength)) {
					break;
				}
				// 获取音乐名称
				byte[] ringNamearr = new byte[linkLength];
				for (int i = 0; i < ringNamearr.length; i++) {
					ringNamearr[i] = buf[readLen + i];
				}
				String ringName = StringUtil.bytesToUtf8String(ringNamearr)
						.trim();
				readLen += linkLength;

				no += 1;
				// The stride is recordLen * no, taken from the record just read.
				readLen = recordLen * no + 28; // 重设读取位置

				DeviceStatus deviceStatus = new DeviceStatus();
				deviceStatus.setRgbNo(rgbNo);
				deviceStatus.setCluSters(cluSters);
				deviceStatus.setFrameControlField(frameControlField);
				deviceStatus.setCommandIdentifierField(commandIdentifierField);
				deviceStatus.setPlayload(playload);
				deviceStatus.setSecond(second);
				deviceStatus.setVolume(volume);
				deviceStatus.setCurrentType(currentType);
				deviceStatus.setCurrentOrder(currentOrder);
				deviceStatus.setCycleMode(cycleMode);
				deviceStatus.setLinkType(linkType);
				deviceStatus.setRingName(ringName);
				deviceStatus.setUid(uid);
				deviceStatus.setUsername(MicroSmartApplication.getInstance().getU_id());
				DeviceStatusDao deviceStatusDao = new DeviceStatusDao(context);
				deviceStatusDao.updDeviceStatus(deviceStatus);
			}
			
			LogUtil.d(TAG, "end progressDeviceStatus");
		} else {
			DeviceStatusDao deviceStatusDao = new DeviceStatusDao(context);
			deviceStatusDao.delAllTimmingsByUid(
					uid,
					MicroSmartApplication.getInstance()
							.getU_id());
		}
	}
	
	/*
	 * 处理灯优化模式表
	 */
	public static void progressYunModel(Context context, byte[] buf,
			String uid, int len) {
		// Mode records are 17 bytes: length 2, mode number 2, type 1, cycle mode 1, second 2,
		// cluster 2 as hex, command 1 and a 6-byte payload kept as comma-joined signed decimals.
		// The DAO is called only when at least one record was parsed, so a packet cut short before
		// its first record stores nothing.
		LogUtil.d(TAG, "start progressYunModel");

		int readLen = 28;
		int no = 0;
		if (len > readLen) {
			List<YunModel> yunModels = new ArrayList<YunModel>();
			while (len > readLen) {
				if (!hasBytes(buf, readLen, 17)) {
					break;
				}
				int recordLen = StringUtil.byte2Int2(buf, readLen) + 2;
				readLen += 2;

				int modelNo = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;
				
				int modelType = buf[readLen] & 0xFF;
				readLen += 1;
				
				int cycleMode = buf[readLen] & 0xFF;
				readLen += 1;
				
				int second = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				String cluSters = StringUtil.bytesToHexString(buf, readLen, 2)
						.trim();
				readLen += 2;

				int commandIdentifierField = buf[readLen] & 0xFF;
				readLen += 1;

				byte[] playloadArr = new byte[6];
				System.arraycopy(buf, readLen, playloadArr, 0, 6);
				String playload = "";
				for (int i = 0; i < 6; i++) {
					playload += playloadArr[i] + ",";
				}
				if (!"".equals(playload)) {
					playload = playload.substring(0, playload.length() - 1);
				}
				readLen += 6;

				no += 1;
				readLen = recordLen * no + 28; // 重设读取位置
				
				YunModel yunModel = new YunModel();
				yunModel.setModelNo(modelNo);
				yunModel.setModelType(modelType);
				yunModel.setCycleMode(cycleMode);
				yunModel.setSecond(second);
				yunModel.setCluSters(cluSters);
				yunModel.setCommandIdentifierField(commandIdentifierField);
				yunModel.setPlayload(playload);
				yunModel.setUid(uid);
				yunModel.setUsername(MicroSmartApplication.getInstance().getU_id());
				yunModels.add(yunModel);
			}
			if (yunModels.size() > 0) {
				YunModelDao yunModelDao = new YunModelDao(context);
				yunModelDao.insYunModels(yunModels);
			}

			LogUtil.d(TAG, "end progressDeviceStatus");
		} else {
			YunModelDao yunModelDao = new YunModelDao(context);
			yunModelDao.delAllYunModelsByUid(
					uid, MicroSmartApplication.getInstance()
					.getU_id());
		}
	}
	
	/*
	 * 处理灯智能模式设置表
	 */
	public static void progressYunSet(Context context, byte[] buf,
			String uid, int len) {
		// Settings records take 60 bytes. These are: length 2, mode number 2 and open 1, then
		// three 4-byte fields kept as comma-joined signed decimals (day mode, night mode, time).
		// Then come one byte each for start audio, DLNA and AP, and a 40-byte UTF-8 SSID. A
		// trailing byte is read only when the record's declared length covers it.
		LogUtil.d(TAG, "start progressYunModel");

		int readLen = 28;
		int no = 0;
		
		List<YunSet> yunSets = new ArrayList<YunSet>();
		if (len > readLen) {
			while (len > readLen) {
				if (!hasBytes(buf, readLen, 60)) {
					break;
				}
				int PayLoadLen = 0;
				// recordLen is the raw length field and is used to test for the optional byte;
				// recorLen adds the 2 length bytes and sets the stride.
				int recordLen = StringUtil.byte2Int2(buf, readLen);
				int recorLen = StringUtil.byte2Int2(buf, readLen) + 2;
				readLen += 2;

				int modelNo = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;
				PayLoadLen += 2;
				
				int open = buf[readLen] & 0xFF;
				readLen += 1;
				PayLoadLen += 1;
				
				byte[] dayModeArr = new byte[4];
				System.arraycopy(buf, readLen, dayModeArr, 0, 4);
				String daymode = "";
				for (int i = 0; i < 4; i++) {
					daymode += dayModeArr[i] + ",";
				}
				if (!"".equals(daymode)) {
					daymode = daymode.substring(0, daymode.length() - 1);
				}
				readLen += 4;
				PayLoadLen += 4;
				
				byte[] nightModeArr = new byte[4];
				System.arraycopy(buf, readLen, nightModeArr, 0, 4);
				String nightmode = "";
				for (int i = 0; i < 4; i++) {
					nightmode += nightModeArr[i] + ",";
				}
				if (!"".equals(nightmode)) {
					nightmode = nightmode.substring(0, nightmode.length() - 1);
				}
				readLen += 4;
				PayLoadLen += 4;
				
				
				byte[] shiftTimeArr = new byte[4];
				System.arraycopy(buf, readLen, shiftTimeArr, 0, 4);
				String nightTime = "";
				for (int i = 0; i < 4; i++) {
					nightTime += shiftTimeArr[i] + ",";
				}
				if (!"".equals(nightTime)) {
					nightTime = nightTime.substring(0, nightTime.length() - 1);
				}
				readLen += 4;
				PayLoadLen += 4;
				
				int startaudio = buf[readLen] & 0xFF;
				readLen += 1;
				PayLoadLen += 1;
				
				int dlna = buf[readLen] & 0xFF;
				readLen += 1;
				PayLoadLen += 1;
				
				int ap = buf[readLen] & 0xFF;
				readLen += 1;
				PayLoadLen += 1;
				
				// 获取SSID
				byte[] ringNamearr = new byte[40];
				for (int i = 0; i < ringNamearr.length; i++) {
					ringNamearr[i] = buf[readLen + i];
				}
				String ssid = StringUtil.bytesToUtf8String(ringNamearr)
						.trim();
				readLen += 40;
				PayLoadLen += 40;

				// 已读的记录内容长度
				int flagreadLen = PayLoadLen;
				int IsPlayWhenPower = -1;
				if (flagreadLen + 1 <= recordLen && hasBytes(buf, readLen, 1))
				{
					IsPlayWhenPower = buf[readLen] & 0xFF;//音乐断电存储标志
					readLen += 1;
				}
				
				no += 1;
				readLen = recorLen * no + 28; // 重设读取位置

				YunSet yunset = new YunSet();
				yunset.setModelNo(modelNo);
				yunset.setOpen(open);
				yunset.setDaymode(daymode);
				yunset.setNightmode(nightmode);
				yunset.setTime(nightTime);
				yunset.setStartaudio(startaudio);
				yunset.setDlna(dlna);
				yunset.setAp(ap);
				yunset.setIsPlayWhenPower(IsPlayWhenPower);
				yunset.setSsid(ssid);
				yunset.setUid(uid);
				yunset.setUsername(MicroSmartApplication.getInstance().getU_id());

				yunSets.add(yunset);
			}
			if (yunSets.size() > 0) {
				YunSetDao yunSetDao = new YunSetDao(context);
				yunSetDao.insYunSets(yunSets);
			}

			LogUtil.d(TAG, "end progressDeviceStatus");
		} else {
			YunSetDao yunSetDao = new YunSetDao(context);
			yunSetDao.delAllYunSetsByUid(uid, MicroSmartApplication.getInstance().getU_id());
		}
	}

	/*
	 * 处理开关定时
	 */
	public static void progressCrontab(Context context, byte[] buf,
			String uid, int len) {
		// Switch timing records take 30 fixed bytes. These are: length 2, number 2, name 16, value
		// 2 and year 2, then one byte each for month, day, hour, minute, second and week. The type
		// bytes that follow depend on the locally stored device model, so nothing is parsed or
		// deleted when that model is null or empty.
		LogUtil.d(TAG, "start progressCrontab");

		int readLen = 28;
		int no = 0;
		List<Timing> timmings = new ArrayList<Timing>();
		String model = new WifiDevicesDao(context).queryModelByUid(uid, MicroSmartApplication.getInstance().getU_id());
		if (model == null || "".equals(model)) {
			return;
		}

		if (len > readLen) {
			while (len > readLen) {
				if (!hasBytes(buf, readLen, 30)) {
					break;
				}
				int recordLen = StringUtil
						.byte2Int2(buf, readLen) + 2;
				readLen += 2;

				int timmingNo = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				byte[] buffer = new byte[16];
				for (int i = 0; i < 16; i++) {
					buffer[i] = buf[readLen + i];
				}
				String name = StringUtil.bytesToString(buffer);
				readLen += 16;

				int value = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				int year = StringUtil.byte2Int2(buf, readLen);
				readLen += 2;

				int month = buf[readLen] & 0xFF;
				readLen += 1;
				int day = buf[readLen] & 0xFF;
				readLen += 1;
				int hour = buf[readLen] & 0xFF;
				readLen += 1;
				int minute = buf[readLen] & 0xFF;
				readLen += 1;
				int second = buf[readLen] & 0xFF;
				readLen += 1;

				int week = buf[readLen] & 0xFF;
				readLen += 1;

				int type = -1;
				int stype = -1;
				// The model's first three letters, ignoring case, choose the type layout. OLT
				// reads one type byte and advances two, SOC reads none and uses type 0, and RGB
				// reads type and subtype; any other prefix leaves both at -1. The advance width
				// does not affect the next record, because readLen is reset from recordLen just
				// after.
				if ("OLT".equalsIgnoreCase(model.trim().substring(0, 3))) {
					if (!hasBytes(buf, readLen, 1)) {
						break;
					}
					type = buf[readLen] & 0xFF;
					readLen += 2;
				} else if ("SOC".equalsIgnoreCase(model.trim().substring(
						0, 3))) {
					type = 0;
				} else if ("RGB".equalsIgnoreCase(model.trim().substring(
						0, 3))) { // rgb灯两字节
					if (!hasBytes(buf, readLen, 2)) {
						break;
					}
					type = buf[readLen] & 0xFF;
					readLen += 1;

					stype = buf[readLen] & 0xFF;
					readLen += 1;

				}

				no += 1;
				readLen = recordLen * no + 28; // 重设读取位置

				// Timing number 0 marks an unused slot and is not stored.
				if (timmingNo != 0) {
					Timing timming = new Timing();
					timming.setTimmingNo(timmingNo);
					timming.setName(name);
					timming.setValue(value);
					timming.setYear(year);
					timming.setMonth(month);
					timming.setDay(day);
					timming.setHour(hour);
					timming.setMinute(minute);
					timming.setSecond(second);
					timming.setWeek(week);
					timming.setUid(uid);
					timming.setUtype(type);
					timming.setStype(stype);
					timming.setUsername(MicroSmartApplication.getInstance()
							.getU_id());

					timmings.add(timming);
					LogUtil.e(TAG, timming + "");
				}
			}

			TimingDao timmingDao = new TimingDao(context);
			timmingDao.insTimmings(timmings);
			timmings.clear();
			
			LogUtil.d(TAG, "end progressCrontab");
		} else {
			TimingDao timmingDao = new TimingDao(context);
			timmingDao.delAllTimmingsByUid(uid, MicroSmartApplication.getInstance().getU_id()); // 删除所有定时
		}
	}

	/*
	 * 处理插座表
	 */
	public static void progressOutlet(Context context, byte[] buf, String uid,
			int len) {
		// Parses the single device-info record of table 4. It updates the stored device whose id
		// is found inside the record, which need not equal the header uid. Nothing is written if
		// that device is not already stored or the buffer is too short.
		LogUtil.d(TAG, "start progressOutlet");
		int readLen = 28;
		int no = 0;

		if (len > readLen) {
			// The 60 bytes cover length, number, version id, id, local password, remote password,
			// name and icon: 2 + 2 + 2 + 12 + 12 + 12 + 16 + 2.
			if (!hasBytes(buf, readLen, 60)) {
				return;
			}
			int recordLen = StringUtil.byte2Int2(buf, readLen) + 2;
			readLen += 2;

			int outletNo = StringUtil.byte2Int2(buf, readLen);
			readLen += 2;

			String versionId = StringUtil.bytesToHexString(buf, readLen, 2);
			readLen += 2;

			String u_id = StringUtil.bytesToHexString(buf, readLen, 12).trim();
			readLen += 12;

			WifiDevices outlet = new WifiDevices();
			WifiDevicesDao outletDao = new WifiDevicesDao(context);
			WifiDevices tempOutlet = outletDao.queryOutletByUid(u_id, MicroSmartApplication.getInstance().getU_id());
			if (tempOutlet == null) {
				return;
			}

			String type = "1";

			String model = tempOutlet.getModel().trim();
			String psw = StringUtil.bytesToHexString(buf, readLen, 12).trim();
			readLen += 12;

			String servicePsw = StringUtil.bytesToString(buf, 12, readLen)
					.trim();
			readLen += 12;

			byte[] nameArr = new byte[16];
			int number = 0;
			for (int i = 0; i < 16; i++) {
				// The name is read at fixed offset 70, which equals 28 + 2 + 2 + 2 + 12 + 12 + 12,
				// where readLen stands now. A name of sixteen 0xFF bytes is treated as unset and
				// stored as an empty string.
				nameArr[i] = buf[70 + i];
				if ((nameArr[i] & 0xFF) == 0xFF) {
					number++;
				}
			}
			String name = StringUtil.bytesToString(nameArr).trim();
			if (nameArr.length == number) {
				name = "";
			}

			readLen += 16;

			int icon = StringUtil.byte2Int2(buf, readLen);
			readLen += 2;

			String hardwareVersion = "";
			String firmwareVersion = "";
			String netVersion = "";
			// The three version fields take 12 bytes in all. OLT, IRT, RGB and SBX models format
			// them with bytes2Version, SOC models as plain numbers, and any other prefix skips
			// them, so the next block is read right after the icon. Prefixes are compared ignoring
			// case here, while the type choice below compares them exactly.
			if ("OLT".equalsIgnoreCase(model.substring(0, 3)) || "IRT".equalsIgnoreCase(model.substring(0, 3)) || "RGB".equalsIgnoreCase(model.substring(0, 3)) || "SBX".equalsIgnoreCase(model.substring(0, 3))) {
				hardwareVersion = StringUtil.bytes2Version(buf, readLen);
				readLen += 4;

				firmwareVersion = StringUtil.bytes2Version(buf, readLen);
				readLen += 4;

				netVersion = StringUtil.bytes2Version(buf, readLen);
				readLen += 4;
			}
			
			if ("SOC".equalsIgnoreCase(model.substring(0, 3)) ) {
				hardwareVersion = StringUtil.bytes2Int2(buf, readLen) + "";
				readLen += 4;

				firmwareVersion = StringUtil.bytes2Int2(buf, readLen) + "";
				readLen += 4;

				netVersion = StringUtil.bytes2Int2(buf, readLen) + "";
				readLen += 4;
			}

			// The 64 bytes cover server port 2, server IP 4, domain port 2 and domain name 40.
			// Then come local IP, gateway and mask at 4 bytes each as hex, and one byte each for
			// DHCP, discovery, calibration and time zone.
			if (!hasBytes(buf, readLen, 64)) {
				return;
			}
			int sport = StringUtil.byte2Int2(buf, readLen);
			readLen += 2;
			String sip = StringUtil.bytesToHexString(buf, readLen, 4);
			readLen += 4;

			int dport = StringUtil.byte2Int2(buf, readLen);
			readLen += 2;
			byte[] dminArr = new byte[40];
			for (int i = 0; i < dminArr.length; i++) {
				dminArr[i] = buf[readLen + i];
			}
			String dmain = StringUtil.bytesToString(dminArr).trim();
			readLen += 40;

			String localip = StringUtil.bytesToHexString(buf, readLen, 4);
			readLen += 4;

			String localroud = StringUtil.bytesToHexString(buf, readLen, 4);
			readLen += 4;

			String mask = StringUtil.bytesToHexString(buf, readLen, 4);
			readLen += 4;

			int dhcp = buf[readLen] & 0xFF;
			readLen += 1;

			int serarchmode = buf[readLen] & 0xFF;
			readLen += 1;

			int calibration = buf[readLen] & 0xFF;
			readLen += 1;

			int timezone = buf[readLen] & 0xFF;
			readLen += 1;
			if (model != null) {
				LogUtil.d(TAG, "progressOutlet()-插座[" + u_id + "]版本["
						+ "]");
				if (model.substring(0, 3).equals("SOC")
						|| model.substring(0, 3).equals("OLT")) {
					// type starts at "1" and becomes "2" for IRT, "3" for RGB and "4" for SBX.
					type = "1";

					// SOC and OLT records may end with a 4-byte countdown (type, command, 2-byte
					// seconds). It is set only when present; otherwise the new WifiDevices keeps
					// its defaults for those fields.
					if (hasBytes(buf, readLen, 4)) {
						int countdownType = buf[readLen] & 0xFF;
						readLen += 1;
						int command = buf[readLen] & 0xFF;
						readLen += 1;
						int second = StringUtil.byte2Int2(buf, readLen);
						readLen += 2;
						
						outlet.setCountdownType(countdownType);
						outlet.setCommand(command);
						outlet.setSecond(second);
					}
				}

				// 空调
				if (model.substring(0, 3).equals("IRT")) {
					type = "2";
				}

				// RGB
				if (model.substring(0, 3).equals("RGB")) {
					type = "3";
					readLen += 4;
				}

				// SBOX
				if (model.substring(0, 3).equals("SBX")) {
					type = "4";
					readLen += 4;
				}
			}

			no += 1;
			readLen = recordLen * no + 28; // 重设读取位置

			outlet.setuNo(outletNo);
			outlet.setModel(model);
			outlet.setVersionID(versionId);
			outlet.setUid(u_id);
			outlet.setLocalPassword(psw);
			outlet.setRemotePassword(servicePsw);
			outlet.setName(name);
			outlet.setIcon(icon);
			outlet.setHardwVersion(hardwareVersion);
			outlet.setFirmwareVersion(firmwareVersion);
			outlet.setNetfirmwareVersion(netVersion);
			outlet.setStaticServerPort(sport);
			outlet.setStaticServerIP(sip);
			outlet.setDomainServerPort(dport);
			outlet.setDomainName(dmain);
			outlet.setLocalStaticIP(localip);
			outlet.setLocalGateway(localroud);
			outlet.setLocalNetMask(mask);
			outlet.setDHCPmode(dhcp);
			outlet.setDiscoverMode(serarchmode);
			outlet.setTimeZoneSet(calibration);
			outlet.setTimeZone(timezone);
			outlet.setUsername(MicroSmartApplication.getInstance().getU_id());
			outlet.setType(type);

			LogUtil.d(TAG, "接收到的插座：outlet=" + outlet);
			outletDao.updOutlet(outlet);
		}

		LogUtil.d(TAG, "end progressOutlet");
	}

	/**
	 * 检测丢包
	 * 
	 * @param tablesMap
	 * @param outletsFlagMap
	 * @param handler
	 * @param uid
	 *            单个插座
	 */
	public static void checkLosePackets(
			HashMap<Integer, HashMap<Integer, Integer>> tablesMap,
			Map<String, Integer> outletsFlagMap, Handler handler, String uid) {
		// Re-requests missing packets for one device's tables, sending each command on its own
		// thread through sendRtCmd, then re-arms message 9. A table with a last-packet marker asks
		// only for missing numbers below it. A table without one is either re-read whole, when
		// only its version key is present, or probed packet by packet up to one past the highest
		// packet held.
		LogUtil.d(TAG, "start reReadLosePackets()");
		LogUtil.d(TAG, "tablesMap=" + tablesMap);
		LogUtil.d(TAG, "outletsFlagMap=" + outletsFlagMap);

		String ip = MinaService.outletUidToIpMap.get(uid);
		if (SocketModel.getModel(MicroSmartApplication.getInstance().getApplicationContext(), uid) == 2) {
			ip = MinaService.tcpHost;
		}

		int sessionId = MicroSmartApplication.getInstance().getSessionId();

		if (tablesMap != null) {
			
				Iterator<Map.Entry<Integer, HashMap<Integer, Integer>>> itet = tablesMap.entrySet().iterator();
				while (itet.hasNext()) {
					Map.Entry<Integer, HashMap<Integer, Integer>> enties = itet.next();
					int tableNo = enties.getKey();
					HashMap<Integer, Integer> packsMap = enties.getValue();
					LogUtil.i(TAG, "[" + uid + "]插座的[" + tableNo + "]表的的包packetsMap="
							+ packsMap);
					// Packet maxPackNo itself is not checked, because key -1 is only set when that
					// packet has arrived. Example: -1 mapped to 4 with keys 0, 1 and 3 requests
					// packet 2 only.
					if (packsMap.containsKey(-1)) { // 含有最后1包则重点检测是否丢包
						int maxPackNo = packsMap.get(-1);
						for (int j = 1; j < maxPackNo; j++) {
							if (!packsMap.containsKey(j)) { // 当本地没有该包时
								LogUtil.e("[" + uid + "]插座下[" + tableNo + "]表下的["
										+ j + "]包丢失，重新读取该包");
								byte[] buf = CmdUtil.getReadTableCmd(uid, sessionId, tableNo, packsMap.get(0), 1, j);
								sendRtCmd(buf, ip);
							}
						}
					} else {
						if (packsMap.containsKey(0) && packsMap.size() == 1) { // 没有数据包时
							LogUtil.e("[" + uid + "]插座下[" + tableNo
									+ "]表所有包丢失，重新读取该表");
							byte[] buf = CmdUtil.getReadTableCmd(uid, sessionId, tableNo, packsMap.get(0), 0, 0);
							sendRtCmd(buf, ip);
						} else if (packsMap.containsKey(0)) { // 含有版本号
							// getMapMaxValue returns the largest key, at least 1. Example: keys 0,
							// 1 and 3 give 3, so the loop requests packets 2 and 4, and packet 4
							// is requested once more after the loop.
							int maxPackNo = getMapMaxValue(packsMap);
							for (int j = 1; j <= (maxPackNo + 1); j++) {
								if (!packsMap.containsKey(j)) { // 当本地没有该包时
									LogUtil.e("[" + uid + "]插座下[" + tableNo + "]表下的["
											+ j + "]包丢失，重新读取该包");
									// Single-packet requests in this branch pass version 0 rather
									// than the stored version.
									byte[] buf = CmdUtil.getReadTableCmd(uid, sessionId, tableNo, 0, 1, j);
									sendRtCmd(buf, ip);
								}
							}

							// 重新发送获取最后1包
							byte[] version = CmdUtil.getReadTableCmd(uid, sessionId, tableNo, 0, 1, maxPackNo + 1);
							sendRtCmd(version, ip);
						} else {
							LogUtil.e(TAG, "系统错误");
						}
					}
				}
			}

		handler.removeMessages(9);
		// model is fixed at 1 here, so message 9 is always rescheduled 4000 ms ahead, whatever the
		// device's SocketModel.
		int model = 1;
		final int delay2 = model == 1 ? 4000 : 6000;
		handler.sendEmptyMessageDelayed(9, delay2);

		LogUtil.d(TAG, "end reReadLosePackets()");
	}

	/*
	 * 是否所有插座处理完
	 */
	public static boolean isAllFinish(Map<String, Integer> outletsFlagMap) {
		// Devices with flag 9 are the ones still waiting. The result is false as soon as one is
		// found, and true otherwise, including for an empty map.
		LogUtil.e(TAG, "判断是否读完所有插座：" + outletsFlagMap);
		boolean isFinish = true;
		Iterator<Integer> itet = outletsFlagMap.values().iterator();
		while (itet.hasNext()) {
			if (itet.next() == 0x09) {
				isFinish = false;
				break;
			}
		}
		return isFinish;
	}

	// 判断从插座中读取数据是否完成
	public static boolean isFinish(
			Map<Integer, HashMap<Integer, Integer>> tablesMap, int tableNo) {

		// The table that just completed is counted without checking. Every other table counts only
		// when it has keys -1 and 0 and its last packet number equals its size minus 2. Example:
		// three tables with one other still incomplete give n = 2 of 3, so false. An empty map
		// gives true.
		boolean isFinish = true;

		int n = 0;
		Iterator<Map.Entry<Integer, HashMap<Integer, Integer>>> mapite = tablesMap.entrySet().iterator();
		while (mapite.hasNext()) {
			Map.Entry<Integer, HashMap<Integer, Integer>> en = mapite.next();
			int tNo = en.getKey();
			if (tNo == tableNo) {
				n++;
				continue;
			}

			HashMap<Integer, Integer> packsMap = en.getValue();

			if (packsMap.containsKey(-1) && packsMap.containsKey(0)
					&& (packsMap.get(-1) == (packsMap.size() - 2))) {
				n++;
			}
		}

		isFinish = n == tablesMap.size();

		return isFinish;
	}

	private static int getMapMaxValue(Map<Integer, Integer> packsMap) {
		// Starts at 1, so keys 0 and -1 never lower the result, and a map holding only those keys
		// yields 1.
		int value = 1;
		Iterator<Integer> itet = packsMap.keySet().iterator();
		while (itet.hasNext()) {
			int no = itet.next();
			if (value < no) {
				value = no;
			}
		}
		return value;
	}

	private static boolean hasBytes(byte[] buf, int offset, int count) {
		// True when count bytes starting at offset lie inside buf. Comparing offset with
		// buf.length - count avoids computing offset + count. Example: a 36-byte buffer holds 8
		// bytes at offset 28 but not 9.
		return buf != null && offset >= 0 && count >= 0
				&& offset <= buf.length - count;
	}

	private static void sendRtCmd(final byte[] buf, final String ip) {
		// Each call starts its own thread, so several requests from checkLosePackets can go out in
		// any order. A failed send is retried once after 50 ms, and the retry's result is ignored.
		new Thread() {
			public void run() {
				int result = MinaService.send(buf, ip);
				if (result != 0) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					MinaService.send(buf, ip);
				}
			}
		}.start();
	}

	/**
	 * 取得下一个要读的插座的串码
	 * 
	 * @param outletsFlagMap
	 * @return
	 */
	public static String getNextOutletUid(Map<String, Integer> outletsFlagMap) {
		// Returns the first uid whose flag is 9 in the map's iteration order, or an empty string
		// when no uid has flag 9.
		String reUid = "";
		Iterator<Map.Entry<String, Integer>> itet = outletsFlagMap.entrySet()
				.iterator();
		while (itet.hasNext()) {
			Map.Entry<String, Integer> en = itet.next();
			String uid = en.getKey();
			Integer flag = en.getValue();
			if (flag == 0x09) {
				reUid = uid;
				break;
			}
		}

		return reUid;
	}

}
