/*
 * Hosts every screen in one content frame and gives the screens the header, the progress overlay,
 * dialogs and API calls. onCreate binds the views, rebuilds the static appConfig and urlSettings
 * from resources, measures the screen and, on a fresh start only, shows the login screen. Screens
 * call changeScreen and the header methods directly. sendRequest runs a call on a new thread and
 * posts the answer back to the main thread. A request without a callback is treated as a login: a
 * good answer fills the static cardInfo and memberInfo and opens the card screen, and any other
 * answer shows an error dialog.
 */
package jp.gartador.awajiyamamoto;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import jp.gartador.awajiyamamoto.common.callback.ResultCallback;
import jp.gartador.awajiyamamoto.common.fragment.BaseFragment;
import jp.gartador.awajiyamamoto.common.view.ActionBar;
import jp.gartador.awajiyamamoto.common.view.TabBar;
import jp.gartador.awajiyamamoto.fragment.point.PointCartFragment;
import jp.gartador.awajiyamamoto.fragment.point.PointLoginFragment;
import jp.gartador.awajiyamamoto.model.CardInfo;
import jp.gartador.awajiyamamoto.model.MemberInfo;
import jp.gartador.awajiyamamoto.network.api.ApiRequest;
import jp.gartador.awajiyamamoto.settings.AppConfig;
import jp.gartador.awajiyamamoto.settings.UrlSettings;

/**
 * The app's one activity: the header, the screen shown below it and the Cart Plus API calls.
 */
public class RootActivityImpl extends FragmentActivity implements BaseFragment.ScreenListener {
    /** カード情報取得リクエスト */
    private static final String CARD_REQUEST = "GET_CART_PLUS_REQUEST_START";

    /**
     * Static so any screen can read the card and member after login. They live as long as the
     * process, and storeCardInfo overwrites them on success but never clears them on failure.
     */
    public static CardInfo cardInfo = new CardInfo();
    public static MemberInfo memberInfo = new MemberInfo();
    /**
     * Both are replaced on every onCreate, so a value changed on them, such as the API URL, is
     * lost when the activity is created again.
     */
    public static AppConfig appConfig;
    public static UrlSettings urlSettings;

    public ActionBar actionBar;
    public TextView titleView;
    /** The app has one menu and no tab bar, so this stays null. */
    public TabBar tabBar;
    /**
     * Read by TabBar.refresh as the child index of the tab to mark.
     */
    public int selectedMenu;
    public int loginType;

    private View progressView;
    /**
     * While true, changeScreen drops every request; nothing is queued to run later.
     */
    private boolean pagingLocked;
    /**
     * Screen width over 1080. It stays 1 until updateScreenMetrics has run.
     */
    private float scale = 1;
    private int screenWidth;
    /** The params of the last card request, sent again by reloadCardInfo */
    private Bundle cardRequestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views come first: super.onCreate restores a screen after a restart, and that
        // screen's onCreate shows the progress.
        setContentView(R.layout.activity_root);
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        progressView = findViewById(R.id.progress);
        super.onCreate(savedInstanceState);

        // Built after super.onCreate, so a screen restored there must not read appConfig or
        // urlSettings before this line runs.
        appConfig = new AppConfig(getResources());
        urlSettings = new UrlSettings(getResources());
        updateScreenMetrics();

