/*
 * Tests the Bamboo's device page and its floating-window service under Robolectric. The first test
 * opens ModifyBambooActivity for BAM and waits for the new-version badge. It then confirms the
 * upgrade through the shared PromptPopUtil pop-up and renames the device. It checks both changes
 * on the GatewayStandIn device and in WifiDevicesDao. The second test starts TopWindowService and
 * counts the views the shadowed WindowManager holds across start commands and destruction.
 */
package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.bamboo.activity.ModifyBambooActivity;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The Bamboo's device page: rename, firmware check and upgrade. */
@RunWith(RobolectricTestRunner.class)
public class BamDeviceTest {

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void renameAndUpgradeToTheNewerFirmware() {
		Context c = begin();
		store(c, BAM);
		Intent i = new Intent(c, ModifyBambooActivity.class).putExtra("device_ID", BAM).putExtra("state", "0");
		ModifyBambooActivity a = Robolectric.buildActivity(ModifyBambooActivity.class, i).setup().get();
		View badge = a.findViewById(R.id.newVersion);
		// The upgrade button is pressed only once the badge is visible, which shows the firmware
		// check has answered with a newer version.
		assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		a.findViewById(R.id.bam_grade_btn).performClick();
		((View) getField(PromptPopUtil.getInstance(), "view")).findViewById(R.id.prompt_confim).performClick();
		assertTrue(waitFor(() -> "2.0.0.2".equals(d.hardware)));
		((EditText) a.findViewById(R.id.deviceName_et)).setText("Study");
		a.findViewById(R.id.bam_modify_name_btn).performClick();
		assertTrue(waitFor(() -> "Study".equals(d.name)));
		// The new name must reach both the device and the row stored locally for BAM and USER.
		assertTrue(waitFor(() -> "Study".equals(new WifiDevicesDao(c).queryOutletByUid(BAM, USER).getName())));
	}

	@Test
	public void answer200ShowsTheFloatingWarningOnce() {
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		android.view.WindowManager wm = (android.view.WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		// The service is created and started once, with start id 1 and no operation extra.
		org.robolectric.android.controller.ServiceController<cc.miterio.bywioi.bamboo.service.TopWindowService> s = Robolectric
				.buildService(cc.miterio.bywioi.bamboo.service.TopWindowService.class).create().startCommand(0, 1);
		assertTrue(views(wm).isEmpty());// started at log-in: nothing shown
		Intent op = new Intent(c, cc.miterio.bywioi.bamboo.service.TopWindowService.class).putExtra("operation", 100);
		// The same operation-100 intent is delivered twice, with start ids 2 and 3; the size check
		// below shows the second delivery does not add a second window.
		s.withIntent(op).startCommand(0, 2);
		s.withIntent(op).startCommand(0, 3);
		assertEquals(1, views(wm).size());
		assertEquals(c.getString(R.string.topwindow_warning), ((android.widget.Button) views(wm).get(0)).getText().toString());
		s.destroy();
		assertTrue(views(wm).isEmpty());
	}

	private static java.util.List<View> views(android.view.WindowManager wm) {
		// Robolectric's ShadowWindowManagerImpl keeps the views added through the window manager,
		// so this list is what the service has put on screen.
		return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
	}
}
