/*
 * The order matters: the four standin start() calls run before any activity exists, and the
 * optional preferences are written before LoadActivity is built. After the guide steps, each hop
 * builds the next activity from the intent the current one started. idle() gives posted and
 * background work time to finish between steps, and show() prints the visible texts that collect()
 * gathers from the window's view tree.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.miterio.bywioi.activity.LoadActivity;
import cc.miterio.bywioi.constants.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: starts the stand-ins on loopback, launches LoadActivity under Robolectric,
 * follows each activity that the shown one starts, and prints the activity's name and the texts of
 * its visible views. Run by the README's start command (mvn ... test -Dtest=AppStart); with
 * -Dbywioi.user=U_ID it starts as a saved user with auto-login on. On the guide it presses the
 * guide's last button, as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		standin.HttpStandIn.start();
		standin.GatewayStandIn.start();
		standin.AudioContentStandIn.start();
		standin.DeviceFtpStandIn.start();
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		String user = System.getProperty("bywioi.user", "");
		// An empty property leaves the preferences untouched. Otherwise they are committed before
		// LoadActivity is built, so its start-up reads isShowGuide as false along with the given
		// u_id.
		if (!user.isEmpty()) {
			app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit()
					.putBoolean("isShowGuide", false).putString("u_id", user)
					.putString("isAutoLogin", "true").commit();
		}
		Activity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
		idle();
		show(activity);
		android.support.v4.view.ViewPager guide = (android.support.v4.view.ViewPager) activity.findViewById(cc.miterio.bywioi.R.id.guide_vp);
		// Page 0 is already on screen, so the loop starts at 1. It stops if the pager is absent or
		// hidden, or after the last page; three pages give swipes to pages 2 and 3.
		for (int page = 1; guide != null && guide.isShown() && page < guide.getAdapter().getCount(); page++) {
			System.out.println("-- swipes to guide page " + (page + 1));
			guide.setCurrentItem(page);
			idle();
			show(activity);
		}
		View guideButton = activity.findViewById(cc.miterio.bywioi.R.id.guide_enter_btn);
		if (guideButton != null && guideButton.isShown()) {
			System.out.println("-- presses: " + ((TextView) guideButton).getText());
			guideButton.performClick();
		}
		// At most five hops are followed. Each loads the started component's class by name and
		// builds it with that same intent, so extras carry over; a missing intent or component
		// ends the walk.
		for (int i = 0; i < 5; i++) {
			ShadowActivity shadow = Shadows.shadowOf(activity);
			Intent next = shadow.getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				break;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
			activity = controller.setup().get();
			idle();
			show(activity);
		}
	}

	/**
	 * Ten rounds of draining the main looper with 100 ms sleeps between them give about a second
	 * for work on other threads to post its results back.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void show(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		for (String text : texts) {
			System.out.println("   " + text);
		}
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty EditText is printed as its hint in brackets, so input fields still show up
			// on the printed screen.
			if ((text == null || text.length() == 0) && view instanceof EditText) {
				text = ((EditText) view).getHint();
				text = text == null ? null : "[" + text + "]";
			}
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
