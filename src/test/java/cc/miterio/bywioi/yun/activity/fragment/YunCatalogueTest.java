package cc.miterio.bywioi.yun.activity.fragment;

import static cc.miterio.bywioi.yun.himalayas.AudioTestSupport.*;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.himalayas.bo.ChildList;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.dao.ChildListDao;
import cc.miterio.bywioi.zlistview.ZListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import standin.GatewayStandIn;

/** The YunDuo's audio catalogue: home, album tracks page by page, picks for the child list pushed to the device. */
@RunWith(RobolectricTestRunner.class)
public class YunCatalogueTest {
	private WifiDevices device;

	@Before
	public void begin() {
		device = setUp(YUN);
	}

	@After
	public void end() {
		tearDown();
	}

	private Bundle args(int type) {
		Bundle b = new Bundle();
		b.putString("uid", device.getUid());
		b.putInt("type", type);
		return b;
	}

	private static <F extends Fragment> F with(F f, Bundle b) {
		f.setArguments(b);
		return f;
	}

	/** The timer's catalogue home: seven categories and More (then all and Fewer), four albums, six anchors; an album opens its tracks, ten a page, in order, to the end. */
	@Test
	public void homeThenAlbumTracksToTheEnd() {
		YunHimalayasFragment home = with(new YunHimalayasFragment(), args(7));
		Host host = show(home, R.id.set_content);
		GridView cate = home.getView().findViewById(R.id.cate);
		assertTrue(waitFor(() -> cate.getAdapter() != null && cate.getAdapter().getCount() == 8));
		cate.performItemClick(null, 7, 7);
		idle();
		assertEquals(10, cate.getAdapter().getCount());
		cate.performItemClick(null, 9, 9);
		idle();
		assertEquals(8, cate.getAdapter().getCount());
		GridView special = home.getView().findViewById(R.id.special);
		GridView zhubos = home.getView().findViewById(R.id.zhubos);
		assertTrue(waitFor(() -> special.getAdapter() != null && special.getAdapter().getCount() == 4
				&& zhubos.getAdapter() != null && zhubos.getAdapter().getCount() == 6));
		SpecialCount album = (SpecialCount) special.getAdapter().getItem(3);
		assertEquals("The Long Road", album.getTitle());

		special.performItemClick(null, 3, 3);
		idle();
		Fragment top = host.getSupportFragmentManager().findFragmentById(R.id.set_content);
		assertTrue(top instanceof YunSpecialListFragment);
		ZListView tracks = top.getView().findViewById(R.id.slist);
		assertTrue(waitFor(() -> count(tracks) == 10));
		for (int expected : new int[] { 20, 23 }) {
			tracks.startLoadMore();
			later(1000);
			assertTrue(waitFor(() -> count(tracks) == expected));
		}
		assertEquals("The Long Road 11", ((cc.miterio.bywioi.yun.himalayas.bo.SpecialList) tracks.getAdapter().getItem(10)).getTitle());
		tracks.startLoadMore();
		later(1000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noMoreDate), toast());
		assertEquals(23, count(tracks));
	}

	/** A child-list pick stays marked on its own row of a later page; the picks go to the device's Child list. */
	@Test
	public void childPicksAcrossPagesArePushedToTheDevice() {
		ChildListDao dao = new ChildListDao(RuntimeEnvironment.getApplication());
		ChildList earlier = new ChildList();
		earlier.setTitle("The Long Road 12");
		earlier.setPlay_url_64("http://3rd.ximalaya.com/audio/20012.mp3");
		earlier.setModel("");
		earlier.setUid(device.getUid());
		earlier.setUsername(device.getUsername());
		dao.insChildList(earlier);
		SpecialCount album = new SpecialCount();
		album.setId("1001");
		album.setTitle("The Long Road");
		album.setPlays_count("98000");
		album.setLast_uptrack_at("2023-12-15 08:00");
		Bundle b = args(4);
		b.putSerializable("specialCount", album);
		YunSpecialListFragment list = with(new YunSpecialListFragment(), b);
		show(list, R.id.set_content);
		ZListView tracks = list.getView().findViewById(R.id.slist);
		assertTrue(waitFor(() -> count(tracks) == 10));
		tracks.startLoadMore();
		later(1000);
		assertTrue(waitFor(() -> count(tracks) == 20));
		assertEquals(R.drawable.choose_model, plusIcon(tracks, 11));
		assertEquals(R.drawable.himalayaconcern_select, plusIcon(tracks, 1));

		android.view.View plus = new android.view.View(list.getActivity());
		plus.setTag(0);
		list.new AddModeClickListener().onClick(plus);
		assertEquals(2, dao.queryAllChildList(device.getUsername(), device.getUid()).size());

		Bundle mb = new Bundle();
		mb.putString("uid", device.getUid());
		mb.putString("listtype", "Child");
		YunModelMusicListFragment upload = with(new YunModelMusicListFragment(), mb);
		show(upload, R.id.set_content);
		ListView rows = upload.getView().findViewById(R.id.model_music);
		assertEquals(2, rows.getAdapter().getCount());
		upload.getView().findViewById(R.id.add).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.device(YUN).lists.get("Child") != null
				&& GatewayStandIn.device(YUN).lists.get("Child").size() == 2));
		List<JSONObject> songs = GatewayStandIn.device(YUN).lists.get("Child");
		assertEquals("http://3rd.ximalaya.com/audio/20001.mp3", songs.get(1).getString("P"));
	}

	/** The child category's tags open the albums of a tag; the sleep list's catalogue lists the sleep albums. */
	@Test
	public void childTagsAndSleepAlbums() {
		Bundle b = args(4);
		b.putString("id", "6");
		b.putString("titleName", "Child");
		YunClassifyLabelFragment label = with(new YunClassifyLabelFragment(), b);
		Host host = show(label, R.id.set_content);
		GridView tags = label.getView().findViewById(R.id.definitecontent);
		assertTrue(waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2));
		tags.performItemClick(null, 0, 0);
		idle();
		Fragment albums = host.getSupportFragmentManager().findFragmentById(R.id.set_content);
		assertTrue(albums instanceof YunSpecialsFragment);
		ListView list = albums.getView().findViewById(R.id.specialscontent);
		assertTrue(waitFor(() -> count(list) == 1));
		assertEquals("Nursery Rhymes", ((SpecialCount) list.getAdapter().getItem(0)).getTitle());

		Bundle sb = args(3);
		sb.putString("titlename", "Sleep");
		YunSpecialsFragment sleep = with(new YunSpecialsFragment(), sb);
		show(sleep, R.id.set_content);
		ListView sleepList = sleep.getView().findViewById(R.id.specialscontent);
		assertTrue(waitFor(() -> count(sleepList) == 3));
	}

	/** The picture of the row's "+" button: picked or not. */
	private static int plusIcon(ListView v, int row) {
		android.view.View item = v.getAdapter().getView(row, null, v);
		android.widget.ImageView plus = item.findViewById(R.id.addModel);
		return org.robolectric.Shadows.shadowOf(plus.getDrawable()).getCreatedFromResId();
	}

	private static int count(ListView v) {
		return v.getAdapter() == null ? 0 : ((android.widget.HeaderViewListAdapter) v.getAdapter()).getWrappedAdapter().getCount();
	}
}
