/*
 * Drives the song-list pages of BambooSourceActivity against the GatewayStandIn device's lists:
 * making a list, renaming and deleting one, paging and copying songs, deleting from the TF card
 * and adding to a list, and the back path from the children's songs. Each test seeds d.lists, and
 * d.listTables for some of them, before the home page opens. Most results are then read from
 * d.lists instead of the screen. row finds a list's row by its title, and dialogs are reached
 * through the fragments' customView fields.
 */
package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.bamboo.BambooTestSupport.songs;
import static cc.miterio.bywioi.bamboo.BambooTestSupport.top;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.bamboo.bo.BambooList;
import cc.miterio.bywioi.bamboo.dao.BambooListDao;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.zlistview.ZListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.GatewayStandIn;

/** The Bamboo's song lists: list, create, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class BamSongListTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Reads a string resource from the application, so the method needs no Context argument.
	 */
	private static String text(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void newListNeedsAShortNameAndOpensItsSongs() {
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		d.lists.put("Like", songs("a.mp3"));
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		a.findViewById(R.id.bamSongList).performClick();
		assertTrue(top(a) instanceof BambooListingFragment);
		top(a).getView().findViewById(R.id.addMusicList).performClick();
		assertTrue(top(a) instanceof BamAddSongListFragment);
		View v = top(a).getView();
		((EditText) v.findViewById(R.id.titlename)).setText("A name far too long");
		// The 19-character name is refused with the overstep toast; the 7-character Kitchen then
		// goes through.
		v.findViewById(R.id.right).performClick();
		assertEquals(text(R.string.overstep), toast());
		((EditText) v.findViewById(R.id.titlename)).setText("Kitchen");
		v.findViewById(R.id.right).performClick();
		// Saving a new list opens that list's songs page.
		assertTrue(waitFor(() -> top(a) instanceof BamSongsFragment));
		assertTrue(d.lists.containsKey("Kitchen"));
		// The refused name never reached the device.
		assertFalse(d.lists.containsKey("A name far too long"));
	}

	/** The row of the list named name, once the screen shows it. */
	private static View row(ListView list, String name) {
		View[] found = new View[1];
		assertTrue(waitFor(() -> {
			// Footer rows are left out of the count, and each row is built fresh with getView so
			// its title can be read and its buttons clicked.
			for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				if (name.equals(((android.widget.TextView) v.findViewById(R.id.listTitleName)).getText().toString())) {
					// A one-slot array carries the row out, since a lambda cannot assign a local
					// variable.
					found[0] = v;
					return true;
				}
			}
			return false;
		}));
		// Never null here: if no row matched, waitFor's false already failed the assertion.
		return found[0];
	}

	@Test
	public void listIsRenamedAndDeleted() {
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		d.lists.put("Like", songs("a.mp3"));
		d.lists.put("Road", songs("b.mp3", "c.mp3"));
		d.listTables.put("Road", "MusicList");
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		a.findViewById(R.id.bamSongList).performClick();
		BambooListingFragment f = (BambooListingFragment) top(a);
		ListView list = f.getView().findViewById(R.id.mymusiclist);
		row(list, "Road").findViewById(R.id.rename).performClick();
		// customView is the fragment's rename dialog, read by reflection.
		View dialog = (View) getField(f, "customView");
		((EditText) dialog.findViewById(R.id.newName)).setText("Garden");
		dialog.findViewById(R.id.rename_ok).performClick();
		assertTrue(waitFor(() -> d.lists.containsKey("Garden") && !d.lists.containsKey("Road")));
		// Renaming keeps the list's two songs.
		assertEquals(2, d.lists.get("Garden").size());
		row(list, "Garden").findViewById(R.id.delete).performClick();
		((View) getField(f, "customView2")).findViewById(R.id.ok).performClick();
		assertTrue(waitFor(() -> !d.lists.containsKey("Garden")));
	}

	@Test
	public void songsComeSixAPageAndPickedOnesAreCopiedToAnotherList() {
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		d.lists.put("Like", songs("a.mp3"));
		// Eight songs: a page shows six, and loading more brings the last two.
		d.lists.put("Road", songs("s1.mp3", "s2.mp3", "s3.mp3", "s4.mp3", "s5.mp3", "s6.mp3", "s7.mp3", "s8.mp3"));
		d.lists.put("Night", songs("n.mp3"));
		for (String l : new String[] { "Like", "Road", "Night" }) {
			d.listTables.put(l, "MusicList");
		}
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		ListView lists = a.findViewById(R.id.bammySong);
		assertTrue(waitFor(() -> lists.getAdapter().getCount() == 3));
		lists.performItemClick(null, 1, 1);
		ZListView songs = top(a).getView().findViewById(R.id.songlist);
		assertTrue(waitFor(() -> count(songs) == 6));
		songs.startLoadMore();
		assertTrue(waitFor(() -> count(songs) == 8));
		top(a).getView().findViewById(R.id.choose).performClick();
		assertTrue(top(a) instanceof BatchOperationFragment);
		ZListView batch = top(a).getView().findViewById(R.id.bammySong);
		assertTrue(waitFor(() -> count(batch) > 2));
		// Rows 0 and 2 pick s1.mp3 and s3.mp3, so Night grows from one song to three and its third
		// entry's P is s3's path.
		batch.performItemClick(null, 0, 0);
		batch.performItemClick(null, 2, 2);
		top(a).getView().findViewById(R.id.addToList).performClick();
		AddMusicToListFragment pick = (AddMusicToListFragment) top(a);
		ZListView targets = pick.getView().findViewById(R.id.bammySong);
		assertTrue(waitFor(() -> count(targets) == 2));// the other lists: Like and Night
		// The row holding Night is found among the two targets.
		int night = "Night".equals(((cc.miterio.bywioi.yun.bo.MySongList) targets.getAdapter().getItem(0)).getSongname()) ? 0 : 1;
		targets.performItemClick(null, night, night);
		((View) getField(pick, "customView")).findViewById(R.id.ok).performClick();
		assertTrue(waitFor(() -> d.lists.get("Night").size() == 3));
		assertEquals("/mnt/sda1/music/s3.mp3", d.lists.get("Night").get(2).getString("P"));
	}

	@Test
	public void tfSongIsDeletedAndOthersArePickedIntoAList() {
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		d.lists.put("Like", songs("a.mp3"));
		d.lists.put("Road", songs("r.mp3"));
		d.lists.put("LocalMusic", songs("t1.mp3", "t2.mp3", "t3.mp3"));
		d.listTables.put("Road", "MusicList");
		// Listening starts before the home page opens, so every broadcast for BamSongsFragment is
		// recorded for the replay at the end.
		List<Intent> replies = listen(c, "BamSongsFragment");
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		a.findViewById(R.id.Tf).performClick();
		ZListView tf = top(a).getView().findViewById(R.id.musiclist);
		assertTrue(waitFor(() -> count(tf) == 3));
		tf.getAdapter().getView(0, null, tf).findViewById(R.id.ll).performClick();// the row's swiped-out delete
		assertTrue(waitFor(() -> count(tf) == 2));
		// The device's LocalMusic drops from three songs to two.
		assertEquals(2, d.lists.get("LocalMusic").size());
		a.getSupportFragmentManager().popBackStack();
		ListView lists = a.findViewById(R.id.bammySong);
		int road = 0;
		// Steps through the home rows until the one named Road.
		while (!"Road".equals(((cc.miterio.bywioi.yun.bo.MySongList) lists.getAdapter().getItem(road)).getSongname())) {
			road++;
		}
		lists.performItemClick(null, road, road);
		top(a).getView().findViewById(R.id.music_add).performClick();
		((View) getField(top(a), "customView2")).findViewById(R.id.localMusic).performClick();
		assertTrue(top(a) instanceof YunDuoMusicFragment);
		ZListView pick = top(a).getView().findViewById(R.id.musiclist);
		assertTrue(waitFor(() -> count(pick) == 2));
		pick.performItemClick(null, 0, 0);
		pick.performItemClick(null, 1, 1);
		top(a).getView().findViewById(R.id.add).performClick();
		// Road grows from its one song by the two picked.
		assertTrue(waitFor(() -> d.lists.get("Road").size() == 3));
		assertTrue(waitFor(() -> top(a) instanceof BamSongsFragment && count(top(a).getView().findViewById(R.id.songlist)) == 3));
		// back to the home, and an answer to the page's list query (the device's last, again) lands before the
		// page is gone: queued for it, delivered after
		top(a).getView().findViewById(R.id.ivTitleBtnLeft).performClick();
		// Replays the last reply recorded for BamSongsFragment after the back tap.
		LocalBroadcastManager.getInstance(c).sendBroadcast(replies.get(replies.size() - 1));
		a.getSupportFragmentManager().executePendingTransactions();
		idle();
		// The late reply must not bring the songs page back to the top.
		assertFalse(top(a) instanceof BamSongsFragment);
	}

	/**
	 * A list's page opens the children's songs to pick from; with picked songs stored, its back button opens the
	 * picked songs once, and closing the screen on the children's songs opens nothing.
	 */
	@Test
	public void childSongsBackOpensThePickedSongsOnce() {
		Context c = begin();
		audio();
		WifiDevices bam = store(c, BAM);
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		d.lists.put("Like", songs("a.mp3"));
		d.lists.put("Road", songs("r.mp3"));
		d.listTables.put("Road", "MusicList");
		// A BambooList stored for BAM and USER gives the back button picked songs to open.
		BambooList picked = new BambooList();
		picked.setUid(BAM);
		picked.setUsername(USER);
		picked.setTitle("Lullaby");
		picked.setPlay_url_64("http://3rd.ximalaya.com/lullaby.mp3");
		new BambooListDao(c).insBambooList(picked);
		Intent i = new Intent(c, BambooSourceActivity.class).putExtra("wifiDevice", bam);
		ActivityController<BambooSourceActivity> screen = Robolectric.buildActivity(BambooSourceActivity.class, i).setup();
		settle(500);
		BambooSourceActivity a = screen.get();
		ListView lists = a.findViewById(R.id.bammySong);
		assertTrue(waitFor(() -> lists.getAdapter().getCount() == 2));
		int road = "Road".equals(((cc.miterio.bywioi.yun.bo.MySongList) lists.getAdapter().getItem(0)).getSongname()) ? 0 : 1;
		lists.performItemClick(null, road, road);
		top(a).getView().findViewById(R.id.music_add).performClick();
		((View) getField(top(a), "customView2")).findViewById(R.id.childMusic).performClick();
		assertTrue(top(a) instanceof ClassifyLabelFragment);
		// The back-stack size before the back tap is the baseline for counting pages opened.
		int pages = a.getSupportFragmentManager().getBackStackEntryCount();
		top(a).getView().findViewById(R.id.title_back).performClick();
		assertTrue(top(a) instanceof ModelMusicListFragment);
		// The back button pushed exactly one page.
		assertEquals(pages + 1, a.getSupportFragmentManager().getBackStackEntryCount());
		// Going back from the picked songs returns to the children's songs instead of opening the
		// picked songs a second time.
		back(a);
		assertTrue(top(a) instanceof ClassifyLabelFragment);
		// Closing the screen with the children's songs on top must open nothing more and not fail.
		screen.pause().stop().destroy();
	}
}
