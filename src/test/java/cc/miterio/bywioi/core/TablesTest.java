package cc.miterio.bywioi.core;

import static cc.miterio.bywioi.core.LinkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.wifioutlet.bo.Countdown;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {

	@After
	public void tearDown() {
		end();
	}

	private static Timing timer(int no, String name) {
		Timing t = new Timing();
		t.setUid(OLT);
		t.setTimmingNo(no);
		t.setName(name);
		t.setValue(1);
		t.setYear(2026);
		t.setMonth(12);
		t.setDay(16);
		t.setHour(7);
		t.setMinute(30);
		t.setWeek(0x83);
		return t;
	}

	/** A timer added with "tm" is stored on the outlet; the caller hears the answer. */
	@Test
	public void timerEditReachesTheOutlet() throws Exception {
		Context c = begin(1);
		WifiDevices dev = store(c, OLT, "1");
		startService();
		List<Intent> got = listen(c, "test_tm");
		byte[] cmd = new TableManager().getModifyTableCmd(0, timer(1, "wake"), "timming");
		new TableManageAction(c).tableManage(cmd, dev, "test_tm", 3, false, 3);
		assertTrue(waitFor(() -> !got.isEmpty()));
		assertEquals(260, got.get(0).getIntExtra("flag", -1));
		assertEquals(0, got.get(0).getByteArrayExtra("receData")[22]);
		assertEquals(1, GatewayStandIn.device(OLT).records(3).size());
	}

	/** Reading the tables brings the outlet's timers, name and versions into the local database. */
	@Test
	public void readTablesFillsTheDatabase() throws Exception {
		Context c = begin(1);
		store(c, OLT, "1");
		startService();
		byte[] cmd = new TableManager().getModifyTableCmd(0, timer(2, "sleep"), "timming");
		assertEquals(0, GatewayStandIn.device(OLT).edit(3, 0, Arrays.copyOfRange(cmd, 25, cmd.length)));
		GatewayStandIn.device(OLT).name = "Lamp";
		List<Intent> got = listen(c, "test_rt");
		new ReadTablesAction(c).read(new int[] { 1 }, OLT, "test_rt");
		assertTrue(waitFor(() -> got.stream().anyMatch(i -> i.getIntExtra("event", -1) == 255)));
		List<Timing> timers = new TimingDao(c).queryAllTimmingByUid(USER, OLT);
		assertEquals(1, timers.size());
		assertEquals("sleep", timers.get(0).getName());
		assertEquals(7, timers.get(0).getHour());
		assertEquals("Lamp", new cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao(c).queryOutletByUid(OLT, USER).getName());
	}

	/** A countdown set on an outlet reaches it; the screen gets the time the outlet keeps. */
	@Test
	public void countdownReachesTheOutlet() throws Exception {
		Context c = begin(1);
		store(c, OLT, "1");
		startService();
		List<Intent> got = listen(c, "test_cd");
		Countdown cd = new Countdown();
		cd.setUid(OLT);
		cd.setOperation(0);
		cd.setCommand(2);
		cd.setSecond(90);
		new CountdownAction(c).start(cd, "test_cd", 0, 0);
		assertTrue(waitFor(() -> !got.isEmpty()));
		assertEquals(11, got.get(0).getIntExtra("flag", -1));
		assertEquals(0, got.get(0).getIntExtra("event", -1));
		assertEquals(90, got.get(0).getIntExtra("time", -1));
		byte[] sent = GatewayStandIn.await("cd", OLT, 0);
		assertEquals(2, sent[23]);
		assertEquals(90, sent[24] & 0xFF);
	}

	/** A YunDuo takes a volume over JSON ("jn") and reports it back in its status. */
	@Test
	public void jsonControlIsReadBack() throws Exception {
		Context c = begin(1);
		WifiDevices dev = store(c, "C00000000000000000000001", "3");
		startService();
		List<Intent> got = listen(c, "test_jn");
		new JNAction(c).jnControl(JsCmdHead.RESMUSICVOLUMEVALUE,
				new JNBase().getMusicControlZCL(dev.getUid(), 0, 3, 30, "", 0, "", ""), dev, "test_jn", false, 4);
		assertTrue(waitFor(() -> got.size() == 1));
		new JNAction(c).jnControl(JsCmdHead.RESCLOUDSTATTS, new JNBase().getYunStatus(dev.getUid(), 0), dev, "test_jn", false, 4);
		assertTrue(waitFor(() -> got.size() == 2));
		String status = new String(got.get(1).getByteArrayExtra("receData"), 23, got.get(1).getByteArrayExtra("receData").length - 23);// after the status byte
		assertEquals(30, com.alibaba.fastjson.JSON.parseObject(status).getJSONObject("ResCloudStatus").getIntValue("VolumeValue"));
	}

	/** A table edit nobody answers ends with the timeout event 256 after the resend. */
	@Test
	public void unansweredTableEditTimesOut() throws Exception {
		Context c = begin(1);
		WifiDevices dev = store(c, OLT, "1");
		startService();
		dev.setUid("F00000000000000000000009");
		List<Intent> got = listen(c, "test_tm");
		byte[] cmd = new TableManager().getModifyTableCmd(0, timer(1, "wake"), "timming");
		new TableManageAction(c).tableManage(cmd, dev, "test_tm", 3, false, 3);
		assertTrue(waitFor(() -> GatewayStandIn.received("tm").size() == 1));
		advance(5100);
		assertTrue(waitFor(() -> !got.isEmpty() && GatewayStandIn.received("tm").size() == 2));// sent once more
		assertEquals(256, got.get(0).getIntExtra("event", -1));
	}
}
