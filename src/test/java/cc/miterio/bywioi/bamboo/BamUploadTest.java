/*
 * Checks that phone songs reach the Bamboo. The Media provider serves twelve rows built from files
 * in the shared static dir. The first test opens the listing screen, selects every song and
 * confirms. It then checks that the files land in DeviceFtpStandIn's folder and that
 * GatewayStandIn records one success per file plus two "Add" frames. The second test checks that
 * AddMusicActivity registers a local broadcast receiver while open and drops it when closed. text
 * and count pull the JSON out of a frame and count how often a piece appears in it.
 */
package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.bamboo.BambooTestSupport.top;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.addmusic.AddMusicActivity;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.DeviceFtpStandIn;
import standin.GatewayStandIn;

/** Phone songs go to the Bamboo's disk over FTP, ten at a time, each registered on the device. */
@RunWith(RobolectricTestRunner.class)
public class BamUploadTest {
	/**
	 * Static, so the Media instance that Robolectric creates reads the same folder the test fills.
	 * It must be set before the provider is first queried.
	 */
	static File dir;

	/** The phone's media store: twelve songs in a folder. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The columns follow whatever projection the caller asks for, so every requested
			// column gets a value.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 1; i <= 12; i++) {
				String name = String.format("song%02d.mp3", i);
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					String col = projection[k];
					// DATA gets the real file path, DURATION 180000 ms (three minutes), TITLE
					// "Song i", and any other column the file name. For example, i = 3 gives
					// song03.mp3 and "Song 3".
					row[k] = col.equals(MediaStore.Audio.Media.DATA) ? new File(dir, name).getPath()
							: col.equals(MediaStore.Audio.Media.DURATION) ? 180000L : col.equals(MediaStore.Audio.Media.TITLE) ? "Song " + i : name;
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void twelveSongsGoUpInABatchOfTenThenTwo() throws Exception {
		// The twelve small files use the same names as the provider rows, so each DATA path points
		// at an existing file to upload.
		dir = Files.createTempDirectory("phone-music").toFile();
		for (int i = 1; i <= 12; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, String.format("song%02d.mp3", i)));
			out.write(("tune " + i).getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		// Registering under MediaStore.AUTHORITY sends the app's media-store queries to Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// The FTP side must be listening before the screen starts uploading.
		DeviceFtpStandIn.start();
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		a.findViewById(R.id.Tf).performClick();
		assertTrue(top(a) instanceof MusicListingFragment);
		MusicListingFragment tf = (MusicListingFragment) top(a);
		// sign becomes 1 once the device has answered over the LAN, and only then can songs be
		// added.
		assertTrue(waitFor(() -> Integer.valueOf(1).equals(getField(tf, "sign"))));// the device answered on the LAN
		tf.getView().findViewById(R.id.right).performClick();
		assertTrue(top(a) instanceof AddMusicFragment);
		ListView songs = top(a).getView().findViewById(R.id.lv);
		// Twelve rows, one per provider row.
		assertEquals(12, songs.getAdapter().getCount());
		top(a).getView().findViewById(R.id.ivTitleBtnRight).performClick();// select all
		top(a).getView().findViewById(R.id.sure).performClick();
		File disk = DeviceFtpStandIn.folder("sda1/music");
		// Waits until the last-named file appears on the device's disk.
		assertTrue(waitFor(() -> new File(disk, "song12.mp3").exists()));
		// One ReqFtpSuccess is expected per uploaded file, so twelve in all.
		assertTrue(waitFor(() -> GatewayStandIn.received("jn").stream().filter(b -> text(b).contains("ReqFtpSuccess")).count() == 12));
		List<byte[]> adds = GatewayStandIn.received("jn");
		// Keeps only the "Add" frames that name songs. Twelve songs in batches of ten give one
		// frame with 10 entries and one with 2.
		adds.removeIf(b -> !text(b).contains("\"OperateType\":\"Add\"") || !text(b).contains("song"));
		assertEquals(2, adds.size());
		assertEquals(10, count(text(adds.get(0)), "\"N\":\"song"));
		assertEquals(2, count(text(adds.get(1)), "\"N\":\"song"));
		assertEquals(12, GatewayStandIn.device(BAM).lists.get("LocalMusic").size());
	}

	/** The add-music screen opened and closed: a reply sent to it afterwards finds no one listening. */
	@Test
	public void addMusicScreenStopsListeningWhenClosed() {
		Context c = begin();
		WifiDevices bam = store(c, BAM);
		Intent i = new Intent(c, AddMusicActivity.class).putExtra("wifiDevice", bam).putExtra("activity", "MActivity");
		ActivityController<AddMusicActivity> screen = Robolectric.buildActivity(AddMusicActivity.class, i).setup();
		// sendBroadcast returns true only when some receiver matched the action, which proves the
		// open screen registered one.
		assertTrue(LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent("AddMusicActivity")));
		close(screen);
		// After close the same send matches no receiver, so the screen removed its receiver.
		assertFalse(LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent("AddMusicActivity")));
	}

	private static String text(byte[] b) {
		// Skips the 22 bytes that come before the JSON body.
		return new String(b, 22, b.length - 22, StandardCharsets.UTF_8);
	}

	private static int count(String s, String part) {
		// Counts occurrences by splitting around the quoted literal. The -1 limit keeps trailing
		// empty pieces, so a match at the very end is still counted. For example, "xAyA" split on
		// "A" gives ["x","y",""], which is 3 pieces and 2 matches.
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}
}
