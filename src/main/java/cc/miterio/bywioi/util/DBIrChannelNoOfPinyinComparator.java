/*
 * Sorts DBIrChannelNo by channel_name, putting "@" first and "#" last. All other names use
 * String.compareTo, which compares char values. For example, "@" vs "A" gives -1, and "A" vs "#"
 * gives -1.
 */
package cc.miterio.bywioi.util;

import cc.miterio.bywioi.ir.bo.DBIrChannelNo;

import java.util.Comparator;

public class DBIrChannelNoOfPinyinComparator implements Comparator<DBIrChannelNo> {

    @Override
    public int compare(DBIrChannelNo o1, DBIrChannelNo o2) {
        if (o1.channel_name.equals(o2.channel_name)) {
            return 0;
        } else if (o1.channel_name.equals("@")
                || o2.channel_name.equals("#")) {
            return -1;
        } else if (o1.channel_name.equals("#")
                || o2.channel_name.equals("@")) {
            return 1;
        } else {
            return o1.channel_name.compareTo(o2.channel_name);
        }
    }

}
