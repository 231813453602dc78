/*
 * Lets a list row react when a drag picks it up and drops it.
 */
package jp.gartador.awajiyamamoto.adapter;

/**
 * Implemented by the view holders that ShopTouchCallback drags.
 */
public interface DragViewHolder {
    void onItemSelected();

    void onItemReleased();
}
