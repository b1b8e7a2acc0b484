/*
 * Data holder with public fields: a list of VideoGroupJsonItem entries plus the strings fr and
 * furl.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.List;

public class VideoGroupJson {
	public List<VideoGroupJsonItem> f;
	public String fr;
	public String furl;
}
