package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import standin.GatewayStandIn;

/** The Bamboo's audio catalogue, from its music-source screen: hot anchors and following, subscribing, an album's track played, search with its history. */
@RunWith(RobolectricTestRunner.class)
public class BambooCatalogueTest {
	private WifiDevices device;
	private ActivityController<BambooSourceActivity> screen;

	@Before
	public void setUp() {
		audio();
		device = store(begin(), BAM);
	}

	@After
	public void tearDown() {
		close(screen);
		end();
	}

	/** The source screen as the home list starts it, its catalogue tile tapped. */
	private BamHimalayasFragment catalogue() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BambooSourceActivity.class).putExtra("wifiDevice", device);
		screen = Robolectric.buildActivity(BambooSourceActivity.class, i).setup();
		screen.get().findViewById(R.id.himalayas).performClick();
		BamHimalayasFragment home = (BamHimalayasFragment) top();
		assertTrue(waitFor(() -> count(home.getView().findViewById(R.id.special)) == 4 && count(home.getView().findViewById(R.id.zhubos)) == 6));
		return home;
	}

	/** The catalogue's menu entry (followed, subscribed, search). */
	private Fragment menu(BamHimalayasFragment home, int entry) {
		home.getView().findViewById(R.id.title_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return top();
	}

	private Fragment top() {
		return BambooTestSupport.top(screen.get());
	}

	/** Whether the device was asked to play what a request names. */
	private static boolean played(String part) {
		return waitFor(() -> GatewayStandIn.received("jn").stream().anyMatch(b -> new String(b, StandardCharsets.UTF_8).contains(part)));
	}

	/** The banner's first hot track plays on the device; hot anchors (one page, then no more): follow one, open its albums, see it among the followed. */
	@Test
	public void hotAnchorsAreFollowed() {
		BamHimalayasFragment home = catalogue();
		AdapterView<?> banner = home.getView().findViewById(R.id.banner_gallery);
		assertTrue(waitFor(() -> banner.getAdapter() != null));
		banner.performItemClick(null, 0, 0);
		assertTrue(top() instanceof BamMusicPlayerFragment);
		assertTrue(played("audio\\/20052.mp3"));// the most played track
		back(screen.get());
		home.getView().findViewById(R.id.hotzhubo).performClick();
		ListView anchors = top().getView().findViewById(R.id.zhubocontent);
		assertTrue(waitFor(() -> count(anchors) == 7));
		((cc.miterio.bywioi.zlistview.ZListView) anchors).startLoadMore();
		later(1000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noMoreDate), toast());
		anchors.getAdapter().getView(0, null, anchors).findViewById(R.id.attentionbutton).performClick();
		idle();
		HimalayasAttentionDao dao = new HimalayasAttentionDao(screen.get());
		assertEquals("Anna Reader", dao.queryAllAttention(device.getUsername(), device.getUid()).get(0).getNickname());
		anchors.performItemClick(null, 0, 0);
		ListView albums = top().getView().findViewById(R.id.zhubospecial);
		assertTrue(waitFor(() -> count(albums) == 2));
		back(screen.get());
		back(screen.get());
		assertEquals(1, count(menu(home, R.id.attention).getView().findViewById(R.id.attentionlist)));
	}

	/** An album of the recommended list ("More") subscribed is marked there, the list as long as before, and listed among the subscribed; opened from there, cancelling it (after the confirm prompt) removes it. */
	@Test
	public void subscribeToggles() {
		BamHimalayasFragment home = catalogue();
		home.getView().findViewById(R.id.specialmore).performClick();
		ListView albums = top().getView().findViewById(R.id.specialscontent);
		assertTrue(waitFor(() -> count(albums) == 10));
		String title = ((SpecialCount) albums.getItemAtPosition(0)).getTitle();
		albums.performItemClick(null, 0, 0);
		top().getView().findViewById(R.id.subscibebutton).performClick();
		HimalayasSubscibeDao dao = new HimalayasSubscibeDao(screen.get());
		assertEquals(title, dao.queryAllSubscibe(device.getUsername(), device.getUid()).get(0).getTitle());
		back(screen.get());
		settle(500);// the list reloads its first page
		assertTrue(waitFor(() -> count(albums) == 10 && ((SpecialCount) albums.getItemAtPosition(0)).getValue() == 1));
		back(screen.get());
		ListView subscribed = menu(home, R.id.subcibe).getView().findViewById(R.id.subscibelist);
		assertEquals(1, count(subscribed));
		subscribed.performItemClick(null, 0, 0);
		top().getView().findViewById(R.id.subscibebutton).performClick();
		assertEquals(1, dao.queryAllSubscibe(device.getUsername(), device.getUid()).size());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.prompt_confim).performClick();
		assertTrue(dao.queryAllSubscibe(device.getUsername(), device.getUid()).isEmpty());
	}

	/** A search word finds tracks, albums and anchors, and is kept in the history; a track found plays on the device. */
	@Test
	public void searchFindsTracksAlbumsAndAnchors() {
		View v = menu(catalogue(), R.id.himalayassearch).getView();
		((ClearEditText) v.findViewById(R.id.filter_edit)).setText("sleep");
		assertTrue(waitFor(() -> count(v.findViewById(R.id.voice)) == 4
				&& count(v.findViewById(R.id.searchspecial)) == 2 && count(v.findViewById(R.id.persion)) == 1));
		assertEquals("[sleep]", new SearchHistoryDao(screen.get()).queryAllSearchHistory(device.getUsername(), device.getUid()).toString());
		((ListView) v.findViewById(R.id.voice)).performItemClick(null, 0, 0);
		assertTrue(top() instanceof BamMusicPlayerFragment);
		assertTrue(played("3rd.ximalaya.com\\/audio\\/20052.mp3"));
	}

	/** A track picked in an album plays on the device, which reports its title: the player shows it. */
	@Test
	public void albumTrackPlaysWithTheTitleTheDeviceReports() {
		BambooTestSupport.synced(RuntimeEnvironment.getApplication(), device);
		GridView albums = catalogue().getView().findViewById(R.id.special);
		albums.performItemClick(null, 0, 0);
		ListView tracks = top().getView().findViewById(R.id.slist);
		assertTrue(waitFor(() -> count(tracks) > 2));
		String title = ((cc.miterio.bywioi.yun.himalayas.bo.SpecialList) ((HeaderViewListAdapter) tracks.getAdapter()).getWrappedAdapter().getItem(2)).getTitle();
		tracks.performItemClick(null, 2, 2);
		assertTrue(top() instanceof BamMusicPlayerFragment);
		android.widget.TextView shown = top().getView().findViewById(R.id.now_music_name_tv);
		assertTrue(waitFor(() -> title.contentEquals(shown.getText())));
		assertEquals(title, ((android.widget.TextView) screen.get().findViewById(R.id.bamsource_Button)).getText().toString());
	}
}
