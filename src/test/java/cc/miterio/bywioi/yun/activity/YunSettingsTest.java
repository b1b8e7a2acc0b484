package cc.miterio.bywioi.yun.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import standin.GatewayStandIn;

/** YunDuo settings against the device stand-in: name, passwords, hotspot, network, disk. */
@RunWith(RobolectricTestRunner.class)
public class YunSettingsTest {
	private Context c;
	private WifiDevices yun;

	/**
	 * Runs before every test, so each one starts with a fresh environment and the device already
	 * stored under YUN and USER.
	 */
	@Before
	public void setUp() {
		c = begin();
		yun = store(c, YUN);
	}

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Resolves a string resource so that toast and label checks compare with the app's own texts.
	 */
	private String text(int id) {
		return c.getString(id);
	}

	@Test
	public void renameChecksTheLengthAndStoresTheNewName() throws Exception {
		// The screen receives only the device ID and loads the record itself, so the name shown
		// comes from the stored device.
		Intent i = new Intent(c, ModifyYunDuoActivity.class).putExtra("device_ID", YUN);
		ModifyYunDuoActivity a = Robolectric.buildActivity(ModifyYunDuoActivity.class, i).setup().get();
		EditText name = a.findViewById(R.id.deviceName_et);
		assertEquals("RGB-1", name.getText().toString());
		// the page first syncs the device record (table 4); its answer refreshes the name field
		GatewayStandIn.await("rt", YUN, 5000);
		// The pause and the empty wait give the refreshed name time to land in the field, so the
		// refresh cannot overwrite the text typed below.
		Thread.sleep(300);
		waitFor(() -> true);
		// Seventeen characters are refused with the outletNameLen_tooLong toast.
		name.setText("ABCDEFGHIJKLMNOPQ");
		a.findViewById(R.id.yun_modify_name_btn).performClick();
		assertEquals(text(R.string.outletNameLen_tooLong), toast());
		name.setText("Bedroom");
		a.findViewById(R.id.yun_modify_name_btn).performClick();
		assertTrue(waitFor(a::isFinishing));
		assertEquals("Bedroom", GatewayStandIn.device(YUN).name);
		assertEquals("Bedroom", new WifiDevicesDao(c).queryOutletByUid(YUN, USER).getName());
	}

	@Test
	public void remotePasswordNeedsTwoEqualEntriesAndReachesTheDevice() {
		// This screen takes the device under the extra "socket".
		Intent i = new Intent(c, ModifyYunduoPwdActivity.class).putExtra("socket", yun);
		ModifyYunduoPwdActivity a = Robolectric.buildActivity(ModifyYunduoPwdActivity.class, i).setup().get();
		// each tab shows its own fields
		a.findViewById(R.id.remotepwd_rb).performClick();
		assertTrue(a.findViewById(R.id.remotePwd_et).isShown());
		assertFalse(a.findViewById(R.id.socket_oldpwd_et).isShown());
		a.findViewById(R.id.socketpwd_rb).performClick();
		assertTrue(a.findViewById(R.id.socket_oldpwd_et).isShown());
		assertFalse(a.findViewById(R.id.remotePwd_et).isShown());
		((EditText) a.findViewById(R.id.socket_oldpwd_et)).setText("123456");
		((EditText) a.findViewById(R.id.socket_newpwd_et)).setText("abc123");
		((EditText) a.findViewById(R.id.socket_confirmpwd_et)).setText("abc124");
		// The confirmation differs from the new password, so saving is refused with
		// secondPwdWrong.
		a.findViewById(R.id.socket_pwd_save).performClick();
		assertEquals(text(R.string.secondPwdWrong), toast());
		((EditText) a.findViewById(R.id.socket_confirmpwd_et)).setText("abc123");
		a.findViewById(R.id.socket_pwd_save).performClick();
		assertTrue(waitFor(() -> text(R.string.modifyRemotePwd_success).equals(toast())));
		assertEquals("abc123", GatewayStandIn.device(YUN).remotePwd);
		assertEquals("abc123", new WifiDevicesDao(c).queryOutletByUid(YUN, USER).getRemotePassword());
	}

