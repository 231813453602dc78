/*
 * Drives the real activity under Robolectric. It starts a local server fed from stubs/members.tsv,
 * points the static appConfig at its port, waits for the first screen and may log in. It then
 * dumps the view tree and draws the window into a PNG. Work posted from background threads runs
 * only when the test idles the main looper, so every wait sleeps and idles in a loop. Both paths
 * are relative to the working directory.
 */
package jp.gartador.awajiyamamoto;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import stubs.CartPlusServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would, on a 1080 x 1920 phone, with the Cart Plus API stand-in on
 * this machine; prints the views on the screen and writes target/screen.png.
 * With -Dmail=... -Dpassword=... it first types them into the login screen and taps login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is given port 0, and the port actually used is read back with getPort.
        CartPlusServer server = new CartPlusServer(0, Paths.get("stubs/members.tsv"));
        RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
        // Set after setup, because onCreate rebuilds appConfig from resources and would overwrite
        // an earlier value.
        RootActivityImpl.appConfig.setApiUrl("http://localhost:" + server.getPort() + "/");
        settle(activity);

        String mail = System.getProperty("mail");
        if (mail != null) {
            View loginScreen = activity.findViewById(R.id.point_frame);
            // Depends on the login screen's layout: inside the first child of point_frame, the
            // mail field is child 1, the password child 2 and the login button child 3.
            ViewGroup card = (ViewGroup) ((ViewGroup) loginScreen).getChildAt(0);
            ((EditText) card.getChildAt(1)).setText(mail);
            ((EditText) card.getChildAt(2)).setText(System.getProperty("password", ""));
            card.getChildAt(3).performClick();
            // Loops until the posted answer has hidden the progress again; without idling, the
            // posted Runnable would never run.
            while (activity.findViewById(R.id.progress).getVisibility() == View.VISIBLE) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }
            settle(activity);
            // A failed login leaves a dialog showing, and its message is printed so the run
            // explains itself.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getMessage());
            }
        }

        print(activity.getWindow().getDecorView(), "");
        View window = activity.getWindow().getDecorView();
        // Drawing real pixels needs GraphicsMode NATIVE. The qualifiers give 360 x 640 dp at
        // xxhdpi, which is 1080 x 1920 pixels.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
        server.stop();
    }

    /** A screen builds its views into point_frame 400 ms after its view is made. */
    private static void settle(RootActivityImpl activity) throws InterruptedException {
        // The do-while idles at least once, so tasks already posted run even when the frame is
        // full.
        do {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        } while (((ViewGroup) activity.findViewById(R.id.point_frame)).getChildCount() == 0);
    }

    private static void print(View view, String indent) {
        // A view without an id has a non-positive id and prints an empty name.
        String id = view.getId() <= 0 ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // isShown is true only when this view and all its parents are visible.
        String shown = view.isShown() ? "shown" : "hidden";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + " " + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
