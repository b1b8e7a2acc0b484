/*
 * Tests RuleActivity's two lists against the outlet served by GatewayStandIn. The timer test first
 * saves a timer through TimerActivity, so the grid shows what that screen stored. It then deletes
 * the timer by long press and checks the outlet messages, TimingDao and the toast. The countdown
 * test stores a countdown row and starts a countdown on the outlet by sending a "cd" command
 * through MinaService. It then pulls the list to refresh, so the rows show the time left from the
 * outlet's answer.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class RuleActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/** A timer saved on the Timer screen is listed; a long press shows its delete button, which deletes it on the outlet and here. */
	@Test
	public void listAndDeleteTimer() {
		Context c = begin();
		store(c, OLT);
		Timing tile = new Timing();
		tile.setUid(OLT);
		// The Timing passed in the "Timing" extra names only the outlet and the number -1;
		// everything else comes from what TimerActivity saves.
		tile.setTimmingNo(-1);
		TimerActivity timer = Robolectric.buildActivity(TimerActivity.class,
				new Intent(c, TimerActivity.class).putExtra("Timing", tile)).setup().get();
		timer.findViewById(R.id.SaveTimmingOrCountdown).performClick();
		// Saving finishes the Timer screen, so finishing marks the save as done.
		assertTrue(waitFor(() -> timer.isFinishing()));

		RuleActivity a = Robolectric.buildActivity(RuleActivity.class).setup().get();
		GridView timers = (GridView) a.findViewById(R.id.timing_lv);
		assertEquals(1, timers.getAdapter().getCount());
		View row = timers.getAdapter().getView(0, null, timers);
		// The long-click listener is called directly for row 0. The row is fetched again
		// afterwards because the adapter must draw it anew to show the delete button.
		timers.getOnItemLongClickListener().onItemLongClick(timers, row, 0, 0);
		row = timers.getAdapter().getView(0, null, timers);
		View delete = row.findViewById(R.id.delete_timer_iv);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertTrue(waitFor(() -> new TimingDao(c).queryAllTimmingByUid(USER, OLT).isEmpty()));
		// Counts the "tm" messages the outlet received over the save and the delete together.
		assertEquals(2, GatewayStandIn.received("tm").size());
		assertEquals(c.getString(R.string.deleteTimingSuccess), toast());
		// The list, not only the database, must drop the deleted timer.
		assertEquals(0, ((GridView) a.findViewById(R.id.timing_lv)).getAdapter().getCount());
	}

	/** Pulling the countdown list asks each outlet for its countdown and shows the time left and the action. */
	@Test
	public void pullRefreshShowsCountdownLeft() {
		Context c = begin();
		store(c, OLT);
		cc.miterio.bywioi.wifioutlet.bo.Countdown cd = new cc.miterio.bywioi.wifioutlet.bo.Countdown();
		cd.setUid(OLT);
		cd.setUsername(USER);
		cd.setCommand(255);
		new cc.miterio.bywioi.wifioutlet.dao.CountdownDao(c).insCountdown(cd);
		// Starts the countdown on the outlet itself, so the refresh below has time left to report.
		cc.miterio.bywioi.mina.MinaService.send(cc.miterio.bywioi.util.CmdUtil.getCoutdownCmd(OLT, 0, 1, 3600, 0, 0), GatewayStandIn.HOST);
		assertTrue(waitFor(() -> GatewayStandIn.received("cd").size() == 1));
		RuleActivity a = Robolectric.buildActivity(RuleActivity.class).setup().get();
		a.findViewById(R.id.countdown_rb).performClick();
		cc.miterio.bywioi.wifioutlet.view.XGridView list = (cc.miterio.bywioi.wifioutlet.view.XGridView) a.findViewById(R.id.countdown_lv);
		// Lets any refresh started when the list opened finish before the count is taken; its
		// result is not checked.
		waitFor(() -> !list.isPullRefreshing());
		int before = GatewayStandIn.received("cd").size();
		list.startRefresh();
		assertTrue(waitFor(() -> GatewayStandIn.received("cd").size() > before && !list.isPullRefreshing()));
		View row = list.getAdapter().getView(0, null, list);
		String left = ((android.widget.TextView) row.findViewById(R.id.time_tv)).getText().toString();
		// Hours must be 00 or 01 and the time must not be zero, so a running countdown shorter
		// than two hours is shown.
		assertTrue(left, left.matches("0[01]:[0-5][0-9]:[0-5][0-9]") && !"00:00:00".equals(left));
		// The row's action text must read the app's "on" string.
		assertEquals(c.getString(R.string.on), ((android.widget.TextView) row.findViewById(R.id.onOff_iv)).getText().toString());
	}
}
