/*
 * Orders DBChannel rows by ascending nativeNumber, so 2.5 sorts before 10.0.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.Comparator;

public class ChannelSort implements Comparator<DBChannel> {

    @Override
    public int compare(DBChannel d1, DBChannel d2) {
        return Float.compare(d1.nativeNumber, d2.nativeNumber);
    }

}
