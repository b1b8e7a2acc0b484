package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ModifySocketActivityTest {

	@After
	public void tearDown() {
		end();
	}

	private static ModifySocketActivity open(Context c) {
		store(c, OLT);
		Intent i = new Intent(c, ModifySocketActivity.class).putExtra("device_ID", OLT);
		return Robolectric.buildActivity(ModifySocketActivity.class, i).setup().get();
	}

	private static void save(ModifySocketActivity a, String name) {
		((EditText) a.findViewById(R.id.deviceName_et)).setText(name);
		// the save button calls modifyOutlet (android:onClick)
		a.modifyOutlet(a.findViewById(R.id.deviceName_et));
	}

	/** Renaming writes the name to the outlet (table 4) and, on its answer, to the local list. */
	@Test
	public void renameOutlet() {
		Context c = begin();
		ModifySocketActivity a = open(c);
		save(a, "Desk lamp");
		assertTrue(waitFor(() -> "Desk lamp".equals(GatewayStandIn.device(OLT).name)));
		assertTrue(waitFor(() -> "Desk lamp".equals(new WifiDevicesDao(c).queryOutletByUid(OLT, USER).getName().trim())));
	}

	/** An empty or too long name only shows its message. */
	@Test
	public void badNamesShowTheirMessages() {
		Context c = begin();
		ModifySocketActivity a = open(c);
		save(a, "");
		assertEquals(c.getString(R.string.outletName_null), toast());
		save(a, "A name far too long");
		assertEquals(c.getString(R.string.outletNameLen_tooLong_error), toast());
		assertTrue(GatewayStandIn.received("tm").isEmpty());
	}

	/** The password row opens the password screen with this outlet. */
	@Test
	public void passwordRowOpensPasswordScreen() {
		Context c = begin();
		ModifySocketActivity a = open(c);
		a.modify_socketpwd_btn(null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ModifySocketPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(OLT, ((cc.miterio.bywioi.wifioutlet.bo.WifiDevices) next.getSerializableExtra("socket")).getUid());
	}

	/** The test button switches the outlet on; delete, once confirmed, removes it here and goes back home. */
	@Test
	public void testToggleAndDelete() {
		Context c = begin();
		ModifySocketActivity a = open(c);
		a.findViewById(R.id.test_socket).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.device(OLT).status == 1));
		a.findViewById(R.id.title_more).performClick();
		android.widget.PopupWindow pop = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.prompt_confim).performClick();
		assertEquals(null, new WifiDevicesDao(c).queryOutletByUid(OLT, USER));
		assertEquals(c.getString(R.string.deleteOutlet_success), toast());
		assertEquals(WioiBasedFragmentActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A newer firmware on the version server is marked; upgrading, once confirmed, has the outlet fetch it. */
	@Test
	public void firmwareUpgrade() throws Exception {
		Context c = begin();
		standin.HttpStandIn.start();
		ModifySocketActivity a = open(c);
		assertTrue(waitFor(() -> a.findViewById(R.id.newVersion).getVisibility() == android.view.View.VISIBLE));
		a.findViewById(R.id.newVersion).performClick();
		android.widget.PopupWindow pop = org.robolectric.Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.prompt_confim).performClick();
		assertTrue(waitFor(() -> "2.0.0.2".equals(GatewayStandIn.device(OLT).hardware)));
	}
}
