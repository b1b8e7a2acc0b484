/*
 * Orders DBIrChannelNo rows by ascending seq_no, comparing instead of subtracting so extreme
 * values cannot overflow.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.Comparator;

public class ControlChannelSort implements Comparator<DBIrChannelNo> {

	@Override
	public int compare(DBIrChannelNo d1, DBIrChannelNo d2) {

		return d1.seq_no > d2.seq_no ? 1 : (d1.seq_no < d2.seq_no ? -1 : 0);
	}

}
