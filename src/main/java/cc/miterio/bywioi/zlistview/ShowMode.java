package cc.miterio.bywioi.zlistview;

/**
 * How the bottom view of a ZSwipeItem comes out: pulled out beside the surface, or laid down
 * under it.
 */
public enum ShowMode {
	LayDown, PullOut
}
