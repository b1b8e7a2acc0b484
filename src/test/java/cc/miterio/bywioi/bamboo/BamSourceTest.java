/*
 * Drives the Bamboo music-source screen under Robolectric against GatewayStandIn. Each test calls
 * begin(), stores the BAM device, and opens the screen through BambooTestSupport.home. It then
 * taps views and checks either the screen's own state or what the device side received or now
 * holds. The checks cover the radio list, the phone-music buttons and the mini player bar.
 * tearDown runs end() after every test so that state set up by begin() does not carry into the
 * next test.
 */
package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.BroadcastModel;
import cc.miterio.bywioi.yun.dao.BroadcastDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.GatewayStandIn;

/** The music-source home of the Bamboo: radio stations, phone music, the player bar (its song lists: BamPlayerTest). */
@RunWith(RobolectricTestRunner.class)
public class BamSourceTest {

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void radioStationsAreSortedByPinyinFilteredAndPlayedOnTheDevice() {
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		// Three Chinese names and one Latin one. By pinyin initial they become Z, B, Y and M, so
		// sorting must give B (北京新闻), M (Music FM), Y (音乐台) and then Z (中国之声).
		String[][] stations = { { "中国之声", "http://radio.example/zg" }, { "北京新闻", "http://radio.example/bj" },
				{ "音乐台", "http://radio.example/yy" }, { "Music FM", "http://radio.example/fm" } };
		List<BroadcastModel> models = new ArrayList<BroadcastModel>();
		for (String[] s : stations) {
			BroadcastModel m = new BroadcastModel();
			m.setBroadcast(s[0]);
			m.setUrl(s[1]);
			models.add(m);
		}
		// The stations are written to the database before the screen opens, so the radio page
		// finds them when it loads its list.
		new BroadcastDao(c).insBroadcasts(models);
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		a.findViewById(R.id.radio).performClick();
		// top() idles the main looper before looking up the content frame, so the fragment that
		// the click committed is already in place.
		View v = BambooTestSupport.top(a).getView();
		ListView list = v.findViewById(R.id.country_lvcountry);
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			order.append(((BroadcastModel) list.getAdapter().getItem(i)).getSortLetters());
		}
		// Only the first four letters are compared. Any entries after these four do not fail the
		// check.
		assertTrue(order.toString().startsWith("BMYZ"));
		((EditText) v.findViewById(R.id.filter_edit)).setText("zhong");
		// "zhong" must match only 中国之声, which leaves one row. That is why the click below uses
		// position 0.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The first 22 bytes of each received frame come before the JSON body. In that JSON a
		// slash is escaped as "\/", so the search text is radio.example\/zg.
		assertTrue(waitFor(() -> GatewayStandIn.received("jn").stream()
				.anyMatch(b -> new String(b, 22, b.length - 22, StandardCharsets.UTF_8).contains("radio.example\\/zg"))));
	}

	@Test
	public void phoneMusicHelpOpensAnInstalledPlayerOrSaysToInstallIt() {
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		// Only this player gets an activity with a MAIN/LAUNCHER filter. The other player's button
		// therefore finds nothing to open and must show the install toast.
		android.content.ComponentName qq = new android.content.ComponentName("com.tencent.qqmusic", "com.tencent.qqmusic.Main");
		org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(c.getPackageManager());
		pm.addActivityIfNotPresent(qq);
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(qq, launcher);
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		a.findViewById(R.id.phone).performClick();
		View v = BambooTestSupport.top(a).getView();
		v.findViewById(R.id.kugou).performClick();
		assertEquals(c.getString(R.string.setUpKugou), toast());
		v.findViewById(R.id.qqmusic).performClick();
		// getNextStartedActivity returns the intent that the tap launched, so its package shows
		// which app was opened.
		assertEquals("com.tencent.qqmusic", org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void miniBarPausesResumesPicksFromThePlaylistAndCyclesTheMode() {
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		// synced writes the play-state row with PlayControl "Stop", which the screen reads for
		// this device.
		BambooTestSupport.synced(c, bam);
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		d.lists.put("LocalMusic", BambooTestSupport.songs("a.mp3", "b.mp3"));
		// The device reports a.mp3 from LocalMusic as playing, in SingleCycle mode.
		String[][] playing = { { "PlayResource", "LocalMusic" }, { "ResourceName", "a.mp3" },
				{ "ResourcePath", "/mnt/sda1/music/a.mp3" }, { "PlayControl", "Playing" }, { "CycleMode", "SingleCycle" } };
		for (String[] kv : playing) {
			d.state.put(kv[0], kv[1]);
		}
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		// The pushed status brings the device state in, and the screen then sets musicStatus to 1
		// for playing.
		GatewayStandIn.pushStatus(BAM);
		assertTrue(waitFor(() -> Integer.valueOf(1).equals(getField(a, "musicStatus"))));
		// A tap while playing makes the device pause, and musicStatus becomes 2. A second tap
		// while paused sends "Continue", not a fresh play.
		a.findViewById(R.id.musicplay).performClick();
		assertTrue(waitFor(() -> "Pause".equals(d.state.get("PlayControl"))));
		assertTrue(waitFor(() -> Integer.valueOf(2).equals(getField(a, "musicStatus"))));
		a.findViewById(R.id.musicplay).performClick();
		assertTrue(waitFor(() -> "Continue".equals(d.state.get("PlayControl"))));
		a.findViewById(R.id.muischost2).performClick();
		ListView list = (ListView) getField(a, "musiclist");
		assertTrue(waitFor(() -> count(list) == 2));
		// With the two songs listed, position 2 is what selects b.mp3, as the device's new
		// ResourcePath shows.
		list.performItemClick(null, 2, 2);
		assertTrue(waitFor(() -> "/mnt/sda1/music/b.mp3".equals(d.state.get("ResourcePath"))));
		((View) getField(a, "musicModel2")).performClick();
		assertTrue(waitFor(() -> "SequenceCycle".equals(d.state.get("CycleMode"))));
	}
}
