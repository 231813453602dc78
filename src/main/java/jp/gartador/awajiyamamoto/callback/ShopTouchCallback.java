/*
 * Connects an ItemTouchHelper to a list adapter. Long-press drags move rows up or down, and each
 * move is passed to DragSwipeHandler as a pair of adapter positions; swiping is switched off. Each
 * view holder is told through DragViewHolder when it is picked up and when it is released.
 */
package jp.gartador.awajiyamamoto.callback;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import jp.gartador.awajiyamamoto.adapter.DragSwipeHandler;
import jp.gartador.awajiyamamoto.adapter.DragViewHolder;

public class ShopTouchCallback extends ItemTouchHelper.Callback {
    /** アダプタ */
    private final DragSwipeHandler adapter;

    /**
     * 生成する。
     *
     * @param adapter アダプタ
     */
    public ShopTouchCallback(DragSwipeHandler adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // ドラッグは上下、スワイプは左右。
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    /**
     * Both positions are current adapter positions. Returning true tells ItemTouchHelper the move
     * was accepted, so it keeps tracking the drag from the new slot.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        adapter.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // スワイプされたアイテムをアダプタに通知する。
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    /**
     * Every view holder in the list has to implement DragViewHolder, or this cast throws
     * ClassCastException.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // アイテムの選択が解除された時。

        super.clearView(recyclerView, viewHolder);

        ((DragViewHolder)viewHolder).onItemReleased();
    }

    /**
     * On a return to idle the helper passes a null holder, so the cast runs only for the drag and
     * swipe states.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // アイテムが選択された時。

        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((DragViewHolder)viewHolder).onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // ドラッグ操作が、長押しでできる。
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // スワイプ操作を無効にする。
        return false;
    }
}
