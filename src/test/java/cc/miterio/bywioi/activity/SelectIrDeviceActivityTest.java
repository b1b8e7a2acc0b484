/*
 * Walks one new TV remote through the whole set-up chain, building each screen from the intent the
 * previous one started, read with next(). The IR box stored with store(c, IRT) is the only entry
 * to pick. Brands come from the server, first as the full list and then as a search result. On the
 * matching screen the first of two models sends its test key through the box, and confirming saves
 * the remote and its model's codes in UserDatabase under USER.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.lastSent;
import static cc.miterio.bywioi.ir.IrTestSupport.next;
import static cc.miterio.bywioi.ir.IrTestSupport.text;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.activity.ControlConfigActivity;
import cc.miterio.bywioi.ir.activity.EditControlNameActivity;
import cc.miterio.bywioi.ir.activity.SelectBrandActivity;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** New remote: IR box, type, brand (list and search), name, model matching with the server's test codes, save. */
@RunWith(RobolectricTestRunner.class)
public class SelectIrDeviceActivityTest {

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void newTvRemoteIsMatchedAndSavedWithItsModelsCodes() {
		Context c = begin();
		store(c, IRT);
		SelectIrDeviceActivity pick = Robolectric.buildActivity(SelectIrDeviceActivity.class).setup().get();
		ListView boxes = pick.findViewById(R.id.select_ir_lv);
		// The box list is filled later, so its adapter may be null at first; exactly one box is
		// expected.
		assertTrue(waitFor(() -> boxes.getAdapter() != null && boxes.getAdapter().getCount() == 1));
		shadowOf(boxes).performItemClick(0);

		ControlAddActivity type = Robolectric.buildActivity(ControlAddActivity.class, next(pick)).setup().get();
		shadowOf((ListView) type.findViewById(R.id.add_control_lv)).performItemClick(0);// TV

		SelectBrandActivity brand = Robolectric.buildActivity(SelectBrandActivity.class, next(type)).setup().get();
		ListView brands = brand.findViewById(R.id.select_brand_listview);
		// the server's TV brands and "other"
		assertTrue(waitFor(() -> brands.getAdapter().getCount() == 3));
		// the search bar asks the server for the brands whose name holds the text
		brand.findViewById(R.id.title_more).performClick();
		((EditText) brand.findViewById(R.id.searchbar_autotxt)).setText("son");
		// Sends the search text "son" to the server, which answers with two entries, the first of
		// them Sony.
		brand.findViewById(R.id.brand_srarch_btn).performClick();
		assertTrue(waitFor(() -> brands.getAdapter().getCount() == 2));
		shadowOf(brands).performItemClick(0);

		EditControlNameActivity name = Robolectric.buildActivity(EditControlNameActivity.class, next(brand)).setup().get();
		// The name screen opens with the chosen brand's name filled in.
		assertEquals("Sony", text(name, R.id.editControlName));
		((EditText) name.findViewById(R.id.editControlName)).setText("Living room");
		name.findViewById(R.id.editControlName_next).performClick();

		ControlConfigActivity config = Robolectric.buildActivity(ControlConfigActivity.class, next(name)).setup().get();
		// model 1 of 2: its volume key is sent through the IR box
		assertTrue(waitFor(() -> lastSent("A1010100310113")));
		// The counter shows the current model and the number of models, here the first of two.
		assertEquals("1/2", text(config, R.id.congfigIRSum));
		IrTestSupport.home();
		config.findViewById(R.id.addControlConfirmBtn).performClick();

		// The remote just made is read from the application singleton, which holds the id and uuid
		// it was saved under.
		DBUserRemoteControl made = MicroSmartApplication.getInstance().remoteControl;
		UserDatabase db = new UserDatabase(c);
		// The id is passed as a string, and the 35 codes are awaited rather than counted at once.
		assertTrue(waitFor(() -> db.queryAllInfraRedByControlId(made.id + "", USER).size() == 35));
		DBUserRemoteControl saved = db.queryDBUserRemoteControlByUUID(made.uuid, USER);
		assertEquals("Living room", saved.name);
		assertEquals("10101", saved.t_id);
		assertEquals(IRT, saved.e_id);
		// Stored codes are looked up by control id and key, here the key "310105".
		assertEquals("A1010100310105", db.queryInfraRed(made.id + "", "310105", USER).ir_value);
	}
}
