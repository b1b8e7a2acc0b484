package cc.miterio.bywioi.ir.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Learning a key: the box reports the end of its learning time without a code. */
@RunWith(RobolectricTestRunner.class)
public class InfraredActivityTest {

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void learnTimeoutReportedByTheBoxClosesTheScreenWithoutACode() {
		Context c = begin();
		store(c, IRT);
		DBUserRemoteControl ac = IrTestSupport.remote(c, "02");
		// bound to a box that is not stored here, so only the box's answer below reaches the screen
		String box = "B00000000000000000000002";
		ac.e_id = box;
		InfraredActivity.studyType = 1;
		Intent i = new Intent(c, InfraredActivity.class).putExtra("content", "Cold 1")
				.putExtra("dbIrCode", new DBIrCode(USER, ac.id + "", "212226", "", 1));
		InfraredActivity a = Robolectric.buildActivity(InfraredActivity.class, i).setup().get();
		// the "ls" answer of the box with status 1: its learning time is over
		byte[] frame = new byte[23];
		frame[4] = 'l';
		frame[5] = 's';
		for (int k = 0; k < 12; k++) {
			frame[6 + k] = (byte) Integer.parseInt(box.substring(2 * k, 2 * k + 2), 16);
		}
		frame[22] = 1;
		LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent(Constant.ir_air_learnning_action).putExtra("flag", 1005)
				.putExtra("event", 0).putExtra("receData", frame));
		assertTrue(waitFor(() -> c.getString(R.string.learn_timeout).equals(toast())));
		assertTrue(a.isFinishing());
		assertNull(new UserDatabase(c).queryInfraRed(ac.id + "", "212226", USER));
	}
}
