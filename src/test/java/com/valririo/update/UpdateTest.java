/*
 * Robolectric test of the update check, reusing PushTest's startApp, await and publish. A first
 * web server on port 80 serves stubs/web for the manual check from MainActivity's update entry. A
 * second serves a temporary directory whose apps/smartchess/update.jsp announces a newer version,
 * and a message on updateTopic triggers the check that shows the notice. Each server is stopped in
 * a finally because both bind port 80, so the second can start only once the first has stopped.
 */
package com.valririo.update;

import static com.valririo.mqtt.PushTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import com.sun.net.httpserver.HttpServer;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import com.valririo.mqtt.PushTest;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check: the entry in MainActivity and update notices pushed on updateTopic (web stand-in on port 80). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void entrySaysUpToDateThenAPushedNewerVersionShowsTheNotice() throws Exception {
        MainActivity activity = PushTest.startApp();
        HttpServer web = stubs.WebServer.start(new File("stubs/web"), 80); // offers 1.0, the installed version
        try {
            activity.findViewById(R.id.entry_update).performClick();
            // await returns as soon as any toast exists, so this checks the first toast the click
            // produces.
            assertEquals(activity.getString(R.string.app_up_to_date), await(ShadowToast::getTextOfLatestToast));
        } finally {
            web.stop(0);
        }
        Path data = Files.createTempDirectory("web");
        Files.createDirectories(data.resolve("apps/smartchess"));
        // The reply holds key=value lines; version, url and notes are expected to reappear in the
        // notice title, the download intent and the message.
        Files.write(data.resolve("apps/smartchess/update.jsp"), "version=2.0\nurl=http://127.0.0.1/x.apk\nnotes=Faster\n".getBytes());
        web = stubs.WebServer.start(data.toFile(), 80);
        try {
            PushTest.publish("updateTopic", "smartchess"); // a second check: the first one must have cleared "running"
            // await stops at the first AlertDialog seen, so no other AlertDialog may show before
            // the notice.
            AlertDialog notice = await(ShadowAlertDialog::getLatestAlertDialog);
            assertEquals(activity.getString(R.string.menuCheckUpdate) + " 2.0", shadowOf(notice).getTitle().toString());
            assertEquals("Faster", shadowOf(notice).getMessage().toString());
            assertEquals(activity.getString(R.string.update_download), notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals(activity.getString(R.string.update_next_time), notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The download button is expected to start an activity whose data is the url given in
            // update.jsp.
            assertEquals("http://127.0.0.1/x.apk", await(shadowOf(activity)::getNextStartedActivity).getDataString());
        } finally {
            web.stop(0);
            // Reverse order of the walked paths puts every file before its directory, so each
            // directory is empty when it is deleted.
            Files.walk(data).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
