/*
 * Each test checks which activity a screen of the add-device flow starts next, reading the intents
 * with getNextStartedActivity after each action. Each test calls begin(), and tearDown calls
 * end(). tap() presses a circle-menu item with a raw down and up pair sent to the CircleLayout
 * itself, so the circle's own touch handling picks the item. The step screens are driven with
 * performClick on their buttons.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.adddevice.activity.SmartaddconfigoneActivity;
import cc.miterio.bywioi.adddevice.activity.SmartaddconfigtwoActivity;
import cc.miterio.bywioi.adddevice.activity.SmartaddguideActivity;
import cc.miterio.bywioi.custom.CircleLayout;
import cc.miterio.bywioi.yun.activity.YunconfigActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceGuideActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Returns the intent the tap started, or null if none. The point is the child's centre in the
	 * circle's coordinates; a child laid out from 100 to 200 across gives x = 150.
	 */
	private static Intent tap(AddDeviceGuideActivity a, int item) {
		CircleLayout circle = (CircleLayout) a.findViewById(R.id.main_circle_layout);
		View v = circle.getChildAt(item);
		float x = (v.getLeft() + v.getRight()) / 2f, y = (v.getTop() + v.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		// The events go to the circle, not the child, and carry the same time, so no time passes
		// between down and up.
		circle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		circle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		return shadowOf(a).getNextStartedActivity();
	}

	/** The circle menu: the outlet item starts the Wi-Fi set-up of an outlet, the YunDuo item the YunDuo set-up (type 1), titled by the item. */
	@Test
	public void circleMenuStartsSetupOfItem() {
		begin();
		AddDeviceGuideActivity a = Robolectric.buildActivity(AddDeviceGuideActivity.class).setup().get();
		Intent outlet = tap(a, 0);
		assertEquals(SmartConfigActivity.class.getName(), outlet.getComponent().getClassName());
		assertEquals(1, outlet.getIntExtra("type", -1));
		Intent yun = tap(a, 1);
		assertEquals(YunconfigActivity.class.getName(), yun.getComponent().getClassName());
		assertEquals(1, yun.getIntExtra("type", -1));
		// The title is read after the second tap, so it must name the YunDuo item that was tapped
		// last.
		assertEquals(a.getString(R.string.yun_duo), ((TextView) a.findViewById(R.id.title_content)).getText().toString());
	}

	/** The step screens of adddevice/: the guide leads to step one and on to the Wi-Fi set-up, or to the LAN search; step two to the YunDuo set-up (type 1). */
	@Test
	public void guideAndStepScreensLeadOn() {
		begin();
		SmartaddguideActivity guide = Robolectric.buildActivity(SmartaddguideActivity.class).setup().get();
		guide.findViewById(R.id.initialdevice).performClick();
		// getNextStartedActivity takes each intent off the queue, so every check sees only the
		// activity that its own click started.
		assertEquals(SmartaddconfigoneActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		guide.findViewById(R.id.searchdevice).performClick();
		assertEquals(NewSmartSearchConfigActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		SmartaddconfigoneActivity one = Robolectric.buildActivity(SmartaddconfigoneActivity.class).setup().get();
		one.findViewById(R.id.wifidevice_init_complete).performClick();
		assertEquals(NewSmartConfigActivity.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
		SmartaddconfigtwoActivity two = Robolectric.buildActivity(SmartaddconfigtwoActivity.class).setup().get();
		two.findViewById(R.id.smart_config_iv).performClick();
		Intent yun = shadowOf(two).getNextStartedActivity();
		assertEquals(YunconfigActivity.class.getName(), yun.getComponent().getClassName());
		assertEquals(1, yun.getIntExtra("type", -1));
	}
}
