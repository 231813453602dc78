package jp.gartador.awajiyamamoto.fragment.point;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;

import jp.gartador.awajiyamamoto.R;
import jp.gartador.awajiyamamoto.RootActivityImpl;
import jp.gartador.awajiyamamoto.model.CardInfo;
import stubs.CartPlusServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the Cart Plus API stand-in and the app on its login screen, as the app joins them.
 */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Path members;
    CartPlusServer server;
    ActivityController<RootActivityImpl> controller;
    RootActivityImpl activity;

    @Before
    public void startApp() throws Exception {
        members = folder.newFile("members.tsv").toPath();
        writeMembers("taro@example.com\ttaro1234\t100001\t3\t1234\tYAMADA TARO",
                "hanako@example.com\thanako5678\t100002\t16\t56789\tSUZUKI HANAKO",
                "jiro@example.com\tjiro\t100003\t9\t123456\tSATO JIRO");
        server = new CartPlusServer(0, members);
        RootActivityImpl.cardInfo = new CardInfo();
        controller = Robolectric.buildActivity(RootActivityImpl.class).setup();
        activity = controller.get();
        RootActivityImpl.appConfig.setApiUrl("http://localhost:" + server.getPort() + "/");
        settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void writeMembers(String... lines) throws Exception {
        Files.write(members, Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    /** A screen builds its views into point_frame 400 ms after its view is made. */
    void settle() throws Exception {
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.point_frame)).getChildCount() > 0);
    }

    /** Runs the main looper until the condition holds. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** The message of the last dialog shown, which is then closed. */
    String takeDialogMessage() {
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.dismiss();
        ShadowDialog.reset();
        return message;
    }

    /** A tap on a member barcode opens the Cart Plus guidance. */
    void assertBarcodeOpensCartPlus(View barcode) {
        barcode.performClick();
        shadowOf(getMainLooper()).idle();
        CartPlusDialog dialog = (CartPlusDialog) activity.getSupportFragmentManager().findFragmentByTag("Tag");
        assertEquals("CART_PLUS_SYSTEM", dialog.getArguments().getString("TYPE"));
        assertEquals(activity.getString(R.string.dialog_cart_plus_system), takeDialogMessage());
    }

    /** The URL of the last ACTION_VIEW intent started. */
    String openedUrl() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Recreates the activity, as when the phone is turned, and again before the screen is rebuilt;
     * then once more after it is.
     */
    void recreate() throws Exception {
        activity = controller.recreate().get();
        activity = controller.recreate().get();
        Thread.sleep(450);
        settle();
        activity = controller.recreate().get();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    Fragment shownScreen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Types into the login screen and taps its button. */
    void tapLogin(String mail, String password) {
        PointLoginFragment login = (PointLoginFragment) shownScreen();
        login.mailField.setText(mail);
        login.passwordField.setText(password);
        login.loginButton.performClick();
    }

    /** Logs in; returns when the answer is handled and the screen shown is built. */
    void logIn(String mail, String password) throws Exception {
        tapLogin(mail, password);
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        settle();
    }
}
