/*
 * Checks the add-device path from the home screen's left menu. Its row opens
 * NewAddDeviceGuideActivity, and tapping that screen's groups starts SmartConfigActivity with the
 * device type in the int extra "type". The test runs between begin() and end().
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import cc.miterio.bywioi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewAddDeviceGuideActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Builds the group's view through the adapter and clicks it with position and id both equal to
	 * the group index, then takes the intent that click started.
	 */
	private static Intent tapGroup(NewAddDeviceGuideActivity a, int group) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.mainaddlv);
		list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list), group, group);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The left menu's "add device" row opens the add-device list; the outlet row and, with no infrared box yet, the infrared row start the Wi-Fi set-up of that type. */
	@Test
	public void leftMenuAddDeviceListStartsSetup() {
		begin();
		WioiBasedFragmentActivity home = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup().get();
		home.findViewById(R.id.add_devicely).performClick();
		assertEquals(NewAddDeviceGuideActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Built on its own rather than from the home screen's intent, which the check above only
		// inspects.
		NewAddDeviceGuideActivity a = Robolectric.buildActivity(NewAddDeviceGuideActivity.class).setup().get();
		Intent outlet = tapGroup(a, 0);
		assertEquals(SmartConfigActivity.class.getName(), outlet.getComponent().getClassName());
		// -1 is the default, so a missing extra fails the check; the outlet row must pass 1 and
		// the infrared row 2.
		assertEquals(1, outlet.getIntExtra("type", -1));
		Intent ir = tapGroup(a, 1);
		assertEquals(SmartConfigActivity.class.getName(), ir.getComponent().getClassName());
		assertEquals(2, ir.getIntExtra("type", -1));
	}
}
