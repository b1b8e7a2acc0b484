package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.lastSent;
import static cc.miterio.bywioi.ir.IrTestSupport.next;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.activity.InfraredActivity;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GatewayStandIn;

/** TV and set-top box remotes: a key sends its stored code through the IR box; a long press learns the key. */
@RunWith(RobolectricTestRunner.class)
public class TVControlActivityTest {

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void keySendsItsCodeAndLongPressLearnsAKey() throws Exception {
		Context c = begin();
		store(c, IRT);
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310113", "A1010100310113");
		// the remote's keys, from the menu of the TV shortcut screen
		ActivityController<TVShortcutActivity> s = Robolectric.buildActivity(TVShortcutActivity.class).setup();
		s.get().findViewById(R.id.title_more).performClick();
		IrTestSupport.popup(R.id.control).performClick();
		TVControlActivity a = Robolectric.buildActivity(TVControlActivity.class, next(s.get())).setup().get();
		s.destroy();
		a.findViewById(R.id.tv_volume_up).performClick();
		assertTrue(waitFor(() -> lastSent("A1010100310113")));

		// volume down has no code yet: a long press opens the learning screen for it
		a.findViewById(R.id.tv_volume_down).performLongClick();
		Intent learn = next(a);
		assertEquals(InfraredActivity.class.getName(), learn.getComponent().getClassName());
		ActivityController<InfraredActivity> l = Robolectric.buildActivity(InfraredActivity.class, learn).setup();
		// learning mode for 20 s
		byte[] ls = GatewayStandIn.await("ls", IRT, 5000);
		assertNotNull(ls);
		assertEquals(20, ls[ls.length - 1]);
		UserDatabase db = new UserDatabase(c);
		assertTrue(waitFor(() -> db.queryInfraRed(tv.id + "", "310114", USER) != null));
		DBIrCode learnt = db.queryInfraRed(tv.id + "", "310114", USER);
		assertEquals(1, learnt.isDefine);
		assertTrue(l.get().isFinishing());
		l.pause().stop().destroy();// the learning screen closes
		// mute learns a code of its own; each key then sends the code it learnt
		String mute = a.findViewById(R.id.tv_mute_ll).getTag().toString();
		a.findViewById(R.id.tv_mute_ll).performLongClick();
		Robolectric.buildActivity(InfraredActivity.class, next(a)).setup();
		assertTrue(waitFor(() -> db.queryInfraRed(tv.id + "", mute, USER) != null));
		String muteCode = db.queryInfraRed(tv.id + "", mute, USER).ir_value;
		assertNotEquals(learnt.ir_value, muteCode);
		a.findViewById(R.id.tv_volume_down).performClick();
		assertTrue(waitFor(() -> lastSent(learnt.ir_value)));
		a.findViewById(R.id.tv_mute_ll).performClick();
		assertTrue(waitFor(() -> lastSent(muteCode)));

		// a set-top box remote sends its own codes the same way
		DBUserRemoteControl box = IrTestSupport.remote(c, "03", "310215", "C3010100310215");
		TVBoxControlActivity b = Robolectric.buildActivity(TVBoxControlActivity.class,
				new Intent(c, TVBoxControlActivity.class).putExtra("device_ID", box.uuid)).setup().get();
		b.findViewById(R.id.tvbox_channel_up).performClick();
		assertTrue(waitFor(() -> lastSent("C3010100310215")));
	}
}
