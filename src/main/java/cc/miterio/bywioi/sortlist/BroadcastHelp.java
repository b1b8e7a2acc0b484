/*
 * Builds the starting station list from the bundled asset. Each line is split on '|', lines with
 * fewer than two parts are skipped, and the rest become BroadcastModel entries numbered in file
 * order. A read error is printed, and the stations parsed so far are returned, so the caller gets
 * a possibly empty list and never null.
 */
package cc.miterio.bywioi.sortlist;

import android.content.Context;

import cc.miterio.bywioi.yun.bo.BroadcastModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The radio stations stored on the first start: read from the asset broadcast.txt, one station a
 * line as "name|url".
 */
public class BroadcastHelp {

	public static final String FILE = "broadcast.txt";

	public static List<BroadcastModel> getInitChannel(Context context) {
		List<BroadcastModel> list = new ArrayList<BroadcastModel>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE), "UTF-8"));
			String line;
			// Only kept lines advance index, so there are no gaps: if the second line is blank,
			// the third line gets 1.
			int index = 0;
			while ((line = reader.readLine()) != null) {
				// The pipe is escaped because split takes a regex, and any parts after the second
				// are ignored.
				String[] parts = line.trim().split("\\|");
				if (parts.length < 2) {
					continue;
				}
				BroadcastModel model = new BroadcastModel();
				model.setBroadcast(parts[0].trim());
				model.setUrl(parts[1].trim());
				model.setIsOften(0);
				model.setIndexNo(index++);
				model.setIsDefine(0);
				list.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return list;
	}
}
