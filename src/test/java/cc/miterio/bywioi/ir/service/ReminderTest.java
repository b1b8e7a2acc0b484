/*
 * Checks reminders set on a programme page and the notification the reminder service posts, under
 * Robolectric. The first test calls begin for a session, stores the IR box IRT, and adds a remote
 * and a channel row for it. It then opens ProgramInfoActivity on a programme tomorrow at 19:30 and
 * presses the clock dialog's buttons, checking the UserDatabase rows and the records
 * GatewayStandIn holds for the box. The second test saves reminder rows due soon and one due
 * later, creates ClockHintService, and reads what it posts through the shadow NotificationManager.
 * tearDown calls end after each test so the link service that begin starts does not outlive the
 * test.
 */
package cc.miterio.bywioi.ir.service;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.activity.ProgramInfoActivity;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.bo.ProgramTiming;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.GatewayStandIn;

/** Reminders and auto-switch timers set on a programme; the reminder service's notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * Minute-precision format shared by both tests to build clock times; its first ten characters
	 * are the yyyy-MM-dd day.
	 */
	private static final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@After
	public void tearDown() {
		end();
	}

	/** Opens the programme's clock dialog and presses one of its buttons. */
	private static void clock(ProgramInfoActivity a, int button) {
		// Clicking the clock icon opens a popup, and getLatestPopupWindow picks the newest one, so
		// the button press lands in the dialog just opened.
		a.findViewById(R.id.proInfoClock).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void reminderAndAutoSwitchTimerOnAProgramme() {
		Context c = begin();
		store(c, IRT);
		// A remote for the stored IR box; its numeric id is passed as a string to both the channel
		// row and the programme.
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310101", "ABCDEF01", "310107", "ABCDEF07");
		UserDatabase db = new UserDatabase(c);
		// Channel number 7 is tied to the remote's id; the programme below names the same channel
		// number and remote id, which is how the page finds the channel.
		db.saveOrUpdateDBIrChannelNo(new DBIrChannelNo(tv.id + "", "7", "17", "湖南卫视", "", 1, "0", "0", 1, USER));
		// Now plus 24 hours, formatted and cut to the first 10 characters, gives tomorrow's day,
		// so a 19:30 start is always in the future.
		String day = MINUTE.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)).substring(0, 10);
		// The tag joins channel number, day without dashes and start time with dashes, e.g.
		// 7-yyyyMMdd-1930; the clock time is the same day at 19:30.
		ProgramTiming pt = new ProgramTiming("黄金剧场", "7-" + day.replace("-", "") + "-1930", day + " 19:30", "湖南卫视", "", "7",
				tv.id + "");
		// setup runs the activity through create, start and resume, so the clock icon can be
		// clicked at once.
		ActivityController<ProgramInfoActivity> ctl = Robolectric.buildActivity(ProgramInfoActivity.class,
				new Intent(c, ProgramInfoActivity.class).putExtra("progTiming", pt).putExtra("type", 1)).setup();
		ProgramInfoActivity a = ctl.get();

		// The plain reminder is written to the database at once, so it is asserted without
		// waitFor.
		clock(a, R.id.dialog_center);
		assertTrue(db.queryIsClockHint(pt.programTag, pt.clockTime, tv.id + ""));

		// auto switch: a one-shot timer on the IR box, kept locally once the box has it
		clock(a, R.id.dialog_ok);
		// The timer is kept only after the IR box answers on another thread, so the row is polled.
		assertTrue(waitFor(() -> db.queryIsClockTvTimmingHint(IRT, pt.programTag, USER)));
		assertEquals(1, GatewayStandIn.device(IRT).records(6).size());
		// and cancelled again
		clock(a, R.id.dialog_ok);
		assertTrue(waitFor(() -> !db.queryIsClockTvTimmingHint(IRT, pt.programTag, USER)));
		assertEquals(0, GatewayStandIn.device(IRT).records(6).size());
		// The activity is destroyed here; tearDown's end then stops the link service.
		ctl.destroy();
	}

	@Test
	public void serviceNotifiesFiveMinutesBeforeAndOpensTheProgramme() {
		// No begin here: the reminder rows and the service need only the application context, and
		// tearDown's end still runs.
		Context c = RuntimeEnvironment.getApplication();
		UserDatabase db = new UserDatabase(c);
		// due in 5 and 6 minutes: the poll may fall into the next minute
		for (int m = 5; m <= 6; m++) {
			// Tags 1-5 and 1-6 keep the two rows apart; each clock time is now plus m minutes, cut
			// to the minute.
			db.saveClockHint(new ProgramTiming("新闻联播", "1-" + m, MINUTE.format(new Date(System.currentTimeMillis() + m * 60000L)),
					"CCTV-1综合频道", "", "1", "1"));
		}
		// Due in 60 minutes, far outside the five-minute window, so no notification may name it.
		db.saveClockHint(new ProgramTiming("晚间新闻", "1-x", MINUTE.format(new Date(System.currentTimeMillis() + 3600000L)),
				"CCTV-1综合频道", "", "1", "1"));
		// create alone starts the service; nothing is posted until its check runs, so the test
		// waits for the first notification.
		ServiceController<ClockHintService> s = Robolectric.buildService(ClockHintService.class).create();
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty()));
		// The first notification belongs to one of the two due rows; both share the channel name
		// checked as its title.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("CCTV-1综合频道", shadowOf(n).getContentTitle());
		// its sound, named by number in the code, is the app's reminder sound
		assertEquals(c.getPackageName() + ":raw/clock_hint", c.getResources().getResourceName(Integer.parseInt(n.sound.getLastPathSegment())));
		// The content PendingIntent's saved Intent is the one the service built, so its target and
		// extras can be read.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ProgramInfoActivity.class.getName(), open.getComponent().getClassName());
		// The programme travels as a Serializable extra under progTiming, the same key the first
		// test uses to open the page.
		ProgramTiming pt = (ProgramTiming) open.getSerializableExtra("progTiming");
		assertEquals("新闻联播", pt.programName);
		// none for the programme an hour away
		assertTrue(shadowOf(nm).getAllNotifications().stream().noneMatch(each -> shadowOf(each).getContentText().toString().contains("晚间新闻")));
		// and the programme's page opens from it
		assertFalse(Robolectric.buildActivity(ProgramInfoActivity.class, open).setup().get().isFinishing());
		// Stops the service so its checks do not run on into the next test.
		s.destroy();
	}
}
