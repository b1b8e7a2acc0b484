package cc.miterio.bywioi.yun.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.yun.dao.YunSetDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import standin.GatewayStandIn;

/** Light screens and pickers: colour and level scales, countdown, night mode, repeat days, durations. */
@RunWith(RobolectricTestRunner.class)
public class YunLightTest {

	/**
	 * Runs after every test, pass or fail, and pairs with begin() in the tests that call it.
	 */
	@After
	public void tearDown() {
		end();
	}

	/** The lamp's 0-240 hue of each preset colour, as the status redraw matches them. */
	@Test
	public void presetColoursGiveTheHuesTheRedrawExpects() {
		// Each row is red, green, blue and then the expected hue. For example, {240, 239, 219}
		// must give hue 38.
		int[][] presets = { { 240, 239, 219, 38 }, { 175, 117, 238, 179 }, { 232, 216, 77, 36 }, { 41, 157, 242, 137 },
				{ 106, 223, 233, 123 }, { 226, 93, 156, 221 }, { 136, 216, 147, 85 } };
		for (int[] p : presets) {
			// A delta of 0 demands an exact match, so the hue rgb2Hsl returns must already be a
			// whole number on the 0-240 scale.
			assertEquals((float) p[3], ColorUtil.rgb2Hsl(p[0], p[1], p[2])[0], 0f);
		}
		// Pure red checks the scale ends: hue 0, full saturation 240 and mid lightness 120, so all
		// three components run from 0 to 240.
		assertArrayEquals(new float[] { 0, 240, 120 }, ColorUtil.rgb2Hsl(255, 0, 0), 0f);
		// White has no saturation and full lightness, so it reads 0 for both hue and saturation
		// and 240 for lightness.
		assertArrayEquals(new float[] { 0, 0, 240 }, ColorUtil.rgb2Hsl(255, 255, 255), 0f);
	}

	@Test
	public void countdownSendsTheChosenDurationAndShowsTheTimeLeft() throws Exception {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		Intent i = new Intent(c, CountDownActivity.class).putExtra("wifiDevice", yun);
		CountDownActivity a = Robolectric.buildActivity(CountDownActivity.class, i).setup().get();
		// The screen sends a "cd" frame as soon as it opens, and the test waits for it before
		// clicking. That is why two frames are expected once the duration is chosen.
		assertNotNull(GatewayStandIn.await("cd", YUN, 5000));
		a.findViewById(R.id.count_control).performClick();
		ListView list = a.findViewById(R.id.count_time);
		// The duration list has nine rows, and position 8 is the last and longest.
		assertEquals(9, list.getAdapter().getCount());
		list.performItemClick(null, 8, 8);
		// Advancing the main looper by 600 ms lets any delayed posts from the item click run
		// before the test waits for the second frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(waitFor(() -> GatewayStandIn.received("cd").size() == 2));
		byte[] set = GatewayStandIn.received("cd").get(1);
		assertEquals(0, set[22]);
		// Bytes 24 and 25 hold the seconds low byte first. For example, 0x30 + 0x2A × 256 = 48 +
		// 10752 = 10800, which is three hours.
		assertEquals(10800, (set[24] & 0xFF) | ((set[25] & 0xFF) << 8));
		TextView info = a.findViewById(R.id.countInfo);
		// The countdown text stays empty until the device's answer is shown, so the test only
		// waits for it to be non-empty.
		assertTrue(waitFor(() -> info.getText().length() > 0));
	}

	@Test
	public void repeatDaysAreSentAsBitsWithTheTopBitSet() {
		// No device is stored here. The picker is checked only through the broadcast it sends, so
		// the plain application context is enough.
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		List<Intent> got = listen(c, Constant.yunduoTimmingSet_action);
		ActivityController<yunduoPeriodSelectActivity> ctl = Robolectric.buildActivity(yunduoPeriodSelectActivity.class,
				new Intent(c, yunduoPeriodSelectActivity.class).putExtra("week", 0x80 | 0x01)).setup();
		ListView days = ctl.get().findViewById(R.id.period_choose_lv);
		assertEquals(9, days.getAdapter().getCount());
		// Clicking rows 1 and 7 adds bits 0x40 and 0x20 and keeps the starting 0x01, so 0x81
		// becomes 0xE1 = 225.
		days.performItemClick(null, 1, 1);
		days.performItemClick(null, 7, 7);
		// The picker broadcasts its mask while being torn down, so the controller must run pause,
		// stop and destroy before the broadcast can arrive.
		ctl.pause().stop().destroy();
		waitFor(() -> !got.isEmpty());
		assertEquals(100, got.get(0).getIntExtra("event", -1));
		assertEquals(0x80 | 0x40 | 0x20 | 0x01, got.get(0).getIntExtra("week", -1));
	}

