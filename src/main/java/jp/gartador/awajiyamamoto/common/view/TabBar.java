/*
 * Highlights the tab whose child index equals the activity's selectedMenu. It must sit in a
 * RootActivityImpl, because refresh casts its context to one.
 */
package jp.gartador.awajiyamamoto.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.gartador.awajiyamamoto.RootActivityImpl;

/**
 * The menu tabs, one child each.
 */
public class TabBar extends LinearLayout {
    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Marks the tab of the activity's selected menu. */
    public void refresh() {
        int selectedMenu = ((RootActivityImpl) getContext()).selectedMenu;
        for (int i = 0; i < getChildCount(); i++) {
            // Every other child is deselected, so at most one stays selected; a selectedMenu out
            // of range leaves none selected.
            getChildAt(i).setSelected(i == selectedMenu);
        }
    }
}
