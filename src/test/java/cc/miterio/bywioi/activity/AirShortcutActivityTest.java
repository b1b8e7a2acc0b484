/*
 * Each test stores the IRT device and registers a remote of type "02" holding the key and code
 * pairs it expects. It then clicks a button and polls lastSent with waitFor, because the code goes
 * out after the click has returned. The first test also follows the title menu to the full remote;
 * the second confirms the cold shortcut's temperature picker without touching it.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.lastSent;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.IrTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Air conditioner: the shortcuts off and cold preset 1 (18 degrees), and the full remote's power, send their codes. */
@RunWith(RobolectricTestRunner.class)
public class AirShortcutActivityTest {

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void shortcutsSendTheirCodesThroughTheBox() {
		Context c = begin();
		store(c, IRT);
		IrTestSupport.remote(c, "02", "262226", "B2010100262226", "212218", "B2010100212218", "272226", "B2010100272226");
		AirShortcutActivity a = Robolectric.buildActivity(AirShortcutActivity.class).setup().get();
		a.findViewById(R.id.air_shortcut_off).performClick();
		assertTrue(waitFor(() -> lastSent("B2010100262226")));
		a.findViewById(R.id.coldshort_1).performClick();
		assertTrue(waitFor(() -> lastSent("B2010100212218")));

		// the full remote, from the title's menu: power on
		a.findViewById(R.id.title_more).performClick();
		IrTestSupport.popup(R.id.control).performClick();
		// IrTestSupport.next(a) is the intent the menu entry started, so the full remote is built
		// with its extras.
		AirControlActivity full = Robolectric.buildActivity(AirControlActivity.class, IrTestSupport.next(a)).setup().get();
		full.findViewById(R.id.airPower_switch).performClick();
		assertTrue(waitFor(() -> lastSent("B2010100272226")));
	}

	/** The user opens cold shortcut 2's temperature picker and confirms 18 without scrolling: it shows 18 and sends cold 18. */
	@Test
	public void unscrolledTemperaturePickerSetsTheShown18() {
		Context c = begin();
		store(c, IRT);
		IrTestSupport.remote(c, "02", "212218", "B2010100212218", "212226", "B2010100212226");
		AirShortcutActivity a = Robolectric.buildActivity(AirShortcutActivity.class).setup().get();
		a.findViewById(R.id.coldshort_2).performLongClick();
		a.findViewById(R.id.cold_short_temp_two).performClick();
		// The picker is confirmed untouched, so the value it shows at first is what the button
		// must show and send.
		IrTestSupport.popup(R.id.setBirthdayConfirm).performClick();
		assertEquals("18", IrTestSupport.text(a, R.id.coldshort2));
		a.findViewById(R.id.coldshort_2).performClick();
		assertTrue(waitFor(() -> lastSent("B2010100212218")));
	}
}