	@Test
	public void durationPickerEchoesTheChosenSeconds() {
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		List<Intent> got = listen(c, Constant.yunduoChildSet_action);
		ActivityController<TimeSetActivity> ctl = Robolectric.buildActivity(TimeSetActivity.class,
				new Intent(c, TimeSetActivity.class).putExtra("second", 600).putExtra("event", 104)).setup();
		ListView times = ctl.get().findViewById(R.id.choose_time);
		// Row 7 of the duration list maps to 7200 seconds, replacing the 600 passed in. The event
		// code 104 is handed back unchanged.
		times.performItemClick(null, 7, 7);
		ctl.pause().stop().destroy();
		waitFor(() -> !got.isEmpty());
		assertEquals(104, got.get(0).getIntExtra("event", -1));
		assertEquals(7200, got.get(0).getIntExtra("second", -1));
	}

	@Test
	public void romanticPresetReachesEverySelectedLampAsHue179() throws Exception {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		RgbActivity a = Robolectric.buildActivity(RgbActivity.class, new Intent(c, RgbActivity.class).putExtra("wifiDevice", yun))
				.setup().get();
		a.findViewById(R.id.mromanticrb).performClick();
		// The preset click is followed by 900 ms of looper time so that a delayed send can run
		// before the test waits for the "jn" frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNotNull(GatewayStandIn.await("jn", YUN, 5000));
		// 179 is the hue the first test expects from the preset {175, 117, 238}.
		assertTrue(waitFor(() -> GatewayStandIn.device(YUN).state.getIntValue("HueMode") == 179));
	}

	@Test
	public void whiteLevelIsShownAsAPercentOf255() {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		DeviceNewStatus s = new DeviceNewStatus();
		s.setUid(YUN);
		s.setUsername(USER);
		s.setLightType("MoveToLevel");
		// A level of 128 out of 255 is 50.2%, which the screen must show as "50%".
		s.setLight(128);
		new DeviceNewStatusDao(c).insDeviceStatus(s);
		// defaultShow 2 opens the white-level view that the stored MoveToLevel status feeds.
		Intent i = new Intent(c, RgbActivity.class).putExtra("wifiDevice", yun).putExtra("defaultShow", 2);
		RgbActivity a = Robolectric.buildActivity(RgbActivity.class, i).setup().get();
		assertEquals("50%", ((TextView) a.findViewById(R.id.lampvaluetv)).getText().toString());
	}

