package cc.miterio.bywioi.zlistview;

/**
 * The edge of a ZSwipeItem that the surface is dragged from.
 */
public enum DragEdge {
	Left, Right, Top, Bottom
}
