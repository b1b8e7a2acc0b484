/*
 * Data holder with two public string fields, fdr and furl.
 */
package cc.miterio.bywioi.ir.bo;

public class VideoInfoJsonItem {
	public String fdr;
	public String furl;
}
