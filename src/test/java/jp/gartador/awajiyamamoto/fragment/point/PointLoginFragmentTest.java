package jp.gartador.awajiyamamoto.fragment.point;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.gartador.awajiyamamoto.R;
import jp.gartador.awajiyamamoto.RootActivityImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PointLoginFragmentTest extends AppTestBase {

    @Test
    public void appStartsOnLoginScreen() {
        PointLoginFragment login = (PointLoginFragment) shownScreen();
        FrameLayout card = (FrameLayout) login.container.getChildAt(0);
        assertSame(login.cardImage, card.getChildAt(0));
        assertSame(login.mailField, card.getChildAt(1));
        assertSame(login.passwordField, card.getChildAt(2));
        ImageView barcode = (ImageView) ((ViewGroup) login.container.getChildAt(4)).getChildAt(0);
        assertNotNull(barcode.getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, activity.actionBar.getVisibility());
        assertTrue(activity.findViewById(R.id.action_bar_left).isEnabled());
        assertTrue(activity.findViewById(R.id.action_bar_right).isEnabled());
    }

    @Test
    public void loginScreenIsBuiltAgainWhenRecreated() throws Exception {
        recreate();
        PointLoginFragment login = (PointLoginFragment) shownScreen();
        assertSame(login.mailField, ((ViewGroup) login.container.getChildAt(0)).getChildAt(1));
    }

    @Test
    public void loginRefusesEmptyFieldsAndSendsNothing() {
        assertRefused("", "", "ログイン情報を入力してください。");
        assertRefused("", "taro1234", activity.getString(R.string.dialog_error_cart_plus));
        assertRefused("taro@example.com", "", "パスワードを入力してください。");
    }

    private void assertRefused(String mail, String password, String message) {
        tapLogin(mail, password);
        assertEquals(message, takeDialogMessage());
        // The progress is shown only when a request goes out.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertTrue(shownScreen() instanceof PointLoginFragment);
    }

    @Test
    public void barcodeAndLinksOpenTheirTargets() {
        PointLoginFragment login = (PointLoginFragment) shownScreen();
        assertBarcodeOpensCartPlus(login.container.getChildAt(4));

        login.forgotTextView.performClick();
        assertEquals(RootActivityImpl.urlSettings.forgotPasswordUrl, openedUrl());
        ViewGroup useRow = (ViewGroup) login.container.getChildAt(6);
        useRow.getChildAt(0).performClick();
        assertEquals(RootActivityImpl.urlSettings.useUrl, openedUrl());
        useRow.getChildAt(1).performClick();
        assertEquals(RootActivityImpl.urlSettings.aboutUrl, openedUrl());
    }
}