	@Test
	public void nightModeNeedsAColourAndSavesItsHoursOnTheDevice() throws Exception {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		Intent i = new Intent(c, NightModelActivity.class).putExtra("wifiDevice", yun);
		NightModelActivity blank = Robolectric.buildActivity(NightModelActivity.class, i).setup().get();
		// With no YunSet stored, saving is refused with the light_unset toast.
		blank.findViewById(R.id.right).performClick();
		assertEquals(c.getString(R.string.light_unset), toast());
		YunSet set = new YunSet();
		set.setUid(YUN);
		set.setUsername(USER);
		set.setOpen(0);
		set.setNightmode("120,240,60,0");
		set.setTime("20,0,6,0");
		new YunSetDao(c).insYunSet(set);
		// A second screen is built from the same intent so that it loads the YunSet just inserted.
		NightModelActivity a = Robolectric.buildActivity(NightModelActivity.class, i).setup().get();
		// The stored set has open 0, so this click turns night mode on. That is why the device
		// then receives "Open".
		a.findViewById(R.id.night_control).performClick();
		a.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.device(YUN).settings.containsKey("ReqSetNight")));
		com.alibaba.fastjson.JSONObject night = GatewayStandIn.device(YUN).settings.get("ReqSetNight");
		assertEquals("Open", night.getString("NightModeSwith"));
		// The start and end hours come from the first and third fields of the stored time
		// "20,0,6,0".
		assertEquals(20, night.getIntValue("NightModeStartHour"));
		assertEquals(6, night.getIntValue("NightModeEndHour"));
	}

	@Test
	public void dayColourPresetIsSavedOnTheDeviceWithItsLightCapped() {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		Intent i = new Intent(c, YunDuoSetRGBActivity.class).putExtra("wifiDevice", yun).putExtra("mode", 1)
				.putExtra("defaultShow", 1);
		YunDuoSetRGBActivity a = Robolectric.buildActivity(YunDuoSetRGBActivity.class, i).setup().get();
		((android.widget.RadioButton) a.findViewById(R.id.mreadrb)).setChecked(true);
		// Checking the radio button with setChecked, without a click, is enough for save to see a
		// chosen preset.
		a.findViewById(R.id.save_rgb_time_button).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.device(YUN).settings.containsKey("ReqSetDay")));
		// 120 is half of the 0-240 lightness scale, the same capped lightness that appears in the
		// picker payloads below.
		assertEquals(120, GatewayStandIn.device(YUN).settings.get("ReqSetDay").getIntValue("DayLight"));
		assertEquals(0, GatewayStandIn.device(YUN).settings.get("ReqSetDay").getIntValue("DayWhiteLight"));
	}

	/** Opening the day-light screen and saving at once warns that no light is chosen and leaves the device's day setting alone. */
	@Test
	public void savingTheDayLightUnchosenWarnsAndSendsNothing() {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		Intent i = new Intent(c, YunDuoSetRGBActivity.class).putExtra("wifiDevice", yun).putExtra("mode", 1)
				.putExtra("defaultShow", 1);
		YunDuoSetRGBActivity a = Robolectric.buildActivity(YunDuoSetRGBActivity.class, i).setup().get();
		a.findViewById(R.id.save_rgb_time_button).performClick();
		assertEquals(c.getString(R.string.light_unset), toast());
		// Half a second is allowed for any late send before the test checks that nothing arrived.
		settle(500);
		assertFalse(GatewayStandIn.device(YUN).settings.containsKey("ReqSetDay"));
	}

	@Test
	public void sleepLightSceneIsSentToTheLamp() throws Exception {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		SleepLightActivity a = Robolectric.buildActivity(SleepLightActivity.class,
				new Intent(c, SleepLightActivity.class).putExtra("wifiDevice", yun)).setup().get();
		((android.widget.RadioButton) a.findViewById(R.id.romanticrb)).setChecked(true);
		// Only checking the radio button makes the screen send the scene. The "dm" frame then
		// follows without any save click.
		byte[] dm = GatewayStandIn.await("dm", YUN, 5000);
		assertArrayEquals(new byte[] { 0x08, 3 }, java.util.Arrays.copyOfRange(dm, 27, dm.length));// the scene command, romantic
	}

	@Test
	public void lightActionPickersNeedAChoiceAndHandItBack() {
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		List<Intent> timer = listen(c, Constant.yunduoTimmingSet_action);
		// The picker is built with no extras and is checked only through the broadcast it sends.
		TimeRGBSelectActivity t = Robolectric.buildActivity(TimeRGBSelectActivity.class).setup().get();
		t.findViewById(R.id.save_rgb_time_button).performClick();
		// Saving before any preset is chosen is refused with the setMovement toast.
		assertEquals(c.getString(R.string.setMovement), toast());
		t.findViewById(R.id.mhappyrb).performClick();
		t.findViewById(R.id.save_rgb_time_button).performClick();
		waitFor(() -> !timer.isEmpty());
		assertEquals(101, timer.get(0).getIntExtra("event", -1));
		// Fields are written as signed bytes: hue 221 becomes 221 − 256 = −35 and saturation 240
		// becomes −16.
		assertEquals("-35,-16,120,5,0,0", timer.get(0).getStringExtra("playload"));// hue 221, saturation 240, light capped
		// The destination extra is the action the mode picker broadcasts on, so the test listens
		// under that name.
		List<Intent> mode = listen(c, "ChildModelFragment");
		ModelRGBSelectActivity m = Robolectric.buildActivity(ModelRGBSelectActivity.class,
				new Intent(c, ModelRGBSelectActivity.class).putExtra("destination", "ChildModelFragment").putExtra("event", 103))
				.setup().get();
		m.findViewById(R.id.mhappyrb).performClick();
		m.findViewById(R.id.save_rgb_time_button).performClick();
		waitFor(() -> !mode.isEmpty());
		assertEquals(103, mode.get(0).getIntExtra("event", -1));
		// −89 is saturation 167 written as a signed byte (167 − 256).
		assertEquals("-35,-89,120,5,0,0", mode.get(0).getStringExtra("playload"));// its own saturation
		ModelRGBSelectActivity again = Robolectric.buildActivity(ModelRGBSelectActivity.class, new Intent(c, ModelRGBSelectActivity.class)
				.putExtras(mode.get(0)).putExtra("destination", "ChildModelFragment")).setup().get();
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.mhappyrb)).isChecked());// reopened on the preset it handed back
	}
}
