package cc.miterio.bywioi.view.slidemenulistview;

/**
 * Builds the menu items that a swiped row of a SwipeMenuListView shows.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
