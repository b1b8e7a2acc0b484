package cc.miterio.bywioi.zlistview;

/**
 * Callbacks of a ZSwipeItem as it opens and closes; each does nothing unless overridden.
 */
public class SimpleSwipeListener {

	public void onStartOpen(ZSwipeItem layout) {
	}

	public void onOpen(ZSwipeItem layout) {
	}

	public void onStartClose(ZSwipeItem layout) {
	}

	public void onClose(ZSwipeItem layout) {
	}

	public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
	}

	public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
	}
}
