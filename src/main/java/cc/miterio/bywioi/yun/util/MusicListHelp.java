/*
 * Turns a text file into MusicList entries, one for each line that is not blank, with surrounding
 * spaces trimmed. A missing file gives an empty list, and a read error stops reading but keeps the
 * entries read so far. The file is decoded as UTF-8.
 */
package cc.miterio.bywioi.yun.util;

import android.content.Context;

import cc.miterio.bywioi.yun.bo.MusicList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a saved music list file (one file name a line, as MActivity writes it).
 */
public class MusicListHelp {

	public static List<MusicList> getInitChannel(Context context, String path) {
		List<MusicList> list = new ArrayList<MusicList>();
		File file = new File(path);
		if (!file.exists()) {
			return list;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// For example, the lines "a", "  " and " b " give two entries, "a" and "b".
				if (line.trim().length() == 0) {
					continue;
				}
				MusicList musicList = new MusicList();
				musicList.setName(line.trim());
				list.add(musicList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
