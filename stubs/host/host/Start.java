/*
 * The host's part of the start (stands in for the Android launcher): starts the stand-in servers,
 * then MainActivity under Robolectric, prints the texts on its screen and writes a screenshot to
 * target/screen.png. With -Dstart.click=ENTRY (an id of MainActivity's layout, e.g. entry_local_play)
 * it then taps that entry and shows the screen or dialog it opens in target/screen-ENTRY.png.
 * Run through `mvn -B -q test-compile exec:exec [-Dstart.click=ENTRY]` (README.md).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.valririo.chess.MainActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) throws Exception {
        System.setProperty("server.host", "127.0.0.1");
        stubs.server.GameServer.main(new String[0]); // the stand-in game and registration server, on its own threads
        stubs.MailServer.main(new String[0]); // the stand-in SMTP server on 127.0.0.1:25, keeping mails in target/mail
        stubs.WebServer.start(new java.io.File("stubs/web"), 80); // the stand-in web server (update.jsp, speech models)
        System.setProperty("robolectric.bindRealServices", "true"); // binds the app's declared services (Paho's MqttService) as Android does
        System.setProperty("start.click", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void show() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity.getWindow().getDecorView(), "target/screen.png");
        String click = System.getProperty("start.click");
        if (click.isEmpty()) {
            return;
        }
        activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity screen = started == null ? activity : Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("--- after " + click + ":");
        show((dialog != null && dialog.isShowing() ? dialog.getWindow() : screen.getWindow()).getDecorView(),
                "target/screen-" + click + ".png");
    }

    private static void show(View root, String file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
