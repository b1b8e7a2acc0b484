package cc.miterio.bywioi.yun.activity.fragment;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.core.TableOperationCmd;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.BroadcastModel;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.bo.YunModel;
import cc.miterio.bywioi.yun.dao.YunModelDao;
import cc.miterio.bywioi.yun.dao.YunSetDao;
import cc.miterio.bywioi.yun.activity.ColorUtil;
import cc.miterio.bywioi.yun.dao.BroadcastDao;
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

	private org.robolectric.android.controller.ActivityController<RbgAndMusicActivity> screen;

	@Before
	public void setUp() {
		audio();
		device = store(begin(), YUN);
	}

	@After
	public void tearDown() {
		close(screen);// late answers first, then its fragments leave the device listeners
		end();
	}

	private RbgAndMusicActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RbgAndMusicActivity.class).putExtra("wifiDevice", device);
		screen = Robolectric.buildActivity(RbgAndMusicActivity.class, i).setup();
		idle();
		return screen.get();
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

	/** The lamp going off line after its brightness bar was moved sends no brightness: the bar drops to 0 on the screen only. */
	@Test
	public void lampGoingOffLineSendsNoBrightness() {
		knownStatus();
		RbgAndMusicActivity a = open();
		View v = a.getSupportFragmentManager().findFragmentByTag("wenda").getView();
		android.widget.SeekBar bar = v.findViewById(R.id.voice_seekbar);
		bar.setProgress(60);
		bar.setProgress(80);
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		assertTrue(waitFor(() -> "MoveSHL".equals(d.state.getString("LightType")) && d.state.getIntValue("Light") == 80));
		java.util.function.LongSupplier moves = () -> GatewayStandIn.received("jn").stream().filter(b -> new String(b).contains("ReqMoveSHL")).count();
		long before = moves.getAsLong();
		GatewayStandIn.pushNetStatus(YUN, false);
		assertTrue(waitFor(() -> v.findViewById(R.id.outline).getVisibility() == View.VISIBLE));
		assertEquals(0, bar.getProgress());
		settle(1000);
		assertEquals(before, moves.getAsLong());
	}

	/** With no status stored yet, the lamp dropping off line and coming back leaves twinkle working: it reaches the lamp. */
	@Test
	public void twinkleWorksAfterTheLampReturnsWithNoStoredStatus() {
		RbgAndMusicActivity a = open();
		View v = a.getSupportFragmentManager().findFragmentByTag("wenda").getView();
		GatewayStandIn.pushNetStatus(YUN, false);
		settle(300);
		GatewayStandIn.pushNetStatus(YUN, true);
		settle(300);
		v.findViewById(R.id.twinklecb).performClick();
		assertTrue(waitFor(() -> "MoveHue".equals(GatewayStandIn.device(YUN).state.getString("LightType"))));
	}

	/** The music tab, once the status pushed by the device shows its song. */
	private static View musicTab(RbgAndMusicActivity a, String song) {
		a.findViewById(R.id.yun_message).performClick();
		idle();
		View v = a.getSupportFragmentManager().findFragmentByTag("zhishi").getView();
		GatewayStandIn.pushStatus(YUN);
		TextView name = v.findViewById(R.id.now_music_name_tv);
		assertTrue(waitFor(() -> song.contentEquals(name.getText())));
		return v;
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
		View v = musicTab(a, "Song A");
		v.findViewById(R.id.musicplay).performClick();
		assertTrue(waitFor(() -> "Pause".equals(d.state.getString("PlayControl"))));
		// the player bar of the settings opens the same player
		a.findViewById(R.id.right).performClick();
		idle();
		top(a).getView().findViewById(R.id.bamsource_Button).performClick();
		idle();
		Fragment player = a.getSupportFragmentManager().findFragmentById(R.id.frag_content);
		assertTrue(player instanceof MusicFragment);
		assertEquals("Song A", ((TextView) player.getView().findViewById(R.id.now_music_name_tv)).getText().toString());
	}

	/** Settings, the track list of the album the device plays: a track tapped there plays on the device by its own number and id. */
	@Test
	public void albumTrackFromTheSettingsListPlaysOnTheDevice() {
		knownStatus();
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		Object[][] album = { { "ListType", "Album" }, { "PlayResource", "HimalayaAlbum" }, { "ResourceName", "The Long Road" },
				{ "ResourcePath", "http://3rd.ximalaya.com/albums/1001/tracks" }, { "AlbumTrackNo", 3 }, { "AlbumTrackId", 20003 },
				{ "AlbumTrackName", "The Long Road 3" }, { "PlayControl", "Playing" } };
		for (Object[] kv : album) {
			d.state.put((String) kv[0], kv[1]);
		}
		RbgAndMusicActivity a = open();
		GatewayStandIn.pushStatus(YUN);
		DeviceNewStatusDao status = new DeviceNewStatusDao(a);
		assertTrue(waitFor(() -> "HimalayaAlbum".equals(status.queryDeviceNewStatus(USER, YUN).getPlayResource())));
		a.findViewById(R.id.right).performClick();
		idle();
		top(a).getView().findViewById(R.id.muischost2).performClick();
		ListView tracks = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.musiclist);
		assertTrue(waitFor(() -> count(tracks) == 10));
		tracks.performItemClick(null, 2, 2);// the album's second track
		assertTrue(waitFor(() -> d.state.getIntValue("AlbumTrackNo") == 2));
		assertEquals(20002, d.state.getIntValue("AlbumTrackId"));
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
		set.findViewById(R.id.rgblight).performClick();
		idle();
		View light = a.getSupportFragmentManager().findFragmentById(R.id.set_content).getView();
		light.findViewById(R.id.mreadrb).performClick();
		light.findViewById(R.id.save_rgb_time_button).performClick();
		idle();
		assertEquals(a.getString(R.string.color), ((TextView) set.findViewById(R.id.rgb_time_type)).getText().toString());
		set.findViewById(R.id.timming_period_ll).performClick();
		idle();
		ListView days = setContent(a).findViewById(R.id.period_choose_lv);
		days.performItemClick(null, 1, 1);// Sunday
		days.performItemClick(null, 2, 2);// Monday
		back(a);
		set.findViewById(R.id.ringname_blchoose).performClick();// no music action
		set.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.device(YUN).records(3).size() == 1));
		assertEquals((byte) 0xC1, GatewayStandIn.device(YUN).records(3).get(0)[29]);// the top bit, then days 7 and 1
		assertEquals(1, GatewayStandIn.device(YUN).records(7).size());
		assertEquals(1, GatewayStandIn.received("to").size());
		assertTrue(waitFor(() -> {
			ListView rows = a.getSupportFragmentManager().findFragmentById(R.id.set_content).getView().findViewById(R.id.list2);
			return rows != null && rows.getAdapter().getCount() == 2;// the timer and the add row, once the list is back
		}));
	}

	/** A timer with a cloud song as its ring, whose number the device already holds (0xfb): the tables are read again and the add is sent once more with a free number. */
	@Test
	public void timerAddRetriesWithAFreeNumber() throws Exception {
		cloudSong();
		Timing t = new Timing();
		t.setTimmingNo(1);
		t.setWeek(0x80);
		t.setValue(1);
		byte[] rec = new TableOperationCmd().getModifyTableCmd(0, t, "timming");
		RbgAndMusicActivity a = open();
		View list = fromSettings(a, R.id.timming);
		assertTrue(waitFor(() -> GatewayStandIn.received("rt").stream().anyMatch(b -> b[22] == 8)));// the list read the timer tables
		// meanwhile another phone adds timer 1
		assertEquals(0, GatewayStandIn.device(YUN).edit(3, 0, java.util.Arrays.copyOfRange(rec, 5, rec.length)));
		list.findViewById(R.id.yun_timming_add_ll).performClick();
		idle();
		View set = a.getSupportFragmentManager().findFragmentById(R.id.set_content).getView();
		set.findViewById(R.id.rgb_blchoose).performClick();// no light action
		set.findViewById(R.id.ringingsong).performClick();// the alarm ring: a song of the cloud music
		later(2000);// the disk status is asked 2 s after the screen opens
		settle(300);
		setContent(a).findViewById(R.id.right).performClick();
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.localMusic).performClick();
		idle();
		ListView songs = setContent(a).findViewById(R.id.musiclist);
		assertTrue(waitFor(() -> count(songs) == 1));
		songs.performItemClick(null, 0, 0);
		idle();
		back(a);
		assertEquals("Rain", ((TextView) set.findViewById(R.id.time_radio_music_name_tv)).getText().toString());
		set.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.device(YUN).records(3).size() == 2));
		assertEquals(2, GatewayStandIn.received("to").size());
		assertEquals(1, GatewayStandIn.device(YUN).records(8).size());
	}

	private static View setContent(RbgAndMusicActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.set_content).getView();
	}

	/** Child mode: duration, cycle mode and light picked, saved as a type-101 mode on the device, then opened. */
	@Test
	public void childModeIsSavedAndOpened() {
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.right).performClick();
		idle();
		GridView modes = top(a).getView().findViewById(R.id.model);
		modes.performItemClick(null, 0, 0);
		idle();
		View child = setContent(a);
		child.findViewById(R.id.right).performClick();// edit
		child.findViewById(R.id.child_time_set).performClick();
		idle();
		((ListView) setContent(a).findViewById(R.id.choose_time)).performItemClick(null, 4, 4);// 30 minutes
		back(a);
		child.findViewById(R.id.child_choose_music).performClick();
		assertTrue(waitFor(() -> new String(GatewayStandIn.received("jn").get(GatewayStandIn.received("jn").size() - 1)).contains("ReqManageList")));
		settle(300);// the device's list answer
		back(a);
		child.findViewById(R.id.song_rgb_chose).performClick();
		idle();
		View light = setContent(a);
		light.findViewById(R.id.mreadrb).performClick();
		light.findViewById(R.id.save_rgb_time_button).performClick();
		idle();
		assertEquals(a.getString(R.string.color), ((TextView) child.findViewById(R.id.child_light)).getText().toString());
		child.findViewById(R.id.right).performClick();// save
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		assertTrue(waitFor(() -> "Open".equals(d.state.getString("ModeOrder")) && "Child".equals(d.state.getString("ModeType"))));
		assertEquals(1, d.records(9).size());
		YunModel saved = new YunModelDao(a).queryAllYunNoByUidAndNameAndType(device.getUid(), device.getUsername(), 101);
		assertEquals(1800, saved.getSecond());
		assertEquals(2, saved.getCycleMode());
	}

	/** Night mode: switched on with a scene colour; the device gets it as saturation, hue, light, white and keeps it in its settings table. */
	@Test
	public void nightModeColourReachesTheDevice() {
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> new YunSetDao(a).queryYunSetByUidAndName(device.getUid(), device.getUsername()) != null));
		top(a).getView().findViewById(R.id.wire_night_mode).performClick();
		idle();
		View night = setContent(a);
		night.findViewById(R.id.night_control).performClick();
		night.findViewById(R.id.rgb).performClick();
		idle();
		View colour = setContent(a);
		colour.findViewById(R.id.mreadrb).performClick();
		colour.findViewById(R.id.save_rgb_time_button).performClick();
		idle();
		night.findViewById(R.id.right).performClick();
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		assertTrue(waitFor(() -> d.settings.containsKey("ReqSetNight")));
		com.alibaba.fastjson.JSONObject set = d.settings.get("ReqSetNight");
		assertEquals((int) ColorUtil.rgb2Hsl(136, 216, 147)[0], set.getIntValue("NightHue"));
		assertEquals(240, set.getIntValue("NightSaturation"));
		assertEquals("Open", set.getString("NightModeSwith"));
		assertEquals((byte) 240, d.records(11).get(0)[9]);
	}

	/** Day light: the colour chosen in settings is stored as saturation, hue, light, white and the lamp turns on in it. */
	@Test
	public void dayLightColourIsUsedWhenTheLampTurnsOn() {
		knownStatus();
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		d.state.put("LightType", "MoveSHL");
		d.state.put("Light", 0);
		RbgAndMusicActivity a = open();
		GatewayStandIn.pushStatus(YUN);
		View rgb = a.getSupportFragmentManager().findFragmentByTag("wenda").getView();
		assertTrue(waitFor(() -> rgb.findViewById(R.id.rgboffiv).getVisibility() == View.VISIBLE));
		a.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> new YunSetDao(a).queryYunSetByUidAndName(device.getUid(), device.getUsername()) != null));
		top(a).getView().findViewById(R.id.wire_status).performClick();
		idle();
		View colour = setContent(a);
		colour.findViewById(R.id.mreadrb).performClick();
		colour.findViewById(R.id.save_rgb_time_button).performClick();
		int hue = (int) ColorUtil.rgb2Hsl(136, 216, 147)[0];
		assertTrue(waitFor(() -> d.settings.containsKey("ReqSetDay")));
		assertEquals(hue, d.settings.get("ReqSetDay").getIntValue("DayHue"));
		assertTrue(waitFor(() -> ("240," + hue + ",120,0").equals(new YunSetDao(a).queryYunSetByUidAndName(device.getUid(), device.getUsername()).getDaymode())));
		back(a);
		rgb.findViewById(R.id.centerig).performClick();
		assertTrue(waitFor(() -> d.state.getIntValue("Light") == 120));
		assertEquals(hue, d.state.getIntValue("Hue"));
		assertEquals(240, d.state.getIntValue("Saturation"));
	}

	/** Day light: the RGB centre button turned off and on again saves hue 125, saturation 240, light 100, not the slider's values. */
	@Test
	public void dayLightCentreButtonOnSavesItsOwnValues() {
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> new YunSetDao(a).queryYunSetByUidAndName(device.getUid(), device.getUsername()) != null));
		top(a).getView().findViewById(R.id.wire_status).performClick();
		idle();
		View colour = setContent(a);
		colour.findViewById(R.id.mreadrb).performClick();
		colour.findViewById(R.id.centerig).performClick();// off
		colour.findViewById(R.id.centerig).performClick();// on
		colour.findViewById(R.id.save_rgb_time_button).performClick();
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		assertTrue(waitFor(() -> d.settings.containsKey("ReqSetDay")));
		com.alibaba.fastjson.JSONObject set = d.settings.get("ReqSetDay");
		assertEquals(125, set.getIntValue("DayHue"));
		assertEquals(240, set.getIntValue("DaySaturation"));
		assertEquals(100, set.getIntValue("DayLight"));
		assertTrue(waitFor(() -> "240,125,100,0".equals(new YunSetDao(a).queryYunSetByUidAndName(device.getUid(), device.getUsername()).getDaymode())));
	}


	/** Settings, network: the page reads the device's answers without an error and lists the networks it sees, a 258-byte list with one request and no toast. */
	@Test
	public void networkPageListsWhatTheDeviceSees() {
		tenNetworks("RGB");
		RbgAndMusicActivity a = open();
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(printed, true));
		try {
			View net = fromSettings(a, R.id.networkstatus);
			ListView list = net.findViewById(R.id.wifi_list);
			assertTrue(waitFor(() -> list.getAdapter().getCount() == 10 && net.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
			assertEquals("HomeWifi", list.getAdapter().getItem(0));
			assertEquals("Neighbour", list.getAdapter().getItem(1));
			settle(500);
			assertEquals(1, listRequests());
			assertEquals(null, toast());
		} finally {
			System.setErr(err);
		}
		assertFalse(printed.toString(), printed.toString().contains("YunNetworkStatusFragment"));
	}

	/** Settings, network, paused and resumed (screen off and on): the emptied list is laid out again without a crash, and the list asked for again is shown, not the timeout. */
	@Test
	public void networkPageListsAgainAfterAPause() {
		RbgAndMusicActivity a = open();
		View net = fromSettings(a, R.id.networkstatus);
		ListView list = net.findViewById(R.id.wifi_list);
		View progress = net.findViewById(R.id.progress_bar);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2 && progress.getVisibility() == View.GONE));
		screen.pause().resume();
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2 && progress.getVisibility() == View.GONE));
	}

	/** The repeater's hotspot password (YunEditWifiPassFragment, opened from the repeater screen) goes to the device. */
	@Test
	public void hotspotPasswordFromTheRepeaterScreen() {
		RbgAndMusicActivity a = open();
		fromSettings(a, R.id.wifi_function).findViewById(R.id.editpass).performClick();
		idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.set_content) instanceof YunEditWifiPassFragment);
		View pass = setContent(a);
		((EditText) pass.findViewById(R.id.password)).setText("garden2024");
		((EditText) pass.findViewById(R.id.passwordagain)).setText("garden2024");
		pass.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.received("md").stream().anyMatch(b -> b[22] == 7
				&& new String(b, 24, b[23]).equals("garden2024"))));
		assertTrue(waitFor(() -> a.getString(R.string.successful).equals(toast())));
	}

	/** In the sleep editor: 40 minutes, the music page seen, the reading light picked, then save. */
	private static void saveSleepMode(RbgAndMusicActivity a, View sleep) {
		sleep.findViewById(R.id.right).performClick();// edit
		sleep.findViewById(R.id.sleeptime).performClick();
		idle();
		((ListView) setContent(a).findViewById(R.id.choose_time)).performItemClick(null, 5, 5);// 40 minutes
		back(a);
		sleep.findViewById(R.id.music_model).performClick();
		settle(300);
		back(a);
		sleep.findViewById(R.id.sleeplight).performClick();
		idle();
		View light = setContent(a);
		light.findViewById(R.id.mreadrb).performClick();
		light.findViewById(R.id.save_rgb_time_button).performClick();
		idle();
		sleep.findViewById(R.id.right).performClick();// save
	}

	/** Sleep mode is saved as a type-102 mode and opened on the device; editing it again shows what was stored. */
	@Test
	public void sleepModeIsSavedAndPrefillsTheEditor() {
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.right).performClick();
		idle();
		((GridView) top(a).getView().findViewById(R.id.model)).performItemClick(null, 1, 1);
		idle();
		View sleep = setContent(a);
		saveSleepMode(a, sleep);
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		assertTrue(waitFor(() -> "Open".equals(d.state.getString("ModeOrder")) && "Sleep".equals(d.state.getString("ModeType"))));
		assertEquals(2400, new YunModelDao(a).queryAllYunNoByUidAndNameAndType(device.getUid(), device.getUsername(), 102).getSecond());
		back(a);
		((GridView) top(a).getView().findViewById(R.id.model)).performItemClick(null, 1, 1);
		idle();
		View again = setContent(a);
		again.findViewById(R.id.right).performClick();
		assertEquals("40 minutes", ((TextView) again.findViewById(R.id.time)).getText().toString());
		assertEquals(a.getString(R.string.color), ((TextView) again.findViewById(R.id.rgb_time_type)).getText().toString());
	}

	/** A sleep mode the device already holds is edited to 10 minutes and saved without picking its light again: the device opens it and the new time is kept. */
	@Test
	public void storedSleepModeIsSavedAgainWithItsOwnLight() throws Exception {
		YunModel m = new YunModel();
		m.setModelNo(1);
		m.setModelType(102);
		m.setCycleMode(2);
		m.setSecond(2400);
		m.setCluSters("0003");
		m.setCommandIdentifierField(9);
		m.setPlayload("85,-16,120,0,0,0");
		byte[] rec = new TableOperationCmd().getModifyTableCmd(0, m, "yunModel");
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		assertEquals(0, d.edit(9, 0, java.util.Arrays.copyOfRange(rec, 5, rec.length)));
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.right).performClick();
		idle();
		((GridView) top(a).getView().findViewById(R.id.model)).performItemClick(null, 1, 1);
		idle();
		View sleep = setContent(a);
		YunModelDao models = new YunModelDao(a);
		assertTrue(waitFor(() -> models.queryAllYunNoByUidAndNameAndType(device.getUid(), device.getUsername(), 102) != null));
		sleep.findViewById(R.id.right).performClick();// edit
		sleep.findViewById(R.id.sleeptime).performClick();
		idle();
		((ListView) setContent(a).findViewById(R.id.choose_time)).performItemClick(null, 1, 1);// 10 minutes
		back(a);
		sleep.findViewById(R.id.right).performClick();// save
		assertTrue(waitFor(() -> "Open".equals(d.state.getString("ModeOrder")) && "Sleep".equals(d.state.getString("ModeType"))));
		assertEquals(600, models.queryAllYunNoByUidAndNameAndType(device.getUid(), device.getUsername(), 102).getSecond());
	}

	/** Another phone stores its child mode under the number the sleep mode would take (0xfb): the tables are read again and the sleep mode is saved under a free number. */
	@Test
	public void sleepModeSaveRetriesWithAFreeNumber() throws Exception {
		YunModel child = new YunModel();
		child.setModelNo(1);
		child.setModelType(101);
		child.setCycleMode(2);
		child.setSecond(1800);
		child.setCluSters("0003");
		child.setCommandIdentifierField(9);
		child.setPlayload("85,-16,120,0,0,0");
		byte[] rec = new TableOperationCmd().getModifyTableCmd(0, child, "yunModel");
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.right).performClick();
		idle();
		((GridView) top(a).getView().findViewById(R.id.model)).performItemClick(null, 1, 1);
		idle();
		View sleep = setContent(a);
		assertTrue(waitFor(() -> GatewayStandIn.received("rt").stream().anyMatch(b -> b[22] == 9)));// the sleep screen read the mode table
		settle(300);
		// meanwhile another phone adds its child mode as number 1
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		assertEquals(0, d.edit(9, 0, java.util.Arrays.copyOfRange(rec, 5, rec.length)));
		saveSleepMode(a, sleep);
		assertTrue(waitFor(() -> "Open".equals(d.state.getString("ModeOrder")) && "Sleep".equals(d.state.getString("ModeType"))));
		assertEquals(2, d.records(9).size());
	}

	/** One song on the device's disk. */
	private static void cloudSong() {
		com.alibaba.fastjson.JSONObject song = new com.alibaba.fastjson.JSONObject();
		song.put("N", "Rain");
		song.put("P", "/mnt/disk/rain.mp3");
		song.put("R", "LocalMusic");
		song.put("T", 200);
		GatewayStandIn.device(YUN).lists.put("LocalMusic", new java.util.ArrayList<>(java.util.Collections.singletonList(song)));
	}

	/** The music source screen, once the device reports its disk enabled, opens the device's cloud music. */
	@Test
	public void sourceScreenOpensTheCloudMusic() {
		cloudSong();
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.yun_message).performClick();
		idle();
		a.getSupportFragmentManager().findFragmentByTag("zhishi").getView().findViewById(R.id.musicSource).performClick();
		idle();
		View source = top(a).getView();
		assertTrue(top(a) instanceof YunDuoSourceFragment);
		assertTrue(waitFor(() -> GatewayStandIn.received("jn").stream().anyMatch(b -> new String(b).contains("ReqCloudDiskStatus"))));
		settle(300);
		source.findViewById(R.id.yunduo).performClick();
		idle();
		android.support.v4.app.Fragment cloud = a.getSupportFragmentManager().findFragmentById(R.id.id_content);
		assertTrue(cloud instanceof cc.miterio.bywioi.bamboo.MusicListingFragment);
		ListView songs = cloud.getView().findViewById(R.id.musiclist);
		assertTrue(waitFor(() -> count(songs) == 1));
	}

	/** The player opened from the source screen and closed, twice, leaves no music page of its own behind. */
	@Test
	public void closedPlayerLeavesNoPagesBehind() {
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.yun_message).performClick();
		idle();
		a.getSupportFragmentManager().findFragmentByTag("zhishi").getView().findViewById(R.id.musicSource).performClick();
		idle();
		View source = top(a).getView();
		for (int i = 0; i < 2; i++) {
			source.findViewById(R.id.bamsource_Button).performClick();
			idle();
			assertNotNull(a.getSupportFragmentManager().findFragmentByTag("playmusic"));
			a.getSupportFragmentManager().findFragmentById(R.id.id_content).getView().findViewById(R.id.ivTitleBtnLeft).performClick();
			idle();
			assertNull(a.getSupportFragmentManager().findFragmentByTag("playmusic"));
		}
	}

	/** The player opened from settings and closed, twice, leaves no music page of its own behind. */
	@Test
	public void playerClosedInSettingsLeavesNoPagesBehind() {
		RbgAndMusicActivity a = open();
		a.findViewById(R.id.right).performClick();
		idle();
		View set = top(a).getView();
		for (int i = 0; i < 2; i++) {
			set.findViewById(R.id.bamsource_Button).performClick();
			idle();
			assertNotNull(a.getSupportFragmentManager().findFragmentByTag("music"));
			a.getSupportFragmentManager().findFragmentByTag("set").getView().findViewById(R.id.ivTitleBtnLeft).performClick();
			idle();
			assertNull(a.getSupportFragmentManager().findFragmentByTag("music"));
		}
	}

	/** Settings, network status: the networks the device sees are listed; one joined with its password reaches the device. */
	@Test
	public void joinANetworkFromTheNetworkList() {
		RbgAndMusicActivity a = open();
		ListView nets = fromSettings(a, R.id.networkstatus).findViewById(R.id.wifi_list);
		assertTrue(waitFor(() -> nets.getAdapter().getCount() == 2));
		assertEquals("Neighbour", nets.getAdapter().getItem(1));
		nets.performItemClick(null, 1, 1);
		idle();
		View join = setContent(a);
		((EditText) join.findViewById(R.id.wifipassword)).setText("secret123");
		join.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> "Neighbour".equals(GatewayStandIn.device(YUN).ssid)));
		byte[] md = GatewayStandIn.received("md").get(0);
		assertEquals("secret123", new String(md, 25 + md[23], md[24 + md[23]]));
	}

	/** Countdown: a preset row sends its seconds to the device; the custom wheel runs from 1 to 180 minutes; after an off, a second countdown shows its time left. */
	@Test
	public void countdownPresetAndWheelReachTheDevice() {
		RbgAndMusicActivity a = open();
		View cd = fromSettings(a, R.id.countdown);
		assertTrue(waitFor(() -> cd.findViewById(R.id.progressbar).getVisibility() == View.INVISIBLE));// the device's answer
		cd.findViewById(R.id.count_control).performClick();
		ListView rows = cd.findViewById(R.id.count_time);
		java.util.function.IntSupplier sent = () -> {
			java.util.List<byte[]> f = GatewayStandIn.received("cd");
			byte[] b = f.get(f.size() - 1);
			return b[22] == 0 ? (b[24] & 0xFF) | (b[25] & 0xFF) << 8 : -1;
		};
		TextView left = cd.findViewById(R.id.countInfo);
		rows.performItemClick(null, 2, 2);// 30 minutes
		later(500);
		assertTrue(waitFor(() -> sent.getAsInt() == 1800 && DateUtil.getTimeStr(a, 1800).equals(left.getText().toString())));
		rows.performItemClick(null, 4, 4);// own value
		View pop = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView min = pop.findViewById(R.id.min_wv);
		assertEquals(180, min.getAdapter().getItemsCount());
		min.setCurrentItem(179);
		pop.findViewById(R.id.closeTime).performClick();
		assertTrue(waitFor(() -> sent.getAsInt() == 180 * 60));
		assertTrue(waitFor(() -> DateUtil.getTimeStr(a, 180 * 60).equals(left.getText().toString()) && left.getVisibility() == View.VISIBLE));
		java.util.List<Intent> answers = listen(a, "CountDownFragment");
		cd.findViewById(R.id.count_control).performClick();// off: the time left goes at once
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertTrue(waitFor(() -> !answers.isEmpty()));// the device's answer
		cd.findViewById(R.id.count_control).performClick();
		rows.performItemClick(null, 3, 3);// a second countdown, 60 minutes, shows its time left again
		later(500);
		assertTrue(waitFor(() -> DateUtil.getTimeStr(a, 3600).equals(left.getText().toString()) && left.getVisibility() == View.VISIBLE));
	}

	/** The device plays an online station that is not among the stored ones; next starts the first stored station on the device. */
	@Test
	public void nextFromAnUnstoredStationPlaysTheFirstStoredOne() {
		knownStatus();
		BroadcastModel fm = new BroadcastModel();
		fm.setBroadcast("Music FM");
		fm.setUrl("http://radio.example/fm");
		new BroadcastDao(RuntimeEnvironment.getApplication()).insBroadcasts(java.util.Collections.singletonList(fm));
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		d.state.put("PlayResource", "OnlineRadio");
		d.state.put("PlayControl", "Playing");
		d.state.put("ResourceName", "Other FM");
		d.state.put("ResourcePath", "http://radio.example/other");
		RbgAndMusicActivity a = open();
		View v = musicTab(a, "Other FM");
		v.findViewById(R.id.next_music).performClick();
		assertTrue(waitFor(() -> "http://radio.example/fm".equals(d.state.getString("ResourcePath"))));
	}
}
