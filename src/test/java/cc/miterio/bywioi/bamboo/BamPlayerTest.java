/*
 * Checks the Bamboo player pages by clicking through BambooSourceActivity and watching the
 * GatewayStandIn device. Each test first seeds the device's lists or its state map and then opens
 * the home page, so what the page loads comes from that seed. Status reports are pushed by hand
 * with pushStatus. Commands are checked by scanning the frames the device received, through sent,
 * while changes of state are read straight from the device object. The second test also drives
 * XmPlayerManager to move playback to the phone and back.
 */
package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.bamboo.BambooTestSupport.songs;
import static cc.miterio.bywioi.bamboo.BambooTestSupport.top;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.nio.charset.StandardCharsets;

import standin.GatewayStandIn;

/** The full player on the device: a song of a list plays, pauses, goes on, changes mode and is liked. */
@RunWith(RobolectricTestRunner.class)
public class BamPlayerTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Polls the jn frames the device has received for one whose text, decoded as UTF-8 from byte
	 * 22 on, contains part; the first 22 bytes are skipped so only the payload is searched.
	 */
	private static boolean sent(String part) {
		return waitFor(() -> GatewayStandIn.received("jn").stream()
				.anyMatch(b -> new String(b, 22, b.length - 22, StandardCharsets.UTF_8).contains(part)));
	}

	@Test
	public void songOfAListPlaysOnTheDevice() {
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		BambooTestSupport.synced(c, bam);
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		d.lists.put("Like", songs("a.mp3"));
		d.lists.put("Road", songs("b.mp3", "c.mp3"));
		d.listTables.put("Road", "MusicList");
		d.lists.put("LocalMusic", songs("g.mp3"));// the TF card: no song list, not counted
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		ListView lists = a.findViewById(R.id.bammySong);
		// Two rows: Like and Road, with LocalMusic left out.
		assertTrue(waitFor(() -> lists.getAdapter().getCount() == 2));
		assertEquals("(1)", ((TextView) a.findViewById(R.id.souce_total)).getText().toString());
		// Position 1 is expected to be Road: the next page must hold its two songs, and clicking
		// the second of them must send c.mp3.
		lists.performItemClick(null, 1, 1);
		assertTrue(top(a) instanceof BamSongsFragment);
		ListView songs = top(a).getView().findViewById(R.id.songlist);
		assertTrue(waitFor(() -> count(songs) == 2));
		songs.performItemClick(null, 1, 1);
		assertTrue(top(a) instanceof BamMusicPlayerFragment);
		assertTrue(sent("ReqMusicPlayResource") && sent("c.mp3"));
		View p = top(a).getView();
		GatewayStandIn.pushStatus(BAM);// its report after the request may come before the page listens
		// musicStatus is read by reflection from the fragment now on top; it holds 1 once the
		// pushed status has arrived.
		assertTrue(waitFor(() -> Integer.valueOf(1).equals(getField(top(a), "musicStatus"))));// the device reported it plays
		p.findViewById(R.id.musicplay).performClick();
		assertTrue(sent("ReqMusicPlayControl"));
		p.findViewById(R.id.musicModel).performClick();
		assertTrue(sent("ReqMusicCycleMode"));
		p.findViewById(R.id.likemusic).performClick();
		// Liking the playing song adds it to Like, so the list goes from its one seeded song to
		// two.
		assertTrue(waitFor(() -> d.lists.get("Like").size() == 2));
	}

	@Test
	public void playbackMovesToThePhoneAndBackKeepingTrackAndPosition() throws Exception {
		Context c = begin();
		standin.AudioContentStandIn.start();
		WifiDevices bam = store(c, BAM);
		BambooTestSupport.synced(c, bam);
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		// These entries are put into the device state before the page opens, so the status pushed
		// below reports a Himalaya album with track 3, id 20003, playing.
		Object[][] album = { { "ListType", "Album" }, { "PlayResource", "HimalayaAlbum" }, { "ResourceName", "The Long Road" },
				{ "ResourcePath", "http://3rd.ximalaya.com/albums/1001/tracks" }, { "AlbumTrackNo", 3 }, { "AlbumTrackId", 20003 },
				{ "AlbumTrackName", "The Long Road 3" }, { "PlayControl", "Playing" }, { "TotalProgress", 134 } };
		for (Object[] kv : album) {
			d.state.put((String) kv[0], kv[1]);
		}
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		GatewayStandIn.pushStatus(BAM);
		assertTrue(waitFor(() -> Integer.valueOf(1).equals(getField(a, "musicStatus"))));
		a.findViewById(R.id.bamsource_Button).performClick();
		assertTrue(top(a) instanceof BamMusicPlayerFragment);
		top(a).getView().findViewById(R.id.playModel).performClick();// to the phone
		XmPlayerManager phone = XmPlayerManager.getInstance(c);
		// The phone must play the track named by AlbumTrackName, which shows the album state was
		// carried over.
		assertTrue(waitFor(() -> phone.isPlaying() && "The Long Road 3".equals(((Track) phone.getCurrSound()).getTrackTitle())));
		// Handing play to the phone pauses the device.
		assertTrue(waitFor(() -> "Pause".equals(d.state.get("PlayControl"))));
		// Letting the phone reach 2000 before switching back is what lets the device's
		// CurrentProgress, checked below, be at least 2.
		assertTrue(waitFor(() -> phone.getPlayCurrPosition() >= 2000));
		top(a).getView().findViewById(R.id.playModel).performClick();// back to the device
		assertTrue(waitFor(() -> !phone.isPlaying() && "Playing".equals(d.state.get("PlayControl"))));
		// The device resumes the same track id, 20003, at a progress carried over from the phone
		// instead of zero.
		assertTrue(d.state.getIntValue("AlbumTrackId") == 20003 && d.state.getIntValue("CurrentProgress") >= 2);
	}

	/** A Bamboo on firmware 2.0.1 plays a Himalaya album with no path yet; switching play to the phone shows no "hardware version too low" banner. */
	@Test
	public void newerFirmwareIsNotTooLowWhenPlayMovesToThePhone() {
		Context c = begin();
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		d.firmware = "2.0.1";
		WifiDevices bam = store(c, BAM);
		BambooTestSupport.synced(c, bam);
		d.state.put("ListType", "Album");
		d.state.put("PlayResource", "HimalayaAlbum");
		d.state.put("PlayControl", "Playing");
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		GatewayStandIn.pushStatus(BAM);
		assertTrue(waitFor(() -> Integer.valueOf(1).equals(getField(a, "musicStatus"))));
		a.findViewById(R.id.bamsource_Button).performClick();
		assertTrue(top(a) instanceof BamMusicPlayerFragment);
		View p = top(a).getView();
		// The switch to the phone must be offered at all for this firmware.
		assertEquals(View.VISIBLE, p.findViewById(R.id.playModel).getVisibility());
		p.findViewById(R.id.playModel).performClick();// to the phone
		assertEquals(View.GONE, p.findViewById(R.id.outline).getVisibility());
		String tips = ((TextView) p.findViewById(R.id.error_tips)).getText().toString();
		// The tips text is passed as the assertion message, so a failure shows what was displayed.
		assertTrue(tips, !c.getString(R.string.hardwareversions_low).equals(tips));
	}
}
