/*
 * Lets an adapter hear of an item dragged between positions, or swiped.
 */
package jp.gartador.awajiyamamoto.adapter;

/**
 * Implemented by an adapter whose items ShopTouchCallback moves and swipes.
 */
public interface DragSwipeHandler {
    void onItemMoved(int fromPosition, int toPosition);

    void onItemSwiped(int position);
}