	@Test
	public void repeaterSwitchesAndItsPasswordMustBeLongAndMatch() throws Exception {
		Intent i = new Intent(c, WifiFunctionActivity.class).putExtra("wifiDevice", yun);
		WifiFunctionActivity repeater = Robolectric.buildActivity(WifiFunctionActivity.class, i).setup().get();
		assertFalse(repeater.findViewById(R.id.outline).isShown());
		repeater.findViewById(R.id.wifi_control).performClick();
		byte[] on = GatewayStandIn.await("md", YUN, 5000);
		assertNotNull(on);
		// Byte 23 of the "md" frame sent by the switch must be 3.
		assertEquals(3, on[23]);
		GatewayStandIn.reset();
		repeater.findViewById(R.id.editpass).performClick();
		Intent next = shadowOf(repeater).getNextStartedActivity();
		EditWifiPassActivity a = Robolectric.buildActivity(EditWifiPassActivity.class, next).setup().get();
		assertFalse(a.findViewById(R.id.outline).isShown());
		EditText p1 = a.findViewById(R.id.password), p2 = a.findViewById(R.id.passwordagain);
		p1.setText("abc");
		p2.setText("abc");
		a.findViewById(R.id.right).performClick();
		// Three characters are refused as too short. Eight matching characters pass the length
		// check.
		assertEquals(text(R.string.passlength_long), toast());
		p1.setText("abcdefgh");
		p2.setText("abcdefgX");
		a.findViewById(R.id.right).performClick();
		assertEquals(text(R.string.pass_alike), toast());
		p2.setText("abcdefgh");
		a.findViewById(R.id.right).performClick();
		byte[] md = GatewayStandIn.await("md", YUN, 5000);
		assertNotNull(md);
		// Byte 22 marks the password frame with 0x07, and the password itself travels in the frame
		// as readable text.
		assertEquals(0x07, md[22]);
		assertTrue(new String(md, StandardCharsets.UTF_8).contains("abcdefgh"));
		assertTrue(waitFor(a::isFinishing));
	}

	/** The device answers the new repeater password with off line (8): the screen closes, so the failure is toasted. */
	@Test
	public void repeaterPasswordAnsweredOffLineIsToasted() throws Exception {
		Intent i = new Intent(c, WifiFunctionActivity.class).putExtra("wifiDevice", yun);
		WifiFunctionActivity repeater = Robolectric.buildActivity(WifiFunctionActivity.class, i).setup().get();
		repeater.findViewById(R.id.editpass).performClick();
		Intent next = shadowOf(repeater).getNextStartedActivity();
		EditWifiPassActivity a = Robolectric.buildActivity(EditWifiPassActivity.class, next).setup().get();
		((EditText) a.findViewById(R.id.password)).setText("abcdefgh");
		((EditText) a.findViewById(R.id.passwordagain)).setText("abcdefgh");
		GatewayStandIn.device(YUN).online = false;
		a.findViewById(R.id.right).performClick();
		assertNotNull(GatewayStandIn.await("md", YUN, 5000));
		// The reply byte 8 must both close the screen and raise the outline toast.
		GatewayStandIn.pushFrame("md", YUN, new byte[] { 8 });
		assertTrue(waitFor(a::isFinishing));
		assertEquals(text(R.string.outline), toast());
	}

