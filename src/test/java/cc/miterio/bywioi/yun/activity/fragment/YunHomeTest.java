package cc.miterio.bywioi.yun.activity.fragment;

import static cc.miterio.bywioi.yun.himalayas.AudioTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.core.TableOperationCmd;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GatewayStandIn;

/** The YunDuo home (RbgAndMusicActivity): light, music, settings, timers, modes against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YunHomeTest {
	private WifiDevices device;

	@Before
	public void begin() throws Exception {
		standin.HttpStandIn.start();
		device = setUp(YUN);
	}

	@After
	public void end() {
		tearDown();
	}

	private RbgAndMusicActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RbgAndMusicActivity.class).putExtra("wifiDevice", device);
		RbgAndMusicActivity a = Robolectric.buildActivity(RbgAndMusicActivity.class, i).setup().get();
		idle();
		return a;
	}

	private static Fragment top(RbgAndMusicActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	/** The status row the home screen's status keeping leaves; device reports update it. */
	private void knownStatus() {
		DeviceNewStatus s = new DeviceNewStatus();
		s.setUid(device.getUid());
		s.setUsername(device.getUsername());
		new DeviceNewStatusDao(RuntimeEnvironment.getApplication()).insDeviceStatus(s);
	}

	/** The centre button turns the lamp off on the device; the state it then reports shows the lamp off. */
	@Test
	public void lightOffReachesTheDeviceAndItsReportIsShown() {
		knownStatus();
		RbgAndMusicActivity a = open();
		View v = a.getSupportFragmentManager().findFragmentByTag("wenda").getView();
		assertEquals(View.GONE, v.findViewById(R.id.rgboffiv).getVisibility());
		v.findViewById(R.id.centerig).performClick();
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		assertTrue(waitFor(() -> "MoveSHL".equals(d.state.getString("LightType")) && d.state.getIntValue("Light") == 0));
		GatewayStandIn.pushStatus(YUN);
		assertTrue(waitFor(() -> v.findViewById(R.id.rgboffiv).getVisibility() == View.VISIBLE));
	}

	/** The music tab shows the song the device reports and pauses it on the device. */
	@Test
	public void musicShowsTheDeviceSongAndPausesIt() {
		knownStatus();
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		d.state.put("PlayControl", "Playing");
		d.state.put("ResourceName", "Song A");
		d.state.put("ResourcePath", "/music/a.mp3");
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.yun_message).performClick();
		idle();
		View v = a.getSupportFragmentManager().findFragmentByTag("zhishi").getView();
		GatewayStandIn.pushStatus(YUN);
		TextView name = v.findViewById(R.id.now_music_name_tv);
		assertTrue(waitFor(() -> "Song A".contentEquals(name.getText())));
		v.findViewById(R.id.musicplay).performClick();
		assertTrue(waitFor(() -> "Pause".equals(d.state.getString("PlayControl"))));
	}

	/** Settings, rename: the device takes the new name and the settings screen shows it. */
	@Test
	public void renameFromSettings() {
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.right).performClick();
		idle();
		View set = top(a).getView();
		set.findViewById(R.id.editName).performClick();
		idle();
		View edit = a.getSupportFragmentManager().findFragmentById(R.id.set_content).getView();
		((EditText) edit.findViewById(R.id.titlename)).setText("Bedroom");
		edit.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> "Bedroom".equals(GatewayStandIn.device(YUN).name)));
		TextView name = set.findViewById(R.id.deviceName);
		assertTrue(waitFor(() -> "Bedroom".contentEquals(name.getText())));
	}

	/** Opens settings, then the settings row id; the screen shown in set_content. */
	private static View fromSettings(RbgAndMusicActivity a, int row) {
		a.findViewById(R.id.right).performClick();
		idle();
		top(a).getView().findViewById(row).performClick();
		idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.set_content).getView();
	}

	/** Adds a timer from the timer list and saves it: one transaction stores it on the device and the list shows it. */
	@Test
	public void addTimerIsStoredOnTheDevice() {
		RbgAndMusicActivity a = open();
		View list = fromSettings(a, R.id.timming);
		list.findViewById(R.id.yun_timming_add_ll).performClick();
		idle();
		View set = a.getSupportFragmentManager().findFragmentById(R.id.set_content).getView();
		set.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.device(YUN).records(3).size() == 1));
		assertEquals(1, GatewayStandIn.received("to").size());
		ListView rows = list.findViewById(R.id.list2);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2));// the timer and the add row
	}

	/** A timer number the device already holds (0xfb): the tables are read again and the add is sent once more with a free number. */
	@Test
	public void timerAddRetriesWithAFreeNumber() throws Exception {
		Timing t = new Timing();
		t.setTimmingNo(1);
		t.setWeek(0x80);
		t.setValue(1);
		byte[] rec = new TableOperationCmd().getModifyTableCmd(0, t, "timming");
		assertEquals(0, GatewayStandIn.device(YUN).edit(3, 0, java.util.Arrays.copyOfRange(rec, 5, rec.length)));
		RbgAndMusicActivity a = open();
		fromSettings(a, R.id.timming).findViewById(R.id.yun_timming_add_ll).performClick();
		idle();
		a.getSupportFragmentManager().findFragmentById(R.id.set_content).getView().findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.device(YUN).records(3).size() == 2));
		assertEquals(2, GatewayStandIn.received("to").size());
	}
}
