package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.fragment.HomePageFragment;
import cc.miterio.bywioi.fragment.LeftSlidingMenuFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WioiBasedFragmentActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * The home screen after auto-login: the left menu with the user's name, the device tab with the outlet group and its
	 * online count; tapping the outlet opens its control screen, its edit button its settings, and the tap puts it in the often-used tab.
	 */
	@Test
	public void homeShowsMenuAndDevicesAndOpensOutlet() {
		Context c = begin();
		store(c, OLT);
		WioiBasedFragmentActivity a = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup().get();
		waitFor(() -> true);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_left_fragment) instanceof LeftSlidingMenuFragment);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomePageFragment);
		assertEquals("Tester", ((TextView) a.findViewById(R.id.userInfoLayout)).getText().toString());

		a.findViewById(R.id.yun_device).performClick();
		ExpandableListView groups = (ExpandableListView) a.findViewById(R.id.home_page_elv);
		assertEquals(View.VISIBLE, groups.getVisibility());
		View outlets = groups.getExpandableListAdapter().getGroupView(0, true, null, groups);
		assertEquals("1/1", ((TextView) outlets.findViewById(R.id.show_number)).getText().toString());
		View row = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
		assertEquals("OLT-1", ((TextView) row.findViewById(R.id.name_txt)).getText().toString());

		groups.expandGroup(0);
		groups.performItemClick(row, 1, groups.getExpandableListAdapter().getChildId(0, 0));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SocketCtrlActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(OLT, MicroSmartApplication.getInstance().getWifiDevices().getUid());
		// the row's edit button opens the outlet's settings
		row.findViewById(R.id.ctrl_fl).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ModifySocketActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(OLT, next.getStringExtra("device_ID"));
		// the tap counted: the often-used tab lists the outlet
		a.findViewById(R.id.yun_message).performClick();
		android.widget.ListView often = (android.widget.ListView) a.findViewById(R.id.messge_lv);
		a.getSupportFragmentManager().findFragmentById(R.id.content_frame).onResume();
		assertEquals(1, often.getAdapter().getCount());
	}

	/** The "+" button opens the add-device popup; its first entry starts the Wi-Fi outlet set-up (type 1), its last the YunDuo's. */
	@Test
	public void plusPopupStartsOutletSetup() {
		Context c = begin();
		WioiBasedFragmentActivity a = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup().get();
		a.findViewById(R.id.ivTitleBtnRight).performClick();
		android.widget.PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(pop);
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.pop_gridview);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SmartConfigActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", -1));
		// its last entry: a YunDuo on the LAN is named, then the home comes back (style 2)
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(cc.miterio.bywioi.yun.activity.YunduoConfigActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("style", -1));
	}

	/** The share page held by the home screen takes the content in place of the home tab, which comes back after. */
	@Test
	public void heldFragmentsTakeTheContent() {
		begin();
		WioiBasedFragmentActivity a = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.messge_lv).isShown());
		a.setMen1umode(1);
		waitFor(() -> true);
		android.support.v4.app.Fragment share = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(share instanceof cc.miterio.bywioi.fragment.ShareWioiFragment);
		assertTrue(share.getView().isShown());
		assertTrue(!a.findViewById(R.id.messge_lv).isShown());
		a.onTabSelcted();
		waitFor(() -> true);
		assertTrue(a.findViewById(R.id.messge_lv).isShown());
	}

	/** A newer version on the server puts the badge on the left menu; its backup, share and about rows open their screens. */
	@Test
	public void leftMenuBadgeAndRows() throws Exception {
		begin();
		standin.HttpStandIn.start();
		WioiBasedFragmentActivity a = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup().windowFocusChanged(true).get();
		assertTrue(waitFor(() -> a.findViewById(R.id.updateImage).getVisibility() == View.VISIBLE));
		int[] rows = { R.id.yunbackuply, R.id.sharewioi, R.id.about_wioi };
		Class<?>[] screens = { DataBackUpActivity.class, cc.miterio.bywioi.yun.activity.ShareWioiActivity.class, AboutwioiActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Log out from the left menu: auto-login is turned off and the login screen opens. */
	@Test
	public void leftMenuLogOut() {
		Context c = begin();
		WioiBasedFragmentActivity a = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup().get();
		a.findViewById(R.id.exit_app).performClick();
		assertEquals("false", c.getSharedPreferences(cc.miterio.bywioi.constants.Constant.FILE_NAME, Context.MODE_PRIVATE)
				.getString("isAutoLogin", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
