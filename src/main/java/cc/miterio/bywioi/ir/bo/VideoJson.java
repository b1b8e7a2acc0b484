/*
 * Wraps a list of VideoJsonItem that starts as an empty ArrayList, so a new instance has a
 * non-null f.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.ArrayList;
import java.util.List;

public class VideoJson {
	public List<VideoJsonItem> f = new ArrayList<VideoJsonItem>();
}