        // Only on a fresh start: after a restart the fragment manager has already put back the
        // screen that was showing, and a new login screen would replace it.
        if (savedInstanceState == null) {
            showFragment(new PointLoginFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever screen is in content_frame and adds no back stack entry, so Back
        // leaves the activity instead of returning to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /** The art is drawn for a screen 1080 pixels wide. */
    public void updateScreenMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // The float literal keeps the division from truncating: a 720 px wide screen gives 720 /
        // 1080 = 0.667, not 0.
        scale = screenWidth / 1080f;
    }

    public float getScale() {
        return scale;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Screens ask for a change by action name. The from argument is not read here, and unknown
     * actions do nothing.
     */
    @Override
    public void changeScreen(String from, String action, Object param) {
        // 画面描画中は画面遷移しない
        if (pagingLocked) {
            return;
        }
        if ("move_web".equals(action)) {
            // For move_web, param must be a Bundle holding MOVE_URL. The page is handed to
            // whatever app handles ACTION_VIEW, so it opens outside this activity.
            String url = ((Bundle) param).getString("MOVE_URL");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if ("move_login_cart_plus".equals(action)) {
            showFragment(new PointLoginFragment());
        }
    }

    /**
     * Sends the request off the main thread. Back on the main thread the progress is hidden and
     * the answer, or null when the API could not be reached, goes to callback, else to the
     * activity.
     */
    public void sendRequest(final String request, final ResultCallback callback, final Bundle params) {
        // Only the card request's params are remembered, so reloadCardInfo can send them again.
        // Other requests leave the last card params in place.
        if (CARD_REQUEST.equals(request)) {
            cardRequestParams = params;
        }
        // Read on the calling thread before the worker starts, so a later change to the URL does
        // not reach a request already under way.
        final String apiUrl = appConfig.getApiUrl();
        // A Handler on the main looper brings the answer back to the UI thread, where views may be
        // touched.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = ApiRequest.send(apiUrl, request, params);
                } catch (IOException | JSONException e) {
                    // Network and parse failures both arrive as null, so callers cannot tell them
                    // apart.
                    answer = null;
                }
                // Copied into a final local because the posted Runnable can only capture
                // effectively final variables.
                final JSONObject result = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // sendRequest hides the progress but never shows it; a caller that wants
                        // it visible calls showProgress(true) itself.
                        showProgress(false);
                        // A callback gets every answer, null included. Without one, success
                        // switches to the card screen, and failure, null included, shows the login
                        // error dialog over the current screen.
                        if (callback != null) {
                            callback.onResult(result);
                        } else if (storeCardInfo(result)) {
                            showFragment(new PointCartFragment());
                        } else {
                            showDialog(getString(R.string.dialog_error_title),
                                    getString(R.string.dialog_error_login),
                                    getString(R.string.dialog_button_close));
                        }
                    }
                });
            }
        }).start();
    }

    /** Fills cardInfo and memberInfo from an answer with status "200"; false for any other. */
    private boolean storeCardInfo(JSONObject result) {
        // optString gives "" for a missing status, so an answer without one counts as a failure.
        // In that case the previous card and member values stay as they were.
        if (result == null || !"200".equals(result.optString("status"))) {
            return false;
        }
        cardInfo.statusCode = "200";
        cardInfo.setCardCode(result.optString("card_code"));
        cardInfo.setCardNumber(result.optString("card_number"));
        cardInfo.setCardName(result.optString("card_name"));
        memberInfo.setMemberCode(result.optString("member_code"));
        return true;
    }

    /** Reads the card again, then refreshes the card screen, also when that failed. */
    public void reloadCardInfo() {
        // Going through a callback keeps this answer off the login path, so a failed reload shows
        // no dialog and the card screen redraws the values it had.
        sendRequest(CARD_REQUEST, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                storeCardInfo((JSONObject) result);
                // The shown screen is looked up when the answer arrives, because the user may have
                // left the card screen in the meantime.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (shown instanceof PointCartFragment) {
                    ((PointCartFragment) shown).refreshViews();
                }
            }
        }, cardRequestParams);
    }

    public void showDialog(String title, String message, String button) {
        // Must run on the main thread; sendRequest calls it from the posted Runnable. A null
        // button listener just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    public void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideActionBar() {
        setActionBarVisible(false);
    }

    public void setActionBarVisible(boolean visible) {
        actionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Clears both header icons before a screen sets its own. */
    public void unbindActionBar() {
        actionBar.clearIcons();
    }

    /** Sets the header title; a tap on it is handed to callback, when there is one. */
    public void setTitle(final String title, final ResultCallback callback) {
        titleView.setText(title);
        // Passing null removes a listener left by the previous screen. The title is handed to
        // callback, so one callback can serve several titles.
        titleView.setOnClickListener(callback == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onResult(title);
            }
        });
    }

    public void setTitleVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the title's space, so the icons on either side stay
        // where they are.
        titleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTabBarVisible(boolean visible) {
        if (tabBar != null) {
            tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** No screen change while a screen is being drawn. */
    public void setPagingLocked(boolean locked) {
        // The lock is never released on its own. A screen that sets it must clear it, or every
        // later changeScreen is ignored.
        pagingLocked = locked;
    }
}
