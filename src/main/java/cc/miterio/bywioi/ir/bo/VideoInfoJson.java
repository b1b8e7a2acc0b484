/*
 * Wraps a list of VideoInfoJsonItem in the public field fd, which starts as null.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.List;

public class VideoInfoJson {
	public List<VideoInfoJsonItem> fd;
}
