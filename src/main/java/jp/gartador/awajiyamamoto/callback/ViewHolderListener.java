/*
 * Callback that receives a RecyclerView view holder when an item is cleared.
 */
package jp.gartador.awajiyamamoto.callback;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderListener {
    void onItemCleared(RecyclerView.ViewHolder viewHolder);
}