	@Test
	public void networkStatusListsWhatTheDeviceSeesAndOpensTheJoinScreen() throws Exception {
		// Ten networks fit one 258-byte list, so the screen needs only one list request and shows
		// no toast.
		tenNetworks("RGB");// a 258-byte list: one request, no toast
		Intent i = new Intent(c, NetworkStatusActivity.class).putExtra("wifiDevice", yun);
		NetworkStatusActivity a = Robolectric.buildActivity(NetworkStatusActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.wifi_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 10));
		// The extra half second lets any further list request arrive before the count is checked.
		settle(500);
		assertEquals(1, listRequests());
		assertEquals(null, toast());
		assertEquals("Neighbour", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		// Tapping a network starts the join screen, which is built from the recorded intent.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddWifiActivity.class.getName(), next.getComponent().getClassName());
		AddWifiActivity add = Robolectric.buildActivity(AddWifiActivity.class, next).setup().get();
		((EditText) add.findViewById(R.id.wifipassword)).setText("secret123");
		add.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> "Neighbour".equals(GatewayStandIn.device(YUN).ssid)));
	}

	@Test
	public void basicSettingsSwitchPromptToneAndDiskStatus() throws Exception {
		Intent i = new Intent(c, YunDuoSetActivity.class).putExtra("wifiDevice", yun);
		YunDuoSetActivity a = Robolectric.buildActivity(YunDuoSetActivity.class, i).setup().get();
		a.findViewById(R.id.prompt_control).performClick();
		byte[] md = GatewayStandIn.await("md", YUN, 5000);
		assertNotNull(md);
		// The prompt-tone switch sends an "md" frame with 0x06 at byte 22 and 1 at byte 23.
		assertEquals(0x06, md[22]);
		assertEquals(1, md[23]);
		assertTrue(waitFor(() -> text(R.string.successful).equals(toast())));
		a.findViewById(R.id.u_status).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		UStatusActivity u = Robolectric.buildActivity(UStatusActivity.class, next).setup().get();
		TextView enabled = u.findViewById(R.id.IsEnable);
		// The disk status label fills in after the device answers, so the test waits for
		// "available".
		assertTrue(waitFor(() -> text(R.string.available).equals(enabled.getText().toString())));
	}

	/** Presses the confirm button of the prompt that PromptPopUtil shows. */
	private static void confirmPrompt() throws Exception {
		// The prompt window is a private field of the singleton, reached by reflection. A prompt
		// must already be showing, because a null field would fail on getContentView.
		java.lang.reflect.Field f = PromptPopUtil.class.getDeclaredField("popupWindow");
		f.setAccessible(true);
		((PopupWindow) f.get(PromptPopUtil.getInstance())).getContentView().findViewById(R.id.prompt_confim).performClick();
	}

	@Test
	public void factoryResetAndDeleteAreConfirmedFirst() throws Exception {
		Intent i = new Intent(c, YunDuoSetActivity.class).putExtra("wifiDevice", yun);
		YunDuoSetActivity set = Robolectric.buildActivity(YunDuoSetActivity.class, i).setup().get();
		// Factory reset sends its "rs" frame only after the prompt is confirmed.
		set.findViewById(R.id.recover).performClick();
		confirmPrompt();
		assertNotNull(GatewayStandIn.await("rs", YUN, 5000));
		ModifyYunDuoActivity a = Robolectric.buildActivity(ModifyYunDuoActivity.class,
				new Intent(c, ModifyYunDuoActivity.class).putExtra("device_ID", YUN)).setup().get();
		// The delete button also asks first. Once confirmed, the screen finishes at once and the
		// local record is gone, so the query returns null.
		a.findViewById(R.id.title_more).performClick();
		confirmPrompt();
		assertTrue(a.isFinishing());
		assertEquals(null, new WifiDevicesDao(c).queryOutletByUid(YUN, USER));
	}

	@Test
	public void newFirmwareIsShownAndTheUpgradeReachesTheDevice() throws Exception {
		standin.HttpStandIn.start();
		ModifyYunDuoActivity a = Robolectric.buildActivity(ModifyYunDuoActivity.class,
				new Intent(c, ModifyYunDuoActivity.class).putExtra("device_ID", YUN)).setup().get();
		assertTrue(waitFor(() -> a.findViewById(R.id.newVersion).getVisibility() == android.view.View.VISIBLE));
		// The upgrade sends its "us" frame only after the prompt is confirmed, and then the
		// success toast shows.
		a.findViewById(R.id.yun_grade_btn).performClick();
		confirmPrompt();
		assertNotNull(GatewayStandIn.await("us", YUN, 5000));
		assertTrue(waitFor(() -> text(R.string.yunduoUpdateSuccess).equals(toast())));
	}
}
