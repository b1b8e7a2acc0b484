/*
 * Builds the initial channel list from the channel.txt asset, creating one DBIrChannelNo per line
 * for the given id and username. Each line is split on "/". If an IOException occurs, the entries
 * read so far are returned.
 */
package cc.miterio.bywioi.ir.util;

import android.content.Context;

import cc.miterio.bywioi.ir.bo.DBIrChannelNo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {

	/**
	 * 读取assets中的channel.txt得到初始数据
	 */
	public static List<DBIrChannelNo> getInitChannel(Context context,String id,String username) {
		List<DBIrChannelNo> channelNos = new ArrayList<DBIrChannelNo>();
		InputStream input = null;
		BufferedReader br = null;
		try {
			input = context.getAssets().open("channel.txt");
			br = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			String line = "";
			while ((line = br.readLine()) != null) {
				// item[0] goes into the fourth constructor argument and item[1] into the second. A
				// line without "/" leaves item[1] missing, and the resulting exception is not
				// caught here.
				String[] item = line.split("/");
				// Only ids "1" to "6" are also copied into the eighth argument; every other id
				// gets "0" there. For example, "X/3" stores "3" and "X/12" stores "0".
				if(item[1].equals("1")
						||item[1].equals("2")
						||item[1].equals("3")
						||item[1].equals("4")
						||item[1].equals("5")
						||item[1].equals("6")){
		    		channelNos.add(new DBIrChannelNo(id, item[1], "000", item[0], "", 0, "0", item[1], 0,username));
		    	}else {
		    		channelNos.add(new DBIrChannelNo(id, item[1], "000", item[0], "", 0, "0", "0", 0,username));
		    	}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the BufferedReader also closes the wrapped stream, so input is closed
			// directly only when the reader was never created.
			try {
				if (br != null) {
					br.close();
				} else if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return channelNos;
	}
	
	
}
