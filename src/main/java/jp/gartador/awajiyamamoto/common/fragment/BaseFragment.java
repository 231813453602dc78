/*
 * Base for the screens: onAttach takes the hosting activity as the ScreenListener. The host must
 * implement that interface, or the cast throws ClassCastException. Screens then ask for changes
 * through it, naming themselves by fragmentName.
 */
package jp.gartador.awajiyamamoto.common.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A screen of the app. Its activity moves between the screens.
 */
public class BaseFragment extends Fragment {
    /** The name passed as the source of every screen change */
    protected String fragmentName;
    /** The activity, which changes the screen */
    protected ScreenListener screenListener;
    /** The header's left and right icons for this screen; -1 keeps the activity's own */
    protected int leftIconIndex = -1;
    protected int rightIconIndex = -1;

    public interface ScreenListener {
        void changeScreen(String from, String action, Object param);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        screenListener = (ScreenListener) context;
    }
}
