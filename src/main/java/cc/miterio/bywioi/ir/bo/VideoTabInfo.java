/*
 * Mutable holder for a tab's background id, icon id, arrow state, name and id, which the full
 * constructor sets in one call.
 */
package cc.miterio.bywioi.ir.bo;

public class VideoTabInfo {

	public int bgId;
	public int iconId;
	public boolean arrowsState;
	public String name;
	public int id;

	public VideoTabInfo(int bgId, int iconId, boolean arrowsState, String name, int id) {
		super();
		this.bgId = bgId;
		this.iconId = iconId;
		this.arrowsState = arrowsState;
		this.name = name;
		this.id = id;
	}

	/**
	 * Leaves the ints at 0, arrowsState false and name null until they are assigned.
	 */
	public VideoTabInfo() {
		super();
	}

}
