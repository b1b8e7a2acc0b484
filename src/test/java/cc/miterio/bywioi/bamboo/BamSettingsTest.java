/*
 * Covers the Bamboo settings page and the pages it opens: battery and start-up prompt, power-off
 * timer, storage, hotspot password, factory reset and delete, and joining a network. Most tests go
 * through settings, which stores BAM, opens BambooSourceActivity and taps the title's right button
 * to put BamSetFragment on top. Results are read from the GatewayStandIn device, from the frames
 * it received, and from toasts and request counts. Disk sizes are also fed in directly as a
 * broadcast. The last test builds the activity itself so it can pause and resume it.
 */
package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.bamboo.BambooTestSupport.top;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView;
import cc.miterio.bywioi.yun.dao.YunSetDao;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The Bamboo's settings page and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class BamSettingsTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Leaves the settings fragment on top and fails at once if it did not open, so each caller
	 * starts from the same page.
	 */
	private static BambooSourceActivity settings(Context c) {
		WifiDevices bam = store(c, BAM);
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		a.findViewById(R.id.right).performClick();
		assertTrue(top(a) instanceof BamSetFragment);
		return a;
	}

	@Test
	public void batteryIsShownAndStartUpPromptIsSwitchedOffAndReadBack() throws Exception {
		Context c = begin();
		BambooSourceActivity a = settings(c);
		View v = top(a).getView();
		TextView electric = v.findViewById(R.id.electric);
		// The battery level reaches the page asynchronously, hence the wait for the 80 the device
		// reports.
		assertTrue(waitFor(() -> electric.getText().toString().contains("80")));
		v.findViewById(R.id.prompt_control).performClick();
		// await waits up to 5000 for an md frame for BAM and yields null if none comes, which the
		// next line rejects.
		byte[] md = GatewayStandIn.await("md", BAM, 5000);
		assertNotNull(md);
		// Bytes 22, 23 and 25 are the first bytes after the 22-byte head; the test pins their
		// values, 0x06, 1 and 2, for this tap on the prompt switch.
		assertEquals(0x06, md[22]);
		assertEquals(1, md[23]);
		assertEquals(2, md[25]);
		// After the tap the fragment's prompt field must hold 0.
		assertTrue(waitFor(() -> Integer.valueOf(0).equals(getField(top(a), "prompt"))));
		// on a phone that keeps no settings of this Bamboo, the page shows what the device reads back: off
		new YunSetDao(c).delAllYunSetsByUid(BAM, USER);
		// Popping the page and tapping right again builds a new settings page, which has to load
		// the prompt state again.
		a.getSupportFragmentManager().popBackStack();
		top(a);
		a.findViewById(R.id.right).performClick();
		ImageView prompt = top(a).getView().findViewById(R.id.prompt_control);
		// Robolectric's shadow records the resource a drawable was created from; kaiguan2 is the
		// image expected for the state read back.
		assertTrue(waitFor(() -> shadowOf(prompt.getDrawable()).getCreatedFromResId() == R.drawable.kaiguan2));
	}

	@Test
	public void powerOffTimerTakesPresetsAndOneTo180Minutes() {
		Context c = begin();
		BambooSourceActivity a = settings(c);
		top(a).getView().findViewById(R.id.closePower).performClick();
		PowerCountDownFragment f = (PowerCountDownFragment) top(a);
		f.getView().findViewById(R.id.count_control).performClick();
		ListView times = f.getView().findViewById(R.id.count_time);
		// Five entries: position 2 is used as a preset and position 4 as the custom choice that
		// opens the wheel.
		assertEquals(5, times.getAdapter().getCount());
		times.performItemClick(null, 2, 2);
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		// Position 2 sends a Time of 1800 seconds, that is thirty minutes.
		assertTrue(waitFor(() -> d.settings.containsKey("DeviceOff") && d.settings.get("DeviceOff").getIntValue("Time") == 1800));
		times.performItemClick(null, 4, 4);
		View popup = (View) getField(f, "customView");
		WheelView wheel = popup.findViewById(R.id.min_wv);
		// Wheel item 179 must give 180 * 60 = 10800 seconds; item i maps to i + 1 minutes, as item
		// 0 giving 60 below confirms.
		wheel.setCurrentItem(179);
		popup.findViewById(R.id.closeTime).performClick();
		assertTrue(waitFor(() -> d.settings.get("DeviceOff").getIntValue("Time") == 180 * 60));
		// The wheel is read again from customView before the second custom pick.
		wheel = ((View) getField(f, "customView")).findViewById(R.id.min_wv);
		times.performItemClick(null, 4, 4);
		wheel.setCurrentItem(0);
		popup.findViewById(R.id.closeTime).performClick();
		assertTrue(waitFor(() -> d.settings.get("DeviceOff").getIntValue("Time") == 60));
		JSONObject off = d.settings.get("DeviceOff");
		assertEquals(Boolean.TRUE, off.getBoolean("Payload"));
	}

	/** The user sets the 10-minute power-off timer, lets it run out, taps the switch again and sees the presets; nothing is switched off. */
	@Test
	public void switchShowsThePresetsAgainAfterTheTimerRanOut() {
		Context c = begin();
		BambooSourceActivity a = settings(c);
		top(a).getView().findViewById(R.id.closePower).performClick();
		PowerCountDownFragment f = (PowerCountDownFragment) top(a);
		View control = f.getView().findViewById(R.id.count_control);
		control.performClick();
		ListView times = f.getView().findViewById(R.id.count_time);
		// Position 1 is the ten-minute preset this test relies on.
		times.performItemClick(null, 1, 1);
		TextView info = f.getView().findViewById(R.id.countInfo);
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		assertTrue(waitFor(() -> d.settings.containsKey("DeviceOff") && info.getText().length() > 0));
		// 601 * 1000 is one second more than the 600 seconds of that preset, so the timer has run
		// out before the next tap.
		later(601 * 1000);
		control.performClick();
		settle(500);
		// The presets are visible again and the last command's Payload is still true, so the tap
		// after expiry only reopened the list.
		assertEquals(View.VISIBLE, times.getVisibility());
		assertEquals(Boolean.TRUE, d.settings.get("DeviceOff").getBoolean("Payload"));
	}

	@Test
	public void tfCardCapacityIsShownAndTheCardFormatted() {
		Context c = begin();
		BambooSourceActivity a = settings(c);
		top(a).getView().findViewById(R.id.u_status).performClick();
		TextView total = top(a).getView().findViewById(R.id.TotalCapacity);
		// The default total the device reports begins with 8; waiting for it also shows the
		// storage page has loaded.
		assertTrue(waitFor(() -> total.getText().toString().startsWith("8")));
		top(a).getView().findViewById(R.id.clearup).performClick();
		((View) getField(cc.miterio.bywioi.util.PromptPopUtil.getInstance(), "view")).findViewById(R.id.prompt_confim).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.received("jn").stream().anyMatch(b -> new String(b, 22, b.length - 22).contains("ReqFormatDisk"))));
	}

	/** A 4 TB USB disk: its size in kilobytes is past the int range, and it is shown in gigabytes. */
	@Test
	public void diskOfFourTerabytesIsShownInGigabytes() {
		Context c = begin();
		BambooSourceActivity a = settings(c);
		top(a).getView().findViewById(R.id.u_status).performClick();
		TextView total = top(a).getView().findViewById(R.id.TotalCapacity);
		assertTrue(waitFor(() -> total.getText().toString().startsWith("8")));
		byte[] json = "{\"ResCloudDiskStatus\":{\"Status\":\"Success\",\"IsEnable\":\"Enable\",\"TotalCapacity\":\"3907018584\",\"UsableCapacity\":\"3221225472\"}}"
				.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		// Built by hand: bytes 4 and 5 carry jn as in the device's frames, byte 22 stays 0, and
		// the JSON starts at 23, so the array is 23 bytes longer than the JSON.
		byte[] reply = new byte[23 + json.length];// status 0 at byte 22, then the JSON
		reply[4] = 'j';
		reply[5] = 'n';
		System.arraycopy(json, 0, reply, 23, json.length);
		// The reply goes straight to UStatusFragment as broadcast 1016, without passing through
		// the device, and idle runs the queued work so the labels update.
		cc.miterio.bywioi.util.BroadcastUtil.sendBroadcast(c, 1016, "UStatusFragment", reply);
		idle();
		// 3907018584 kilobytes is past Integer.MAX_VALUE, 2147483647; divided by 1024 * 1024 it
		// gives 3726.02, and 3221225472 / 1048576 gives exactly 3072.00.
		assertEquals("3726.02G", total.getText().toString());
		assertEquals("3072.00G", ((TextView) top(a).getView().findViewById(R.id.UsableCapacity)).getText().toString());
	}

	@Test
	public void hotspotPasswordNeedsEightCharacters() throws Exception {
		Context c = begin();
		BambooSourceActivity a = settings(c);
		top(a).getView().findViewById(R.id.wifi_function).performClick();
		top(a).getView().findViewById(R.id.editpass).performClick();
		View v = top(a).getView();
		((EditText) v.findViewById(R.id.password)).setText("short");
		((EditText) v.findViewById(R.id.passwordagain)).setText("short");
		v.findViewById(R.id.right).performClick();
		// short has five characters, so nothing at all may be sent; the eight-character abcdefgh
		// below passes.
		assertTrue(GatewayStandIn.received("md").isEmpty());
		((EditText) v.findViewById(R.id.password)).setText("abcdefgh");
		((EditText) v.findViewById(R.id.passwordagain)).setText("abcdefgh");
		v.findViewById(R.id.right).performClick();
		byte[] md = GatewayStandIn.await("md", BAM, 5000);
		assertNotNull(md);
		assertTrue(new String(md, java.nio.charset.StandardCharsets.UTF_8).contains("abcdefgh"));
	}

	@Test
	public void factoryResetIsSentAndDeleteForgetsTheDevice() throws Exception {
		Context c = begin();
		BambooSourceActivity a = settings(c);
		top(a).getView().findViewById(R.id.recover).performClick();
		((View) getField(cc.miterio.bywioi.util.PromptPopUtil.getInstance(), "view")).findViewById(R.id.prompt_confim).performClick();
		// Factory reset shows as an rs frame for BAM arriving.
		assertNotNull(GatewayStandIn.await("rs", BAM, 5000));
		top(a).getView().findViewById(R.id.deleteDevice).performClick();
		((View) getField(cc.miterio.bywioi.util.PromptPopUtil.getInstance(), "view")).findViewById(R.id.prompt_confim).performClick();
		// Delete closes the screen and removes BAM's row for USER from the local database.
		assertTrue(a.isFinishing());
		assertEquals(null, new cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao(c).queryOutletByUid(BAM, USER));
	}

	@Test
	public void deviceJoinsANetworkItSees() {
		Context c = begin();
		tenNetworks("SBX");// a 258-byte list: one request, no toast
		BambooSourceActivity a = settings(c);
		top(a).getView().findViewById(R.id.networkstatus).performClick();
		ListView nets = top(a).getView().findViewById(R.id.wifi_list);
		assertTrue(waitFor(() -> nets.getAdapter() != null && nets.getAdapter().getCount() == 10));
		settle(500);
		// The extra 500 lets any second list request or toast show up before both are counted.
		assertEquals(1, listRequests());
		assertEquals(null, toast());
		// Whichever of the first two rows holds Neighbour is clicked.
		int other = "Neighbour".equals(nets.getAdapter().getItem(0)) ? 0 : 1;
		nets.performItemClick(null, other, other);
		assertTrue(top(a) instanceof AddWifiFragment);
		((EditText) top(a).getView().findViewById(R.id.wifipassword)).setText("next-door-1");
		top(a).getView().findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> "Neighbour".equals(GatewayStandIn.device(BAM).ssid)));
	}

	/** The network page paused and resumed (screen off and on) with the list shown: the emptied list is laid out again without a crash. */
	@Test
	public void networkPageSurvivesAPause() {
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		// Built here instead of through home, so the controller is kept for pause and resume.
		org.robolectric.android.controller.ActivityController<BambooSourceActivity> screen = org.robolectric.Robolectric
				.buildActivity(BambooSourceActivity.class, new android.content.Intent(c, BambooSourceActivity.class).putExtra("wifiDevice", bam)).setup();
		settle(500);
		BambooSourceActivity a = screen.get();
		a.findViewById(R.id.right).performClick();
		top(a).getView().findViewById(R.id.networkstatus).performClick();
		ListView nets = top(a).getView().findViewById(R.id.wifi_list);
		assertTrue(waitFor(() -> nets.getAdapter() != null && nets.getAdapter().getCount() == 2));
		// Pausing and resuming the activity is what turning the screen off and on does to it.
		screen.pause().resume();
		settle(300);
		assertTrue(nets.isShown());
	}
}
