/*
 * Checks that ShopTouchCallback passes list events on to the adapter and the view holders. A move
 * reports both positions, a drag's start and clear reach the dragged holder, and a swipe reports
 * its position. It also fixes the flags: long-press drag is on, and swiping by the item view is
 * off. Each call is logged as text, so one list comparison checks both what was called and in what
 * order.
 */
package jp.gartador.awajiyamamoto.callback;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.gartador.awajiyamamoto.adapter.DragSwipeHandler;
import jp.gartador.awajiyamamoto.adapter.DragViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopTouchCallbackTest {
    /**
     * Shared by the adapter and the holders, which are inner classes so they can append to it.
     */
    private final List<String> calls = new ArrayList<>();

    /** The caller's adapter, as ShopTouchCallback is handed one. */
    private class Adapter extends RecyclerView.Adapter<Holder> implements DragSwipeHandler {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Fixed 100 px rows, so all three fit in the 500 px list and have view holders after
            // layout.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ((TextView) holder.itemView).setText("shop " + position);
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            calls.add("moved " + fromPosition + " " + toPosition);
        }

        @Override
        public void onItemSwiped(int position) {
            calls.add("swiped " + position);
        }
    }

    private class Holder extends RecyclerView.ViewHolder implements DragViewHolder {
        Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            // getAdapterPosition gives the row's current position, so the log shows which row was
            // touched.
            calls.add("selected " + getAdapterPosition());
        }

        @Override
        public void onItemReleased() {
            calls.add("released " + getAdapterPosition());
        }
    }

    @Test
    public void dragReportsPositionsToTheAdapter() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new Adapter());
        ShopTouchCallback callback = new ShopTouchCallback((DragSwipeHandler) list.getAdapter());
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(list);
        // Measured and laid out by hand because the list is not in a window; otherwise
        // findViewHolderForAdapterPosition would find no holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 500);

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        // onMove is called directly and the adapter only logs it, so the rows themselves keep
        // their order and third is still at position 2.
        assertTrue(callback.onMove(list, first, third));
        // The expected log shows the drag reaching the holder at position 2 as "selected 2" and
        // then, after clearView, as "released 2".
        helper.startDrag(third);
        callback.clearView(list, third);
        // The direction is LEFT, but only the position is logged, as "swiped 0".
        callback.onSwiped(first, ItemTouchHelper.LEFT);
        assertEquals(List.of("moved 0 2", "selected 2", "released 2", "swiped 0"), calls);

        assertTrue(callback.isLongPressDragEnabled());
        // Swipes are expected to come only from calls to onSwiped, never from the item view alone.
        assertFalse(callback.isItemViewSwipeEnabled());
    }
}
