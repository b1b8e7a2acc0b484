/*
 * Checks the TV shortcut screen against a stored IR box and a TV remote with four learnt keys: the
 * rows it lists, the IR codes a row's switch and a pad key send, and a shortcut replaced through
 * the picker. The picker runs as its own activity, and the shortcut screen is paused and resumed
 * to show the change. sent() lists every code in order, so each wait counts all sends before it.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.sent;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** TV shortcut screen: six channels with what is on, their channel digits, a key, and the shortcut picker. */
@RunWith(RobolectricTestRunner.class)
public class TVShortcutActivityTest {

	/**
	 * Kept in a field so tearDown can destroy the activity even when an assertion fails midway; it
	 * stays null if setup never ran.
	 */
	private ActivityController<TVShortcutActivity> ctl;

	@After
	public void tearDown() {
		if (ctl != null) {
			ctl.destroy();
		}
		end();
	}

	/**
	 * Asks the adapter for a fresh row view on each call, so assertions see the adapter's current
	 * data rather than a view drawn earlier.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void shortcutsShowWhatIsOnAndSwitchChannels() {
		Context c = begin();
		store(c, IRT);
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310100", "ABCDEF00", "310101", "ABCDEF01", "310107", "ABCDEF07",
				"310113", "ABCDEF13");
		UserDatabase db = new UserDatabase(c);
		// Channel record for this remote with number 17 and name 湖南卫视; the picker later offers it
		// as its only choice.
		db.saveOrUpdateDBIrChannelNo(new DBIrChannelNo(tv.id + "", "7", "17", "湖南卫视", "", 1, "0", "0", 1, USER));
		ctl = Robolectric.buildActivity(TVShortcutActivity.class,
				new Intent(c, TVShortcutActivity.class)).setup();
		ListView lv = ctl.get().findViewById(R.id.tv_swipe_lv);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6
				&& text(row(lv, 0), R.id.item_channel_program).length() > 0));
		assertEquals("CCTV-1综合频道", text(row(lv, 0), R.id.item_channel_name));

		// its number (still 0) through the IR box, then a key of the pad
		row(lv, 0).findViewById(R.id.item_channel_switch).performClick();
		// Number 0 is a single digit, so exactly one code goes out: the one stored under key
		// 310100.
		assertTrue(waitFor(() -> sent().size() == 1 && sent().get(0).contains("ABCDEF00")));
		ctl.get().findViewById(R.id.tvortvbox_vol_up).performClick();
		assertTrue(waitFor(() -> sent().size() == 2 && sent().get(1).contains("ABCDEF13")));

		// the picker puts 湖南卫视 (17) on the first shortcut
		SelectTVShortCutItemActivity pick = Robolectric.buildActivity(SelectTVShortCutItemActivity.class,
				new Intent(c, SelectTVShortCutItemActivity.class).putExtra("changeChannelNo", (DBIrChannelNo) lv.getAdapter().getItem(0)))
				.setup().get();
		ListView pl = pick.findViewById(R.id.select_shortcut_lv);
		assertEquals(1, pl.getAdapter().getCount());
		shadowOf(pl).performItemClick(0);
		assertTrue(pick.isFinishing());
		// The test relies on resuming to reload the shortcuts, which picks up the change the
		// picker made.
		ctl.pause().resume();
		assertTrue(waitFor(() -> "湖南卫视".equals(text(row(lv, 0), R.id.item_channel_name))
				&& text(row(lv, 0), R.id.item_channel_program).length() > 0));
		// The number is shown padded to three digits, so 17 reads 017.
		assertEquals("017", text(row(lv, 0), R.id.item_channel_number));
		// its two digits, one after the other
		row(lv, 0).findViewById(R.id.item_channel_switch).performClick();
		// 17 goes out as two codes, 1 then 7, the ones stored under 310101 and 310107, which makes
		// four sends in all.
		assertTrue(waitFor(() -> sent().size() == 4));
		assertTrue(sent().get(2).contains("ABCDEF01") && sent().get(3).contains("ABCDEF07"));
	}
}
