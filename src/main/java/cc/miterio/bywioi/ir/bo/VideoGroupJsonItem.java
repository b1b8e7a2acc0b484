/*
 * Data holder with two public string fields, fd and fs, and no behaviour.
 */
package cc.miterio.bywioi.ir.bo;

public class VideoGroupJsonItem {
	public String fd;
	public String fs;
}
