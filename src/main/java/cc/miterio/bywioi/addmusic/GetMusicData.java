/*
 * Reads every audio file in the shared external media store into a list of maps, one map per song,
 * in the store's default sort order.
 */
package cc.miterio.bywioi.addmusic;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's songs from the media store: URL (file path), NAME (file name), TITLE and TIME
 * (duration in milliseconds).
 */
public class GetMusicData {

	public static List<Map<String, Object>> GetMusicData(Context context) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			// The projection order fixes the column indexes read below: 0 is the path, 1 the
			// display name, 2 the title and 3 the duration.
			cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
							MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION },
					null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		} catch (Exception e) {
			cursor = null;
		}
		// A failed query or a missing provider gives an empty list rather than null, so callers
		// can use the result directly.
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("URL", cursor.getString(0));
				map.put("NAME", cursor.getString(1));
				map.put("TITLE", cursor.getString(2));
				map.put("TIME", cursor.getLong(3));
				list.add(map);
			}
		} finally {
			// Closing in finally releases the cursor even when reading a row throws.
			cursor.close();
		}
		return list;
	}
}
