package cc.miterio.bywioi.core;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cc.miterio.bywioi.constants.Constant;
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

	/** Reading the tables brings the outlet's timers, name and versions into the local database. */
	@Test
	public void readTablesFillsTheDatabase() throws Exception {
		Context c = begin();
		store(c, OLT);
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

	/** A YunDuo takes a volume over JSON ("jn") and reports it back in its status. */
	@Test
	public void jsonControlIsReadBack() throws Exception {
		Context c = begin();
		WifiDevices dev = store(c, YUN);
		List<Intent> got = listen(c, "test_jn");
		new JNAction(c).jnControl(JsCmdHead.RESMUSICVOLUMEVALUE,
				new JNBase().getMusicControlZCL(dev.getUid(), 0, 3, 30, "", 0, "", ""), dev, "test_jn", false, 4);
		assertTrue(waitFor(() -> got.size() == 1));
		new JNAction(c).jnControl(JsCmdHead.RESCLOUDSTATTS, new JNBase().getYunStatus(dev.getUid(), 0), dev, "test_jn", false, 4);
		assertTrue(waitFor(() -> got.size() == 2));
		String status = new String(got.get(1).getByteArrayExtra("receData"), 23, got.get(1).getByteArrayExtra("receData").length - 23);// after the status byte
		assertEquals(30, com.alibaba.fastjson.JSON.parseObject(status).getJSONObject("ResCloudStatus").getIntValue("VolumeValue"));
	}

	/** Moving an IR box to another server sends it its full record (140 bytes), which the box takes. */
	@Test
	public void irBoxServerChangeReachesTheBox() throws Exception {
		Context c = begin();
		WifiDevices dev = store(c, IRT);
		List<Intent> got = listen(c, "test_ms");
		byte[] cmd = new TableManager().getOutletMofifyServerCmd(1, dev);
		new TableManageAction(c).tableManage(cmd, dev, "test_ms", 4, false, 3);
		assertTrue(waitFor(() -> !got.isEmpty()));
		assertEquals(22 + 3 + 140, GatewayStandIn.received("tm").get(0).length);
		assertEquals(0, got.get(0).getByteArrayExtra("receData")[22]);// the box took it
	}

	/** Waits in real time, the app's clock standing, until the outlet got n "tm" frames. */
	private static boolean arrived(int n) throws InterruptedException {
		for (int i = 0; i < 200 && GatewayStandIn.received("tm").size() < n; i++) {
			Thread.sleep(50);
		}
		return GatewayStandIn.received("tm").size() == n;
	}

	/** A table edit nobody answers ends with the timeout event 256 after the resend. */
	@Test
	public void unansweredTableEditTimesOut() throws Exception {
		Context c = begin();
		WifiDevices dev = store(c, OLT);
		dev.setUid("F00000000000000000000009");
		List<Intent> got = listen(c, "test_tm");
		byte[] cmd = new TableManager().getModifyTableCmd(0, timer(1, "wake"), "timming");
		new TableManageAction(c).tableManage(cmd, dev, "test_tm", 3, false, 3);
		assertTrue(arrived(1));
		later(1100);// over UDP the resend is due at 1 s and the timeout at 3 s; the resend's own thread sends only while the timeout waits
		assertTrue(arrived(2));// sent once more
		later(2000);
		assertTrue(waitFor(() -> !got.isEmpty()));
		assertEquals(256, got.get(0).getIntExtra("event", -1));
	}
}
