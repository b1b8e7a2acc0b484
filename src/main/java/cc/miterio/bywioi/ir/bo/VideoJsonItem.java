/*
 * Data holder with three public string fields: f1, f2 and furl.
 */
package cc.miterio.bywioi.ir.bo;

public class VideoJsonItem {
	public String f1;
	public String f2;
	public String furl;
}
