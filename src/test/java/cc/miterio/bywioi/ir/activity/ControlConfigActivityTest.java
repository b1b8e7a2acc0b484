/*
 * Checks model matching in ControlConfigActivity, which starts from the remote put in
 * MicroSmartApplication.remoteControl. The screen sends the current model's test code through the
 * box and shows its place as "n/total"; each key sends its own code, and next and previous step
 * between models. Confirm saves the remote with the chosen model's full code set and template id.
 * A brand without test codes shows "0/0", saves with an empty template and sends nothing.
 */
package cc.miterio.bywioi.ir.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.lastSent;
import static cc.miterio.bywioi.ir.IrTestSupport.text;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** Model matching: each step sends the current model's test code; confirm keeps that model. */
@RunWith(RobolectricTestRunner.class)
public class ControlConfigActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * The remote is only set on the application, never written to UserDatabase here, so a row
	 * found later by its uuid must have been saved by the confirm button.
	 */
	private ControlConfigActivity start(String type, String brandId, String brandName) {
		DBUserRemoteControl r = new DBUserRemoteControl(0, brandName, UUID.randomUUID().toString(), type, IRT,
				brandId, brandName, null, null, USER, "0");
		MicroSmartApplication.getInstance().remoteControl = r;
		return Robolectric.buildActivity(ControlConfigActivity.class).setup().get();
	}

	@Test
	public void airConditionerModelsAreSteppedByTheirPowerCodeAndKeysSendTheirOwnCodes() {
		Context c = begin();
		store(c, IRT);
		ControlConfigActivity a = start("02", "201", "Gree");
		// The first model's code goes out as soon as the screen opens, without any click.
		assertTrue(waitFor(() -> lastSent("B2010100272226")));
		assertEquals("1/2", text(a, R.id.congfigIRSum));
		a.findViewById(R.id.auto_config_civ).performClick();
		assertTrue(waitFor(() -> lastSent("B2010100252226")));
		a.findViewById(R.id.stop_config_civ).performClick();
		assertTrue(waitFor(() -> lastSent("B2010100222226")));
		a.findViewById(R.id.next_config_civ).performClick();
		// Next moves to model 2 and sends its code; last then returns to model 1 and sends model
		// 1's code again.
		assertTrue(waitFor(() -> lastSent("B2010200272226")));
		assertEquals("2/2", text(a, R.id.congfigIRSum));
		a.findViewById(R.id.last_config_civ).performClick();
		assertTrue(waitFor(() -> lastSent("B2010100272226")));
		assertEquals("1/2", text(a, R.id.congfigIRSum));

		// Builds the home screen first so the confirm step has a screen to return to.
		IrTestSupport.home();
		a.findViewById(R.id.addControlConfirmBtn).performClick();
		// The remote is read back from the application after confirm, because its id is the key
		// its code rows are stored under.
		DBUserRemoteControl made = MicroSmartApplication.getInstance().remoteControl;
		UserDatabase db = new UserDatabase(c);
		// every mode, wind, direction and temperature of model 20101
		assertTrue(waitFor(() -> db.queryAllInfraRedByControlId(made.id + "", USER).size() == 630));
		assertEquals("20101", db.queryDBUserRemoteControlByUUID(made.uuid, USER).t_id);
	}

	@Test
	public void aBrandWithoutTestCodesOffersToSaveWithoutTemplate() {
		Context c = begin();
		store(c, IRT);
		ControlConfigActivity a = start("01", "", "Other");
		assertTrue(waitFor(() -> "0/0".equals(text(a, R.id.congfigIRSum))));
		IrTestSupport.home();
		a.findViewById(R.id.addControlConfirmBtn).performClick();
		DBUserRemoteControl made = MicroSmartApplication.getInstance().remoteControl;
		DBUserRemoteControl saved = new UserDatabase(c).queryDBUserRemoteControlByUUID(made.uuid, USER);
		assertEquals("", saved.t_id);
		// An empty sent() shows that no "ic" frame went out for a brand with no test codes.
		assertTrue(IrTestSupport.sent().isEmpty());
	}
}
