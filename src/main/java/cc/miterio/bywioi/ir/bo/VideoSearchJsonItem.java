/*
 * Data holder with two public string fields, f1 and f2.
 */
package cc.miterio.bywioi.ir.bo;

public class VideoSearchJsonItem {
	public String f1;
	public String f2;
}
