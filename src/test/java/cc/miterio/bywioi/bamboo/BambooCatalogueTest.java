package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.yun.himalayas.AudioTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.sortlist.ClearEditText;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;
import cc.miterio.bywioi.yun.himalayas.dao.SearchHistoryDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import standin.GatewayStandIn;

/** The Bamboo's audio catalogue: hot anchors and following, subscribing, search with its history. */
@RunWith(RobolectricTestRunner.class)
public class BambooCatalogueTest {
	private WifiDevices device;
	private Host host;

	@Before
	public void begin() {
		device = setUp(BAMBOO);
	}

	@After
	public void end() {
		tearDown();
	}

	private Bundle args() {
		Bundle b = new Bundle();
		b.putString("uid", device.getUid());
		b.putInt("type", 1);
		b.putString("deviceType", "bamboo");
		return b;
	}

	private Fragment top() {
		idle();
		return host.getSupportFragmentManager().findFragmentById(R.id.id_content);
	}

	/** Home: hot-track banner; hot anchors (one page, then no more); follow one, open its albums, see it among the followed. */
	@Test
	public void hotAnchorsAreFollowed() {
		BamHimalayasFragment home = new BamHimalayasFragment();
		home.setArguments(args());
		host = show(home, R.id.id_content);
		assertTrue(waitFor(() -> count(home.getView().findViewById(R.id.banner_gallery)) > 0));
		home.getView().findViewById(R.id.hotzhubo).performClick();
		ListView anchors = top().getView().findViewById(R.id.zhubocontent);
		assertTrue(waitFor(() -> count(anchors) == 7));
		((cc.miterio.bywioi.zlistview.ZListView) anchors).startLoadMore();
		later(1000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noMoreDate), toast());
		View follow = anchors.getAdapter().getView(0, null, anchors).findViewById(R.id.attentionbutton);
		follow.performClick();
		idle();
		HimalayasAttentionDao dao = new HimalayasAttentionDao(host);
		assertEquals("Anna Reader", dao.queryAllAttention(device.getUsername(), device.getUid()).get(0).getNickname());
		anchors.performItemClick(null, 0, 0);
		ListView albums = top().getView().findViewById(R.id.zhubospecial);
		assertTrue(waitFor(() -> count(albums) == 2));

		AttentionFragment followed = new AttentionFragment();
		followed.setArguments(args());
		host.getSupportFragmentManager().beginTransaction().replace(R.id.id_content, followed).commit();
		ListView list = top().getView().findViewById(R.id.attentionlist);
		assertEquals(1, count(list));
	}

	/** Subscribing an album lists it among the subscribed; cancelling it (after the confirm prompt) removes it. */
	@Test
	public void subscribeToggles() {
		SpecialCount album = new SpecialCount();
		album.setId("1003");
		album.setTitle("Pop Hits Weekly");
		album.setPlays_count("120000");
		album.setLast_uptrack_at("2023-12-17 08:00");
		Bundle b = args();
		b.putSerializable("specialCount", album);
		SpecialListFragment f = new SpecialListFragment();
		f.setArguments(b);
		host = show(f, R.id.id_content);
		HimalayasSubscibeDao dao = new HimalayasSubscibeDao(host);
		View button = f.getView().findViewById(R.id.subscibebutton);
		button.performClick();
		assertEquals(1, dao.queryAllSubscibe(device.getUsername(), device.getUid()).size());
		SubscibeFragment subscribed = new SubscibeFragment();
		subscribed.setArguments(args());
		host.getSupportFragmentManager().beginTransaction().add(R.id.id_content, subscribed).commit();
		assertEquals(1, count(top().getView().findViewById(R.id.subscibelist)));
		button.performClick();
		assertEquals(1, dao.queryAllSubscibe(device.getUsername(), device.getUid()).size());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.prompt_confim).performClick();
		assertTrue(dao.queryAllSubscibe(device.getUsername(), device.getUid()).isEmpty());
	}

	/** A search word finds tracks, albums and anchors, and is kept in the history; a track found plays on the device. */
	@Test
	public void searchFindsTracksAlbumsAndAnchors() {
		HimalayasSearchFragment f = new HimalayasSearchFragment();
		f.setArguments(args());
		host = show(f, R.id.id_content);
		((ClearEditText) f.getView().findViewById(R.id.filter_edit)).setText("sleep");
		View v = f.getView();
		assertTrue(waitFor(() -> count(v.findViewById(R.id.voice)) == 4
				&& count(v.findViewById(R.id.searchspecial)) == 2 && count(v.findViewById(R.id.persion)) == 1));
		assertEquals("[sleep]", new SearchHistoryDao(host).queryAllSearchHistory(device.getUsername(), device.getUid()).toString());
		ListView tracks = v.findViewById(R.id.voice);
		tracks.performItemClick(null, 0, 0);
		assertTrue(top() instanceof BamMusicPlayerFragment);
		assertTrue(waitFor(() -> GatewayStandIn.received("jn").stream()
				.anyMatch(b -> new String(b, StandardCharsets.UTF_8).contains("3rd.ximalaya.com\\/audio\\/200"))));
	}

	private static int count(View v) {
		Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}
}
