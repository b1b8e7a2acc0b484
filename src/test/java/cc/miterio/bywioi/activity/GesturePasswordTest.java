/*
 * Robolectric tests cover the gesture lock: creating a pattern, the unlock screen's lockout after
 * wrong tries, the forgot link, and when opening or returning to the app shows the unlock screen.
 * setUp logs in the demo account and keeps its u_id and a UserDao. Tests that need a lock call
 * lockOn first, and tearDown turns the gesture flag off again so no test starts locked by another.
 * Activity launches are checked through the intents that Robolectric records, read in order with
 * getNextStartedActivity.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.activity.AccountsTestSupport.*;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.util.PropertySave;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.wifioutlet.bo.User;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {
	private Context app;
	private String u_id;
	private UserDao dao;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		u_id = loginLocally(app, DEMO_ID, DEMO_NAME, DEMO_PWD);
		dao = new UserDao(app);
	}

	@After
	public void tearDown() {
		// Clearing the flag after each test keeps the stored lock from carrying over to the next
		// one.
		dao.updateisgesturepdByU_id(u_id, "false");
	}

	private void lockOn(String pattern) {
		dao.updateisgesturepdByU_id(u_id, "true");
		// The pattern is stored through AESutil.Encode2str, the same form that
		// createNeedsFourCellsDrawnTwiceTheSame reads back with Decode2str.
		dao.updategesturepdpwByU_id(u_id, AESutil.Encode2str(pattern, ""));
	}

	@Test
	public void createNeedsFourCellsDrawnTwiceTheSame() {
		Intent intent = new Intent(app, CreateGesturePasswordActivity.class).putExtra("activity", "MainActivity");
		CreateGesturePasswordActivity a = Robolectric.buildActivity(CreateGesturePasswordActivity.class, intent).setup().get();
		TextView header = a.findViewById(R.id.gesturepwd_create_text);
		// draw takes cell indexes; 0, 1, 2 is three cells, one short of the four needed, so the
		// too-short message shows.
		draw(a.findViewById(R.id.gesturepwd_create_lockview), 0, 1, 2);
		assertEquals(a.getString(R.string.lockpattern_recording_incorrect_too_short), header.getText().toString());
		// Runs 3 s of delayed main-looper work before the next attempt is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		draw(a.findViewById(R.id.gesturepwd_create_lockview), 0, 1, 2, 5);
		assertEquals(a.getString(R.string.lockpattern_need_to_confirm), header.getText().toString());
		// This pattern differs from 0, 1, 2, 5 only in its last cell, so the confirmation fails.
		draw(a.findViewById(R.id.gesturepwd_create_lockview), 0, 1, 2, 4);
		assertEquals(a.getString(R.string.lockpattern_need_to_unlock_wrong), header.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Redrawing the first pattern confirms it. It is saved as its cell indexes joined, "0125".
		draw(a.findViewById(R.id.gesturepwd_create_lockview), 0, 1, 2, 5);
		User user = dao.selectbyu_id(u_id);
		assertEquals("true", user.getIsgesturespd());
		assertEquals("0125", AESutil.Decode2str(user.getGesturepassword(), ""));
		// After saving, the screen moves on to WioiBasedFragmentActivity.
		assertEquals(WioiBasedFragmentActivity.class.getName(), started(shadowOf(a).getNextStartedActivity()));
	}

	@Test
	public void unlockLocksForThirtySecondsAfterFiveWrongTries() {
		lockOn("0125");
		UnlockGesturePasswordActivity a = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
		for (int i = 0; i < 5; i++) {
			// 3, 4, 5, 8 is wrong against 0125. The 2100 ms idle after each try lets that try's
			// delayed work run before the next draw.
			draw(a.findViewById(R.id.gesturepwd_unlock_lockview), 3, 4, 5, 8);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		}
		assertFalse(a.findViewById(R.id.gesturepwd_unlock_lockview).isEnabled());
		// 31 s covers the thirty-second lockout with one second to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(a.findViewById(R.id.gesturepwd_unlock_lockview).isEnabled());
		draw(a.findViewById(R.id.gesturepwd_unlock_lockview), 0, 1, 2, 5);
		// The right pattern after the lockout closes the unlock screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void forgotGestureGoesBackToLogin() {
		lockOn("0125");
		UnlockGesturePasswordActivity a = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
		a.findViewById(R.id.gesturepwd_unlock_forget).performClick();
		assertEquals(MainActivity.class.getName(), started(shadowOf(a).getNextStartedActivity()));
		// Forgetting the gesture also turns off auto login and the gesture flag, so the user must
		// sign in again.
		assertEquals("false", app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).getString("isAutoLogin", ""));
		assertEquals("false", dao.selectbyu_id(u_id).getIsgesturespd());
	}

	@Test
	public void openingTheAppOrComingBackToItAsksForTheGesture() {
		lockOn("0125");
		// The guide is turned off so LoadActivity goes on toward the home screen.
		app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean("isShowGuide", false).commit();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, LoadActivity.class);
		// The ActivityManager shadow reports a running task whose top activity is LoadActivity.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		ActivityController<LoadActivity> load = Robolectric.buildActivity(LoadActivity.class).create();
		// An activity that finishes in onCreate is not started or resumed, matching what Android
		// does.
		if (!load.get().isFinishing()) {// as Android runs it: one that finishes in onCreate is never started
			load.start().resume();
		}
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WioiBasedFragmentActivity.class.getName(), started(home));
		ActivityController<WioiBasedFragmentActivity> c = Robolectric.buildActivity(WioiBasedFragmentActivity.class, home).setup();
		// Setting up the home screen at once starts the unlock screen.
		assertEquals(UnlockGesturePasswordActivity.class.getName(), started(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		load.destroy();
		// Destroying LoadActivity must not start a second unlock screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Leaving and returning to the home screen asks for the gesture again.
		c.pause().stop().restart().resume();
		assertEquals(UnlockGesturePasswordActivity.class.getName(), started(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
	}

	@Test
	public void laterOpeningAsksForTheGestureAboveTheHomeScreenAfterTheSplash() {
		lockOn("0125");
		// Marks the app as already opened, which takes LoadActivity down the delayed path tested
		// below.
		PropertySave.saveIsFirstOpen(app);
		app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean("isShowGuide", false).commit();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, LoadActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Robolectric.buildActivity(LoadActivity.class).setup();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());// not asked under the home screen to come
		// After 1500 ms the splash starts the home screen, and only the home screen then asks for
		// the gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WioiBasedFragmentActivity.class.getName(), started(home));
		Robolectric.buildActivity(WioiBasedFragmentActivity.class, home).setup();
		assertEquals(UnlockGesturePasswordActivity.class.getName(), started(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
	}
}
