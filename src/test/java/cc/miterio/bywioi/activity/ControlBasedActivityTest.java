/*
 * Tests of ControlBasedActivity, opened with a "value" extra (1 or 3 here). Each test seeds the
 * databases before the activity is built: the channel and genre tables through
 * TvChannelDao.initTvChannel, a type "01" remote whose key codes are known, and kept channels and
 * reminders through UserDatabase. Then it clicks tabs or rows, waits with waitFor for row counts,
 * and checks sent() for the codes that went out. Each test destroys its controller before
 * tearDown's end() runs.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.sent;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.bo.DBChannelType;
import cc.miterio.bywioi.ir.bo.DBDeviceType;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.bo.DBVideoType;
import cc.miterio.bywioi.ir.bo.ProgramTiming;
import cc.miterio.bywioi.ir.dao.TvChannelDao;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The guide host: what is on by genre, channels by category, favourites and the programme manager. */
@RunWith(RobolectricTestRunner.class)
public class ControlBasedActivityTest {

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void guideTabs() {
		Context c = begin();
		store(c, IRT);
		// the lookup tables the app seeds on its first start
		new TvChannelDao(c).initTvChannel(Arrays.asList(new DBChannelType(112, "排行"), new DBChannelType(1, "央视"),
				new DBChannelType(2, "卫视")), Arrays.asList(new DBVideoType(112, "排行"), new DBVideoType(7, "新闻")),
				Collections.<DBDeviceType> emptyList());
		// The remote has a single key code, ABCDEF05, so a click on the channel-5 poster is
		// recognised by that code appearing in sent().
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310105", "ABCDEF05");
		UserDatabase db = new UserDatabase(c);
		// kept channels CCTV-1, CCTV-5, 湖南卫视; favourites CCTV-5 and 湖南卫视
		db.saveOrUpdateDBIrChannelNo(new DBIrChannelNo(tv.id + "", "1", "1", "CCTV-1综合频道", "", 1, "0", "0", 1, USER));
		db.saveOrUpdateDBIrChannelNo(new DBIrChannelNo(tv.id + "", "5", "5", "CCTV-5体育频道", "", 2, "1", "0", 1, USER));
		db.saveOrUpdateDBIrChannelNo(new DBIrChannelNo(tv.id + "", "7", "17", "湖南卫视", "", 3, "1", "0", 1, USER));
		// This single reminder is the one row the programme manager must list at the end.
		db.saveClockHint(new ProgramTiming("黄金剧场", "7-20991231-1930", "2099-12-31 19:30", "湖南卫视", "", "7", tv.id + ""));

		ActivityController<ControlBasedActivity> ctl = Robolectric.buildActivity(ControlBasedActivity.class,
				new Intent(c, ControlBasedActivity.class).putExtra("value", 1)).setup();
		ControlBasedActivity a = ctl.get();
		// what is on now: the top list of the three channels; a poster keys in its channel
		assertTrue(waitFor(() -> count(a.findViewById(R.id.content_gridview_)) == 3));
		AbsListView grid = a.findViewById(R.id.content_gridview_);
		// The grid's order is not assumed. The loop walks adapter items until the one whose c1 is
		// "5", then clicks that position with a view the adapter makes for it.
		int five = 0;
		while (!"5".equals(((cc.miterio.bywioi.ir.bo.ContentJsonItem) grid.getAdapter().getItem(five)).c1)) {
			five++;
		}
		grid.performItemClick(grid.getAdapter().getView(five, null, grid), five, five);
		// sent() must hold exactly one code, ABCDEF05, from the one poster click.
		assertTrue(waitFor(() -> sent().size() == 1 && sent().get(0).contains("ABCDEF05")));

		// channels: all three, then the satellite category (湖南卫视)
		a.findViewById(R.id.channel_channel).performClick();
		assertTrue(waitFor(() -> a.findViewById(R.id.channel_gridview) != null && count(a.findViewById(R.id.channel_gridview)) == 3));
		a.findViewById(R.id.channel_startTV).performClick();
		// The category button narrows the same grid in place, from three rows to the one satellite
		// channel.
		assertTrue(waitFor(() -> count(a.findViewById(R.id.channel_gridview)) == 1));

		// favourites, then the programme manager with the reminder
		a.findViewById(R.id.channel_like).performClick();
		assertTrue(waitFor(() -> a.findViewById(R.id.like_lv) != null && count(a.findViewById(R.id.like_lv)) == 2));
		// removing one asks with two buttons, OK and Cancel
		AbsListView likes = a.findViewById(R.id.like_lv);
		// A fresh view for row 0 is made from the adapter and its delete button clicked. The
		// confirmation then appears as the application's latest popup window.
		likes.getAdapter().getView(0, null, likes).findViewById(R.id.delete_like).performClick();
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_center).getVisibility());
		dialog.findViewById(R.id.dialog_ok).performClick();
		// The removal shows at once after OK, without any waiting.
		assertEquals(1, count(likes));
		a.findViewById(R.id.channel_manager).performClick();
		assertTrue(waitFor(() -> a.findViewById(R.id.xListView) != null && count(a.findViewById(R.id.xListView)) == 1));
		// Still one code: none of the tab switches or the removal sent anything.
		assertEquals(1, sent().size());
		// Destroying the controller ends the activity's lifecycle before tearDown runs.
		ctl.destroy();
	}

	@Test
	public void longPressOnAPosterOnlyAsksAboutTheFavourite() {
		Context c = begin();
		store(c, IRT);
		new TvChannelDao(c).initTvChannel(Arrays.asList(new DBChannelType(112, "排行")),
				Arrays.asList(new DBVideoType(112, "排行")), Collections.<DBDeviceType> emptyList());
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310105", "ABCDEF05");
		new UserDatabase(c).saveOrUpdateDBIrChannelNo(new DBIrChannelNo(tv.id + "", "5", "5", "CCTV-5体育频道", "", 1, "0", "0", 1, USER));
		ActivityController<ControlBasedActivity> ctl = Robolectric.buildActivity(ControlBasedActivity.class,
				new Intent(c, ControlBasedActivity.class).putExtra("value", 1)).setup();
		ControlBasedActivity a = ctl.get();
		assertTrue(waitFor(() -> count(a.findViewById(R.id.content_gridview_)) == 1));
		AbsListView grid = a.findViewById(R.id.content_gridview_);
		// The first laid-out poster is pressed at its centre.
		View poster = grid.getChildAt(0);
		float x = poster.getLeft() + poster.getWidth() / 2f, y = poster.getTop() + poster.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The wait exceeds the tap and long-press timeouts together by 100 ms, so the press has
		// been held past the long-press threshold when the up event comes.
		later(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(c.getString(R.string.add_favorate), ((TextView) IrTestSupport.popup(R.id.dialog_title)).getText().toString());
		// After settle(1000), sent() must still be empty: the long press must not also count as a
		// tap that keys in the channel.
		settle(1000);
		assertTrue(sent().isEmpty());
		ctl.destroy();
	}

	@Test
	public void aTwoDigitFavouriteIsKeyedInWithoutHoldingTheScreen() {
		Context c = begin();
		store(c, IRT);
		new TvChannelDao(c).initTvChannel(Arrays.asList(new DBChannelType(112, "排行")),
				Arrays.asList(new DBVideoType(112, "排行")), Collections.<DBDeviceType> emptyList());
		// The remote holds two key codes; keying in the favourite's two-digit channel must send
		// ABCDEF01 and then ABCDEF07.
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310101", "ABCDEF01", "310107", "ABCDEF07");
		new UserDatabase(c).saveOrUpdateDBIrChannelNo(new DBIrChannelNo(tv.id + "", "7", "17", "湖南卫视", "", 1, "1", "0", 1, USER));
		ActivityController<ControlBasedActivity> ctl = Robolectric.buildActivity(ControlBasedActivity.class,
				new Intent(c, ControlBasedActivity.class).putExtra("value", 1)).setup();
		ControlBasedActivity a = ctl.get();
		a.findViewById(R.id.channel_like).performClick();
		assertTrue(waitFor(() -> a.findViewById(R.id.like_lv) != null && count(a.findViewById(R.id.like_lv)) == 1));
		AbsListView likes = a.findViewById(R.id.like_lv);
		View switchButton = likes.getAdapter().getView(0, null, likes).findViewById(R.id.switch_channel);
		// performClick must return within a second, so the wait between the two digits is not
		// spent on the main thread; the codes themselves are awaited afterwards.
		long start = System.currentTimeMillis();
		switchButton.performClick();
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertTrue(waitFor(() -> sent().size() == 2));
		assertTrue(sent().get(0).contains("ABCDEF01") && sent().get(1).contains("ABCDEF07"));
		ctl.destroy();
	}

	/** A read-table reply (event 255) reloads the programme manager; a layout before the reload is shown lists no reminder twice. */
	@Test
	public void managerReloadDoesNotRepeatARow() {
		Context c = begin();
		store(c, IRT);
		new TvChannelDao(c).initTvChannel(Arrays.asList(new DBChannelType(112, "排行")),
				Arrays.asList(new DBVideoType(112, "排行")), Collections.<DBDeviceType> emptyList());
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310105", "ABCDEF05");
		UserDatabase db = new UserDatabase(c);
		db.saveClockHint(new ProgramTiming("黄金剧场", "7-20991231-1930", "2099-12-31 19:30", "湖南卫视", "", "7", tv.id + ""));
		ActivityController<ControlBasedActivity> ctl = Robolectric.buildActivity(ControlBasedActivity.class,
				new Intent(c, ControlBasedActivity.class).putExtra("value", 1)).setup();
		ControlBasedActivity a = ctl.get();
		a.findViewById(R.id.channel_manager).performClick();
		assertTrue(waitFor(() -> a.findViewById(R.id.xListView) != null && count(a.findViewById(R.id.xListView)) == 1));
		// an earlier reminder, listed first after the reload
		db.saveClockHint(new ProgramTiming("体育新闻", "5-20991231-1800", "2099-12-31 18:00", "CCTV-5体育频道", "", "5", tv.id + ""));
		ViewGroup list = a.findViewById(R.id.xListView);
		// the load's worker part runs at once; its result waits on the main looper while the list is laid out
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			// sendBroadcastSync runs the receiver at once on this thread, so the reload has begun
			// before the forced layout below.
			LocalBroadcastManager.getInstance(c).sendBroadcastSync(new Intent(Constant.irTvOrTvBoxProgramManagerCtrlAction)
					.putExtra("flag", 13).putExtra("event", 255));
			// Measuring and laying out at the list's current bounds makes it rebuild its rows from
			// the adapter as it stands between the start of the reload and its result.
			list.requestLayout();
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		} finally {
			// The executor is restored in finally, so a failure in the broadcast or layout does
			// not leave it overridden.
			ShadowPausedAsyncTask.reset();
		}
		List<String> shown = new ArrayList<>();
		// Only children with a like_programName view are counted, so rows without that view are
		// left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.like_programName);
			if (name != null) {
				shown.add(name.getText().toString());
			}
		}
		// Every shown name must be distinct; on failure the message prints the shown list.
		assertEquals(shown.toString(), new HashSet<>(shown).size(), shown.size());
		// Once the reload's result arrives, both reminders are listed.
		assertTrue(waitFor(() -> count(list) == 2));
		ctl.destroy();
	}

	@Test
	public void channelsOpenWithNoCurrentRemote() {
		Context c = begin();
		new TvChannelDao(c).initTvChannel(Arrays.asList(new DBChannelType(112, "排行")),
				Arrays.asList(new DBVideoType(112, "排行")), Collections.<DBDeviceType> emptyList());
		// With no current remote and no stored device, the channels tab must still open, showing
		// an empty grid.
		MicroSmartApplication.getInstance().setNowUsercontrol(null);
		ActivityController<ControlBasedActivity> ctl = Robolectric.buildActivity(ControlBasedActivity.class,
				new Intent(c, ControlBasedActivity.class).putExtra("value", 3)).setup();
		ControlBasedActivity a = ctl.get();
		a.findViewById(R.id.channel_channel).performClick();
		assertTrue(waitFor(() -> a.findViewById(R.id.channel_gridview) != null));
		assertEquals(0, count(a.findViewById(R.id.channel_gridview)));
		ctl.destroy();
	}

	/** Another genre is picked; while its list is still on the way the wait is backed out of and the posters are dragged up. */
	@Test
	public void postersCanBeDraggedWhileAnotherGenreLoads() {
		Context c = begin();
		store(c, IRT);
		new TvChannelDao(c).initTvChannel(Arrays.asList(new DBChannelType(112, "排行")),
				Arrays.asList(new DBVideoType(112, "排行"), new DBVideoType(4, "体育")), Collections.<DBDeviceType> emptyList());
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310105", "ABCDEF05");
		UserDatabase db = new UserDatabase(c);
		// all 13 channels kept: the top list shows 10, more than the screen holds; sport is on two of them
		for (int i = 1; i <= 13; i++) {
			db.saveOrUpdateDBIrChannelNo(new DBIrChannelNo(tv.id + "", i + "", i + "", "CH" + i, "", i, "0", "0", 1, USER));
		}
		ActivityController<ControlBasedActivity> ctl = Robolectric.buildActivity(ControlBasedActivity.class,
				new Intent(c, ControlBasedActivity.class).putExtra("value", 1)).setup();
		ControlBasedActivity a = ctl.get();
		assertTrue(waitFor(() -> count(a.findViewById(R.id.content_gridview_)) == 10));
		AbsListView grid = a.findViewById(R.id.content_gridview_);
		// Picking sport opens a waiting dialog, and onBackPressed on the latest dialog backs out
		// of it.
		a.findViewById(R.id.content_sport).performClick();
		ShadowDialog.getLatestDialog().onBackPressed();
		// the drag comes before the reply is handed to the main looper
		float x = grid.getWidth() / 2f, y = grid.getHeight() - 10;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 30 pixels each, 10 ms apart, drag the finger up 300 pixels in all, and the
		// up event lands at that final point.
		for (int i = 1; i <= 10; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y - 300, 0));
		// The grid must still switch to the sport genre's two rows once the reply arrives, so the
		// drag must not have lost the update.
		assertTrue(waitFor(() -> count(grid) == 2));
		ctl.destroy();
	}
}
