/*
 * Drives the header's two icon views, which are found by id once the layout is inflated, so no
 * method may run before onFinishInflate. An icon is picked by index into ICONS and placed at
 * position 0 for the left view or any other position for the right. setIcon changes the picture
 * and shows it, setIconState only shows it and decides whether it can be tapped, and clearIcons
 * hides and disables both.
 */
package jp.gartador.awajiyamamoto.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.gartador.awajiyamamoto.R;

/**
 * The app's header: an icon on the left (position 0), the title and an icon on the right
 * (position 1).
 */
public class ActionBar extends LinearLayout {
    /** The header icons, by index */
    private static final int[] ICONS = {
            R.drawable.header_icon_menu, R.drawable.header_icon_back, R.drawable.header_icon_home};

    private ImageView leftIcon;
    private ImageView rightIcon;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftIcon = (ImageView) findViewById(R.id.action_bar_left);
        rightIcon = (ImageView) findViewById(R.id.action_bar_right);
    }

    private ImageView iconAt(int position) {
        // Any position other than 0 means the right icon; position 2, for example, also lands
        // there.
        return position == 0 ? leftIcon : rightIcon;
    }

    /** Shows icon index at the position. */
    public void setIcon(int index, int position) {
        // The index must lie within ICONS (0 to 2), or the array lookup throws, so the -1 default
        // must not reach this method.
        iconAt(position).setImageResource(ICONS[index]);
        iconAt(position).setVisibility(View.VISIBLE);
    }

    /** Shows the icon at the position and lets it be tapped while index names an icon. */
    public void setIconState(int index, int position) {
        iconAt(position).setVisibility(View.VISIBLE);
        // With index -1 or 3 the icon is still shown but cannot be tapped; 0 to 2 make it
        // tappable.
        iconAt(position).setEnabled(index >= 0 && index < ICONS.length);
    }

    public void setLeftIcon(int index) {
        setIcon(index, 0);
    }

    public void setLeftIconState(int index) {
        setIconState(index, 0);
    }

    public void setRightIcon(int index) {
        setIcon(index, 1);
    }

    public void setRightIconState(int index) {
        setIconState(index, 1);
    }

    /** Clears both icons. */
    public void clearIcons() {
        for (ImageView icon : new ImageView[] {leftIcon, rightIcon}) {
            icon.setImageDrawable(null);
            icon.setEnabled(false);
            // INVISIBLE, not GONE, so the title keeps its place between the two icon slots.
            icon.setVisibility(View.INVISIBLE);
        }
    }
}
