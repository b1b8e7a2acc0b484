/*
 * Drives LoadActivity, the launch screen, through its start paths under Robolectric and checks
 * which screen or service each path starts. Each test writes the preferences file named by
 * Constant.FILE_NAME before building the activity, because the activity reads "isShowGuide",
 * "u_id" and "isAutoLogin" while it is created. A first run shows the three-page guide and starts
 * nothing until the guide's last button is tapped. A saved user without auto login goes to
 * MainActivity. With auto login the activity starts MinaService and ClockHintService and opens
 * WioiBasedFragmentActivity, and it does so after a delayed splash once PropertySave has marked an
 * earlier open.
 */
package cc.miterio.bywioi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.service.ClockHintService;
import cc.miterio.bywioi.ir.util.PropertySave;
import cc.miterio.bywioi.mina.MinaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

	/**
	 * This is the preferences file the activity reads, so values committed here are seen by its
	 * onCreate. Robolectric gives each test a fresh application, so nothing carries over from one
	 * test to the next.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void firstRunShowsGuideOnceAndItsLastButtonOpensLogin() {
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_rl).getVisibility());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_vp);
		assertEquals(3, pager.getAdapter().getCount());
		// The default true comes back only if the key is absent, so false proves the activity
		// wrote the flag that keeps the guide from showing again.
		assertFalse(prefs().getBoolean("isShowGuide", true));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Index 2 is the last of the three pages, the one that holds the enter button.
		pager.setCurrentItem(2);
		activity.findViewById(R.id.guide_enter_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterRunWithoutAutoLoginOpensLogin() {
		// commit, not apply, so the values are stored before setup runs onCreate; isAutoLogin is
		// kept as the string "false", not as a boolean.
		prefs().edit().putBoolean("isShowGuide", false).putString("u_id", "7").putString("isAutoLogin", "false").commit();
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savedUserWithAutoLoginStartsServicesAndOpensHome() {
		prefs().edit().putBoolean("isShowGuide", false).putString("u_id", "7").putString("isAutoLogin", "true").commit();
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WioiBasedFragmentActivity.class.getName(), next.getComponent().getClassName());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedService hands out services in the order they were started, so MinaService
		// must start before ClockHintService.
		assertEquals(MinaService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(ClockHintService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		// The home screen is built from the very intent LoadActivity sent, so it sees the same
		// extras.
		WioiBasedFragmentActivity home = Robolectric.buildActivity(WioiBasedFragmentActivity.class, next).setup().get();
		assertFalse(home.isFinishing());
		assertEquals(null, shadowOf(home).getNextStartedActivity());// no gesture pattern: not asked
	}

	@Test
	public void laterRunShowsTheSplashWithoutBlockingThenOpensHome() {
		// Marks an earlier open, which sends the activity down the delayed splash path instead of
		// the immediate start seen in the previous test.
		PropertySave.saveIsFirstOpen(RuntimeEnvironment.getApplication());
		prefs().edit().putBoolean("isShowGuide", false).putString("u_id", "7").putString("isAutoLogin", "true").commit();
		LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());// created at once, splash shown
		// Advances the paused main looper's clock by 1500 ms so the delayed task posted for the
		// splash runs; the next screen is expected within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(WioiBasedFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
