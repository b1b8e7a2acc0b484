/*
 * Robolectric tests of the YunDuo screen's music pickers. Each test stores a device, opens
 * RbgAndMusicActivity with it and opens settings. It then reaches a catalogue through an editor's
 * music button, the picker's add button and the popup's NetMusic entry. Some tests follow a path
 * from there; one goes to the device's cloud music instead. Results are read from adapter counts
 * polled with waitFor, from the DAO rows of stored picks, and from GatewayStandIn's device lists
 * and received frames. tearDown closes whatever controller `screen` still holds, then calls end();
 * a test that closes the screen itself first nulls the field.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import standin.GatewayStandIn;

/** The YunDuo's audio catalogue, from the device screen's pickers: timer ring, child list, sleep list. */
@RunWith(RobolectricTestRunner.class)
public class YunCatalogueTest {
	/**
	 * Stored in setUp and passed to the screen as its "wifiDevice" extra; its uid and username key
	 * the stored picks.
	 */
	private WifiDevices device;
	/**
	 * Set by settings() and closed in tearDown; each test that opens the screen leaves it here
	 * unless it closes it itself.
	 */
	private ActivityController<RbgAndMusicActivity> screen;

	@Before
	public void setUp() {
		audio();
		device = store(begin(), YUN);
	}

	@After
	public void tearDown() {
		close(screen);
		end();
	}

	/** The device screen as the home list starts it; settings opened. */
	private RbgAndMusicActivity settings() {
		// The stored device rides in the "wifiDevice" extra, the way the home list starts this
		// screen.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RbgAndMusicActivity.class).putExtra("wifiDevice", device);
		screen = Robolectric.buildActivity(RbgAndMusicActivity.class, i).setup();
		screen.get().findViewById(R.id.right).performClick();
		// Lets the settings fragment transaction commit before any test looks it up.
		idle();
		return screen.get();
	}

	private Fragment top() {
		// Idling first commits pending transactions, so the lookup returns the fragment most
		// recently put in set_content.
		idle();
		return screen.get().getSupportFragmentManager().findFragmentById(R.id.set_content);
	}

	/** Taps the editor's music button, then the picker's add button and its catalogue entry. */
	private Fragment catalogue(View editor, int music) {
		editor.findViewById(music).performClick();
		top().getView().findViewById(R.id.right).performClick();
		// Reads the popup shown last in the application, which the add button has just opened;
		// NetMusic is the catalogue entry in that popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.NetMusic).performClick();
		return top();
	}

	/** A timer's ring from the catalogue: seven categories and More (then all and Fewer), four albums, six anchors; an album opens its tracks, ten a page, in order, to the end. */
	@Test
	public void homeThenAlbumTracksToTheEnd() {
		RbgAndMusicActivity a = settings();
		a.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.timming).performClick();
		top().getView().findViewById(R.id.yun_timming_add_ll).performClick();
		View home = catalogue(top().getView(), R.id.ringingsong).getView();
		GridView cate = home.findViewById(R.id.cate);
		// Eight cells are seven categories plus More.
		assertTrue(waitFor(() -> cate.getAdapter() != null && cate.getAdapter().getCount() == 8));
		// Position 7 is More; the expanded grid has 10 cells, nine categories and Fewer.
		cate.performItemClick(null, 7, 7);
		idle();
		assertEquals(10, cate.getAdapter().getCount());
		// Position 9, the last cell, is Fewer, which folds the grid back to 8.
		cate.performItemClick(null, 9, 9);
		idle();
		assertEquals(8, cate.getAdapter().getCount());
		GridView special = home.findViewById(R.id.special);
		GridView zhubos = home.findViewById(R.id.zhubos);
		assertTrue(waitFor(() -> special.getAdapter() != null && special.getAdapter().getCount() == 4
				&& zhubos.getAdapter() != null && zhubos.getAdapter().getCount() == 6));
		assertEquals("The Long Road", ((SpecialCount) special.getAdapter().getItem(3)).getTitle());

