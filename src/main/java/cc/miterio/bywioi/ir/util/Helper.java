/*
 * Static helpers over model lists: linear scans that return the first match, plus joins of channel
 * ids into comma-separated strings. getSelect and getSelectPosition both report the first entry
 * whose select flag is set, so lists used with them behave as single-select. The join helpers
 * return "0" rather than an empty string when there is nothing to join.
 */
package cc.miterio.bywioi.ir.util;

import cc.miterio.bywioi.bo.ShorCutChannel;
import cc.miterio.bywioi.ir.bo.ContentJsonItem;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBVideoType;
import cc.miterio.bywioi.ir.bo.SelectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具类
 */
public class Helper {

	/**
	 * 设置所有项的选中状态
	 */
	public static void changeAll(List<SelectInfo> objs,boolean state) {
		for (int i = 0,size = objs.size(); i < size; i++) {
			SelectInfo bs = objs.get(i);
			bs.select=state;
		}
	}
	
	/**
	 * 得到选中的值
	 */
	public static String getSelect(List<SelectInfo> objs) {
		// Stays null when no entry is selected.
		String title = null;
		for (int i = 0,size = objs.size(); i < size; i++) {
			SelectInfo bs = objs.get(i);
			if(bs.select){
				title = bs.title;
				break;
			}
		}
		return title;
	}
	
	public static int getSelectPosition(List<SelectInfo> objs) {
		// Stays -1 when no entry is selected.
		int position = -1;
		for (int i = 0,size = objs.size(); i < size; i++) {
			SelectInfo bs = objs.get(i);
			if(bs.select){
				position = i;
				break;
			}
		}
		return position;
	}
	
	public static int getVideoTypeId(List<DBVideoType> contentTypes,String name){
		// Returns 0 when no type has the given name.
		int id = 0;
		for (int i = 0,size = contentTypes.size(); i < size; i++) {
			if(name.equals(contentTypes.get(i).name)){
				id = contentTypes.get(i).id;
				break;
			}
		}
		return id;
	}
	
	/**
	 * 将数字拆成三位字符，超过三位返回null
	 */
	public static String [] getNumbers(int number) {
		// Pads to three digit strings. For example, 7 gives "0","0","7", 45 gives "0","4","5", 123
		// gives "1","2","3", and 1000 has four characters and gives null.
		String numbers [] = new String [3];
		String num = number+"";
		switch (num.length()) {
		case 1:
			numbers[0] = "0";numbers[1]="0";numbers[2]=num;
			break;
		case 2:
			numbers[0] = "0";numbers[1]=num.charAt(0)+"";numbers[2]=num.charAt(1)+"";
			break;
		case 3:
			numbers[0] = num.charAt(0)+"";numbers[1]=num.charAt(1)+"";numbers[2]=num.charAt(2)+"";
			break;
		default:
			numbers = null;
			break;
		}
		return numbers;
		
	}

	/**
	 * 长字符串截断为指定长度
	 */
	public static String longStringCut(String str,int size) {
		// A string no longer than size is returned unchanged.
		if(str.length()>size){
			str = str.substring(0, size);
		}
		return str;
		
	}

	public static List<DBIrChannelNo> getTypeChannel(
			List<DBIrChannelNo> allChannelNos, List<String> channel_id) {
		// The result keeps the order of allChannelNos, not of channel_id. Each contains call scans
		// channel_id, so the cost grows with the product of the two sizes.
		List<DBIrChannelNo> channelNos = new ArrayList<DBIrChannelNo>();
		int size = allChannelNos.size();
		if(size>0){
			
			
			for (int i = 0; i < size; i++) {
				if(channel_id.contains(allChannelNos.get(i).channel_id)){
					channelNos.add(allChannelNos.get(i));
				}
				
			}
			return channelNos;
		}
		return channelNos;
	}
	
	public static DBIrChannelNo getDBIrChannelNo(
			List<DBIrChannelNo> allChannelNos, String channel_id) {
		// Stays null when no channel has that id.
		DBIrChannelNo channelNo = null;
		for (int i = 0; i < allChannelNos.size(); i++) {
			if(channel_id.equals(allChannelNos.get(i).channel_id)){
				channelNo = allChannelNos.get(i);
				break;
			}
		}
		return channelNo;
	}
	
	
	public static ContentJsonItem getContentJsonItem(
			List<ContentJsonItem> allChannelNos, String channel_id) {
		// Matches against the c1 field of each item.
		ContentJsonItem channelNo = null;
		for (int i = 0; i < allChannelNos.size(); i++) {
			if(channel_id.equals(allChannelNos.get(i).c1)){
				channelNo = allChannelNos.get(i);
				break;
			}
		}
		return channelNo;
	}
	
	public static String getLikeChannel(List<DBIrChannelNo> userChannels) {
		String result = null;
		// A null or empty list yields "0". Otherwise the ids are joined, so ids 5 and 12 give
		// "5,12".
		if(userChannels==null){
			result = "0";
		}else {
			int size = userChannels.size();
			if(size>0){
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < size; i++) {
					DBIrChannelNo userChannel = userChannels.get(i);
					sb.append(userChannel.channel_id+",");
				}
				String l = sb.toString();
				// The loop leaves a trailing comma; cutting at its last index removes it.
				result = l.substring(0, l.lastIndexOf(","));
			}else {
				result = "0";
			}
			
		}
		return result;
	}
	
	public static String getShorCutChannelID(List<ShorCutChannel> shorCutChannels) {
		String result = null;
		// Same joining rule as getLikeChannel, but the ids are read through getChannel_id; null or
		// empty yields "0".
		if(shorCutChannels==null){
			result = "0";
		}else {
			int size = shorCutChannels.size();
			if(size>0){
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < size; i++) {
					ShorCutChannel shorCutChannel = shorCutChannels.get(i);
					sb.append(shorCutChannel.getChannel_id()+",");
				}
				String l = sb.toString();
				result = l.substring(0, l.lastIndexOf(","));
			}else {
				result = "0";
			}
			
		}
		return result;
	}
	
}
