package cc.miterio.bywioi.ir.bo;

/**
 * 列表选择项: a row title and whether it is ticked
 */
public class SelectInfo {

	public String title;

	public boolean select;

	public SelectInfo(String title, boolean select) {
		this.title = title;
		this.select = select;
	}
}