		special.performItemClick(null, 3, 3);
		assertTrue(top() instanceof YunSpecialListFragment);
		ZListView tracks = top().getView().findViewById(R.id.slist);
		assertTrue(waitFor(() -> count(tracks) == 10));
		// Each load-more adds up to ten tracks: the first adds ten (20), the second adds the last
		// three (23).
		for (int expected : new int[] { 20, 23 }) {
			tracks.startLoadMore();
			later(1000);
			assertTrue(waitFor(() -> count(tracks) == expected));
		}
		// Index 10 is the first track of the second page, and its title ends in 11, so the pages
		// come in order.
		assertEquals("The Long Road 11", ((cc.miterio.bywioi.yun.himalayas.bo.SpecialList) tracks.getAdapter().getItem(10)).getTitle());
		// A fourth load finds nothing more: it gives the noMoreDate toast and leaves the count at
		// 23.
		tracks.startLoadMore();
		later(1000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noMoreDate), toast());
		assertEquals(23, count(tracks));
	}

	/** The child list's catalogue: a tag's album; a pick stays marked on its own row of a later page; leaving shows the picks, which go to the device's Child list. */
	@Test
	public void childPicksAcrossPagesArePushedToTheDevice() {
		// A child pick is stored before the screen opens, so the catalogue must mark it when its
		// row appears.
		ChildListDao dao = new ChildListDao(RuntimeEnvironment.getApplication());
		ChildList earlier = new ChildList();
		earlier.setTitle("Nursery Rhymes 12");
		earlier.setPlay_url_64("http://3rd.ximalaya.com/audio/20108.mp3");
		earlier.setModel("");
		earlier.setUid(device.getUid());
		earlier.setUsername(device.getUsername());
		dao.insChildList(earlier);
		RbgAndMusicActivity a = settings();
		((GridView) a.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.model)).performItemClick(null, 0, 0);
		top().getView().findViewById(R.id.right).performClick();// edit
		GridView tags = catalogue(top().getView(), R.id.child_choose_music).getView().findViewById(R.id.definitecontent);
		assertTrue(waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2));
		tags.performItemClick(null, 0, 0);
		ListView albums = top().getView().findViewById(R.id.specialscontent);
		assertTrue(waitFor(() -> count(albums) == 1));
		albums.performItemClick(null, 0, 0);
		ZListView tracks = top().getView().findViewById(R.id.slist);
		assertTrue(waitFor(() -> count(tracks) == 10));
		tracks.startLoadMore();
		later(1000);
		assertTrue(waitFor(() -> count(tracks) == 12));
		// Row 11 lies on the second page, and its icon must differ from row 1's; this is how the
		// stored pick is seen to keep its mark across pages.
		assertEquals(R.drawable.choose_model, plusIcon(tracks, 11));
		assertEquals(R.drawable.himalayaconcern_select, plusIcon(tracks, 1));
		// The row is built fresh from the adapter; tapping its add button stores a second pick
		// next to the earlier one.
		tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.addModel).performClick();
		assertEquals(2, dao.queryAllChildList(device.getUsername(), device.getUid()).size());

		// Three backs leave the track list, the album list and the tag grid in turn, returning to
		// the fragment listing the picks.
		back(screen.get());
		back(screen.get());
		back(screen.get());
		YunModelMusicListFragment upload = (YunModelMusicListFragment) top();
		assertEquals(2, ((ListView) upload.getView().findViewById(R.id.model_music)).getAdapter().getCount());
		upload.getView().findViewById(R.id.add).performClick();
		// Both conditions are checked so the size is read only once the device holds a Child list.
		assertTrue(waitFor(() -> GatewayStandIn.device(YUN).lists.get("Child") != null
				&& GatewayStandIn.device(YUN).lists.get("Child").size() == 2));
		List<JSONObject> songs = GatewayStandIn.device(YUN).lists.get("Child");
		assertEquals("http://3rd.ximalaya.com/audio/20043.mp3", songs.get(1).getString("P"));
	}

	/** The child list's catalogue, with a child pick stored, when the screen is closed: it closes instead of crashing. */
	@Test
	public void childCatalogueWithPicksCloses() {
		ChildList pick = new ChildList();
		pick.setTitle("Nursery Rhymes 12");
		pick.setPlay_url_64("http://3rd.ximalaya.com/audio/20108.mp3");
		pick.setModel("");
		pick.setUid(device.getUid());
		pick.setUsername(device.getUsername());
		new ChildListDao(RuntimeEnvironment.getApplication()).insChildList(pick);
		RbgAndMusicActivity a = settings();
		((GridView) a.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.model)).performItemClick(null, 0, 0);
		top().getView().findViewById(R.id.right).performClick();// edit
		assertTrue(catalogue(top().getView(), R.id.child_choose_music) instanceof YunClassifyLabelFragment);
		// The field is nulled before closing so tearDown does not close the same controller a
		// second time; the test passes if this close throws nothing.
		ActivityController<RbgAndMusicActivity> s = screen;
		screen = null;
		close(s);
	}

	/** The sleep list's catalogue lists the sleep albums. */
	@Test
	public void sleepAlbums() {
		RbgAndMusicActivity a = settings();
		((GridView) a.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.model)).performItemClick(null, 1, 1);
		top().getView().findViewById(R.id.right).performClick();// edit
		Fragment sleep = catalogue(top().getView(), R.id.music_model);
		assertTrue(sleep instanceof YunSpecialsFragment);
		ListView sleepList = sleep.getView().findViewById(R.id.specialscontent);
		assertTrue(waitFor(() -> count(sleepList) == 3));
	}

	/** The sleep list's catalogue, with a sleep pick stored, when the phone turns: the screen is rebuilt instead of crashing. */
	@Test
	public void sleepAlbumsWithPicksSurviveATurn() {
		cc.miterio.bywioi.yun.himalayas.bo.SleepList pick = new cc.miterio.bywioi.yun.himalayas.bo.SleepList();
		pick.setTitle("Night Rain");
		pick.setPlay_url_64("http://3rd.ximalaya.com/audio/20108.mp3");
		pick.setModel("");
		pick.setUid(device.getUid());
		pick.setUsername(device.getUsername());
		// A sleep pick is stored first, so the screen that is rebuilt already has a pick to show.
		new cc.miterio.bywioi.yun.himalayas.dao.SleepListDao(RuntimeEnvironment.getApplication()).insSleepList(pick);
		RbgAndMusicActivity a = settings();
		((GridView) a.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.model)).performItemClick(null, 1, 1);
		top().getView().findViewById(R.id.right).performClick();// edit
		Fragment sleep = catalogue(top().getView(), R.id.music_model);
		assertTrue(sleep instanceof YunSpecialsFragment);
		// recreate() replaces the activity, and screen.get() then returns the new one, so top()
		// checks the rebuilt screen.
		screen.recreate();
		idle();
		assertNotNull(top());
	}

	/** A timer's ring from the device's cloud music: two rows deleted before the device answers both leave the list, each asked once. */
	@Test
	public void twoCloudSongsDeletedAtOnceBothLeave() {
		List<JSONObject> cloud = new java.util.ArrayList<JSONObject>();
		for (String name : new String[] { "Rain", "Wind", "Snow" }) {
			JSONObject song = new JSONObject();
			song.put("N", name);
			song.put("P", "/mnt/disk/" + name + ".mp3");
			song.put("R", "LocalMusic");
			song.put("T", 200);
			cloud.add(song);
		}
		GatewayStandIn.device(YUN).lists.put("LocalMusic", cloud);
		RbgAndMusicActivity a = settings();
		a.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.timming).performClick();
		top().getView().findViewById(R.id.yun_timming_add_ll).performClick();
		top().getView().findViewById(R.id.ringingsong).performClick();
		View ring = top().getView();
		// Waits for the disk-status request before opening the picker, so its answer can arrive
		// during the settle.
		assertTrue(waitFor(() -> GatewayStandIn.received("jn").stream().anyMatch(b -> new String(b).contains("ReqCloudDiskStatus"))));
		settle(300);// the disk is reported enabled
		ring.findViewById(R.id.right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.localMusic).performClick();
		assertTrue(top() instanceof YunMusicListingFragment);
		ListView songs = top().getView().findViewById(R.id.musiclist);
		assertTrue(waitFor(() -> count(songs) == 3));
		// Both rows are tapped back to back, before the device answers the first delete.
		songs.getAdapter().getView(0, null, songs).findViewById(R.id.ll).performClick();
		songs.getAdapter().getView(1, null, songs).findViewById(R.id.ll).performClick();
		// One song must be left both on the device and on the screen.
		assertTrue(waitFor(() -> cloud.size() == 1 && count(songs) == 1));
		int rainAsked = 0;
		// Counts the delete requests for Rain among the received "jn" frames; exactly one means
		// the first delete was not sent again.
		for (byte[] f : GatewayStandIn.received("jn")) {
			String s = new String(f, java.nio.charset.StandardCharsets.UTF_8);
			if (s.contains("\"Delete\"") && s.contains("Rain.mp3")) {
				rainAsked++;
			}
		}
		assertEquals(1, rainAsked);
	}

	/** The picture of the row's "+" button: picked or not. */
	private static int plusIcon(ListView v, int row) {
		// The row view is built fresh from the adapter, so the icon is the one the adapter sets
		// for that position.
		android.view.View item = v.getAdapter().getView(row, null, v);
		android.widget.ImageView plus = item.findViewById(R.id.addModel);
		// Returns the resource id the shadow recorded for the drawable of the row's addModel
		// image.
		return org.robolectric.Shadows.shadowOf(plus.getDrawable()).getCreatedFromResId();
	}
}
