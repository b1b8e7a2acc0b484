/*
 * One Robolectric test walks the custom remote flow from start to end. It picks the remote type,
 * names the remote and checks that it was saved, adds a button, and learns the button's code
 * through InfraredActivity. It then saves the button, reopens the remote and checks that pressing
 * the button sends the learned code. Each screen is built from the intent the previous one
 * started, fetched with next(...). The learning result is handed back by hand with receiveResult.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.lastSent;
import static cc.miterio.bywioi.ir.IrTestSupport.next;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.activity.CustomControlAddItemActivity;
import cc.miterio.bywioi.ir.activity.EditControlNameActivity;
import cc.miterio.bywioi.ir.activity.InfraredActivity;
import cc.miterio.bywioi.ir.bo.DBCustomContrl;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

/** Custom remote: saved once named; add a button, learn its code, then the button sends it. */
@RunWith(RobolectricTestRunner.class)
public class CustomControlActivityTest {

	@After
	public void tearDown() {
		// Pairs with the begin() call at the start of the test.
		end();
	}

	@Test
	public void addedButtonLearnsItsCodeAndSendsIt() {
		Context c = begin();
		store(c, IRT);
		// a custom remote, as the IR box list hands it on, is saved as soon as it is named
		MicroSmartApplication app = MicroSmartApplication.getInstance();
		// The naming screen works on app.remoteControl; its random uuid is the key used below to
		// find the saved row for owner USER.
		app.remoteControl = new DBUserRemoteControl(0, null, UUID.randomUUID().toString(), null, IRT, null, null,
				null, null, USER, "0");
		ControlAddActivity type = Robolectric.buildActivity(ControlAddActivity.class).setup().get();
		// Position 3 is the entry this test picks as the custom remote type.
		shadowOf((ListView) type.findViewById(R.id.add_control_lv)).performItemClick(3);
		EditControlNameActivity name = Robolectric.buildActivity(EditControlNameActivity.class, next(type)).setup().get();
		((EditText) name.findViewById(R.id.editControlName)).setText("Fan remote");
		IrTestSupport.home();
		name.findViewById(R.id.editControlName_next).performClick();
		// Reading the row back by uuid proves that the naming step alone saved the remote.
		DBUserRemoteControl custom = new UserDatabase(c).queryDBUserRemoteControlByUUID(app.remoteControl.uuid, USER);
		assertEquals("Fan remote", custom.name);
		// The app's current remote must be the row just saved, or CustomControlActivity would open
		// a different one.
		assertEquals(custom.id, app.getNowUsercontrol().id);
		CustomControlActivity a = Robolectric.buildActivity(CustomControlActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.customControl_btn_gv);
		// With no buttons yet, the grid holds just one cell, the new-button cell.
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		shadowOf(grid).performItemClick(0);// the "new button" cell

		CustomControlAddItemActivity add = Robolectric.buildActivity(CustomControlAddItemActivity.class, next(a)).setup().get();
		((EditText) add.findViewById(R.id.customControlInputName_et)).setText("Fan");
		add.findViewById(R.id.customControlInputName_study).performClick();
		Intent study = next(add);
		InfraredActivity learn = Robolectric.buildActivity(InfraredActivity.class, study).setup().get();
		assertTrue(waitFor(() -> learn.isFinishing()));
		// InfraredActivity's result intent is delivered to the add screen as if returning from it,
		// with request code 100.
		shadowOf(add).receiveResult(study, 100, shadowOf(learn).getResultIntent());
		add.findViewById(R.id.customControlInputName_save).performClick();

		// The id is turned into a String, the type this query takes.
		List<DBCustomContrl> buttons = new UserDatabase(c).queryAllIrDefinedByControl(custom.id + "", USER);
		assertEquals(1, buttons.size());
		assertEquals("Fan", buttons.get(0).getName());
		String code = buttons.get(0).getRemote();
		// Any non-empty learned code passes; its exact contents are not checked.
		assertTrue(code.length() > 0);

		CustomControlActivity again = Robolectric.buildActivity(CustomControlActivity.class).setup().get();
		GridView grid2 = again.findViewById(R.id.customControl_btn_gv);
		// Two cells are now the learned button and the new-button cell, and item 0 is the learned
		// button.
		assertTrue(waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 2));
		shadowOf(grid2).performItemClick(0);
		assertTrue(waitFor(() -> lastSent(code)));
	}
}
