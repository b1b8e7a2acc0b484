package cc.miterio.bywioi.ir.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.next;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.ControlBasedActivity;
import cc.miterio.bywioi.activity.TVControlActivity;
import cc.miterio.bywioi.application.MicroSmartApplication;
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

import java.util.ArrayList;
import java.util.List;

/** Provider setup from the TV remote's guide key: city, provider, the channels to keep; then the remote's channel editor. */
@RunWith(RobolectricTestRunner.class)
public class ProviderSetupTest {

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.destroy();
		}
		end();
	}

	private <T extends Activity> T open(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		opened.add(a);
		return a.get();
	}

	/** Waits for the list to show n rows, then picks row pick and presses the button. */
	private static void pick(Activity a, int list, int n, int pick, int button) {
		ListView lv = a.findViewById(list);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n));
		shadowOf(lv).performItemClick(pick);
		a.findViewById(button).performClick();
	}

	@Test
	public void provinceCityProviderAndChannelsToKeep() {
		Context c = begin();
		store(c, IRT);
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310101", "ABCDEF01", "310107", "ABCDEF07");
		MicroSmartApplication app = MicroSmartApplication.getInstance();
		UserDatabase db = new UserDatabase(c);

		// the guide key of a TV remote without provider asks for the city first: 北京市 上海市 广州市 深圳市
		TVControlActivity remote = open(TVControlActivity.class, new Intent().putExtra("device_ID", tv.uuid));
		remote.findViewById(R.id.title_more).performClick();
		SelectCityActivity city = open(SelectCityActivity.class, next(remote));
		pick(city, R.id.addprovider_listview, 4, 3, R.id.addprovider_nextbtn);
		assertEquals("4403", app.tvProvider.area_id);
		// the one provider of 深圳市
		SelectProviderActivity provider = open(SelectProviderActivity.class, next(city));
		pick(provider, R.id.addprovider_listview, 1, 0, R.id.addprovider_nextbtn);
		assertEquals("441", db.queryTvProvider(tv.id + "", USER).sup_id);
		assertEquals(13, db.queryDBIrChannelNo(USER, tv.id + "").size());

		// its ten channels, all ticked; untick 东方卫视 (row 8) and keep the rest
		ChannelListActivity list = open(ChannelListActivity.class, next(provider));
		pick(list, R.id.channel_list_listview, 10, 8, R.id.btnDone);
		assertTrue(waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
		Intent guide = next(list);
		assertEquals(ControlBasedActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(1, guide.getIntExtra("value", 0));
		assertEquals(9, db.queryDBIrPitch_on(USER, tv.id + "").size());
		assertEquals("17", db.queryDBIrChannelNoByIdAndId(USER, tv.id + "", "7").channel_no);
		assertEquals(0, db.queryDBIrChannelNoByIdAndId(USER, tv.id + "", "9").pitch_on);

		// the editor lists the remote's channels; tapping a name keys in its number (湖南卫视 = 17)
		ControlChannelListActivity editor = open(ControlChannelListActivity.class,
				new Intent().putExtra("controlID", tv.id + "").putExtra("irDevice", tv));
		ListView lv = editor.findViewById(R.id.controlchannel_lv);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 13));
		int row = 0;
		while (!"7".equals(((DBIrChannelNo) lv.getAdapter().getItem(row)).channel_id)) {
			row++;
		}
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.item_channel_name_tv).performClick();
		assertTrue(waitFor(() -> IrTestSupport.sent().size() == 2));
		assertTrue(IrTestSupport.sent().get(0).contains("ABCDEF01"));
		assertTrue(IrTestSupport.sent().get(1).contains("ABCDEF07"));
	}
}
