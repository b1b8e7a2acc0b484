package cc.miterio.bywioi.sortlist;

import cc.miterio.bywioi.yun.bo.BroadcastModel;

import java.util.Comparator;

/**
 * Orders stations by their sort letter A-Z; "@" goes first and "#" (no letter) last.
 */
public class PinyinComparator implements Comparator<BroadcastModel> {

	public int compare(BroadcastModel o1, BroadcastModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
