package jp.gartador.awajiyamamoto.fragment.point;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import jp.gartador.awajiyamamoto.R;
import jp.gartador.awajiyamamoto.RootActivityImpl;
import jp.gartador.awajiyamamoto.settings.SettingsStore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointCartFragmentTest extends AppTestBase {

    /** Tier A: the use/about and stamp/coupon rows; tier B: the owner and lsc/maintenance rows. */
    private static void assertRows(PointCartFragment card, boolean tierA) {
        assertEquals(tierA ? View.GONE : View.VISIBLE, card.ownerFrame.getVisibility());
        assertEquals(tierA ? View.VISIBLE : View.GONE, card.useFrame.getVisibility());
        assertEquals(tierA ? View.VISIBLE : View.GONE, card.stampFrame.getVisibility());
        assertEquals(tierA ? View.GONE : View.VISIBLE, card.maintenanceFrame.getVisibility());
    }

    private static void assertCard(PointCartFragment card, int picture, String number, String name, int textColor) {
        assertEquals(picture, card.cardResId);
        assertEquals(number, card.numberText.getText().toString());
        assertEquals(name, card.nameText.getText().toString());
        assertEquals(textColor, card.numberText.getCurrentTextColor());
        assertEquals(textColor, card.nameText.getCurrentTextColor());
    }

    private static String decodeBarcode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void memberLogsInAndSeesOwnCard() throws Exception {
        logIn("taro@example.com", "taro1234");

        PointCartFragment card = (PointCartFragment) shownScreen();
        assertCard(card, R.drawable.point_card_jpoint_gold, "1234", "YAMADA TARO", Color.WHITE);
        assertRows(card, true);
        assertEquals(View.GONE, activity.actionBar.getVisibility());
        ViewGroup codeFrame = (ViewGroup) card.contentLayout.getChildAt(2);
        assertEquals(RootActivityImpl.appConfig.getBarcodePrefix() + "100001",
                decodeBarcode((ImageView) codeFrame.getChildAt(0)));

        assertBarcodeOpensCartPlus(codeFrame);

        card.useFrame.getChildAt(0).performClick();
        assertEquals(RootActivityImpl.urlSettings.useUrl, openedUrl());
    }

    @Test
    public void tierBCardsAndOwnerButtonBackToLogin() throws Exception {
        logIn("hanako@example.com", "hanako5678");
        PointCartFragment card = (PointCartFragment) shownScreen();
        assertCard(card, R.drawable.point_card_cozy_fu_diamond, "56789", "SUZUKI HANAKO", Color.BLACK);
        assertRows(card, false);

        // With no owner URL the owner button stores the login type and opens the login screen.
        assertEquals("", RootActivityImpl.urlSettings.ownerUrl);
        activity.loginType = 3;
        card.ownerButton.performClick();
        settle();
        assertEquals(3, activity.getSharedPreferences(SettingsStore.PREFERENCES_NAME, 0)
                .getInt(SettingsStore.KEY_LOGIN_TYPE, -1));
        assertTrue(shownScreen() instanceof PointLoginFragment);
        assertEquals(View.VISIBLE, activity.actionBar.getVisibility());

        // A card number longer than five characters is left blank.
        logIn("jiro@example.com", "jiro");
        card = (PointCartFragment) shownScreen();
        assertCard(card, R.drawable.point_card_inzone_platinum, "", "SATO JIRO", Color.WHITE);
        assertRows(card, false);
    }

    @Test
    public void noScreenChangeWhileTheCardIsBeingDrawn() throws Exception {
        tapLogin("taro@example.com", "taro1234");
        waitFor(() -> shownScreen() instanceof PointCartFragment);
        Bundle web = new Bundle();
        web.putString("MOVE_URL", RootActivityImpl.urlSettings.lscUrl);
        activity.changeScreen("PointFragment", "move_web", web);
        assertNull(shadowOf(activity).getNextStartedActivity());

        settle();
        activity.changeScreen("PointFragment", "move_web", web);
        assertEquals(RootActivityImpl.urlSettings.lscUrl, openedUrl());
    }

    @Test
    public void cardScreenIsBuiltAgainWhenRecreated() throws Exception {
        logIn("taro@example.com", "taro1234");
        recreate();
        assertCard((PointCartFragment) shownScreen(), R.drawable.point_card_jpoint_gold, "1234", "YAMADA TARO", Color.WHITE);
        Bundle web = new Bundle();
        web.putString("MOVE_URL", RootActivityImpl.urlSettings.lscUrl);
        activity.changeScreen("PointFragment", "move_web", web);
        assertEquals(RootActivityImpl.urlSettings.lscUrl, openedUrl());
    }

    @Test
    public void wrongPasswordOrNoServerIsRefused() throws Exception {
        logIn("taro@example.com", "wrong");
        assertEquals(activity.getString(R.string.dialog_error_login), takeDialogMessage());
        assertTrue(shownScreen() instanceof PointLoginFragment);

        server.stop();
        logIn("taro@example.com", "taro1234");
        assertEquals(activity.getString(R.string.dialog_error_login), takeDialogMessage());
        assertTrue(shownScreen() instanceof PointLoginFragment);
    }

    private void pullToRefresh(PointCartFragment card) throws Exception {
        long now = SystemClock.uptimeMillis();
        card.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1200; y += 30) {
            card.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        card.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1200, 0));
        assertTrue(card.refreshLayout.isRefreshing());
        // The spinner's animation, which Robolectric does not draw, ends by telling the listener.
        Field animationEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        animationEnd.setAccessible(true);
        ((Animation.AnimationListener) animationEnd.get(card.refreshLayout)).onAnimationEnd(null);
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Only refreshViews, after the reload, ends the refresh.
        waitFor(() -> !card.refreshLayout.isRefreshing());
    }

    @Test
    public void pullToRefreshShowsTheChangedCard() throws Exception {
        logIn("taro@example.com", "taro1234");
        PointCartFragment card = (PointCartFragment) shownScreen();

        writeMembers("taro@example.com\ttaro1234\t100001\t13\t777\tYAMADA TARO");
        pullToRefresh(card);
        assertCard(card, R.drawable.point_card_amcj_diamond, "777", "YAMADA TARO", Color.WHITE);
        assertRows(card, false);

        // A failed reload keeps the card and still ends the refresh.
        server.stop();
        pullToRefresh(card);
        assertCard(card, R.drawable.point_card_amcj_diamond, "777", "YAMADA TARO", Color.WHITE);
        assertTrue(!card.refreshLayout.isRefreshing());
    }
}
