/*
 * Robolectric tests of speech-model download and use in local play. Opening ChessPlayerActivity
 * through MainActivity's local-play entry asks whether to fetch the files; a DownloadDialog
 * fragment tagged TtsDownload then fetches them from a web server on local port 80 into DIR, and
 * moves are afterwards handed to SpeechSynthesizer, whose static SPOKEN list and STOPS counter the
 * tests read. cleanUp stops the server and deletes the known files after every test. waitFor and
 * tap drive the main looper between checks, so posted callbacks and touch handling run on the test
 * thread.
 */
package com.valririo.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.baidu.tts.client.SpeechSynthesizer;
import com.sun.net.httpserver.HttpServer;
import com.valririo.chess.AppSettings;
import com.valririo.chess.BoardController;
import com.valririo.chess.ChessPlayerActivity;
import com.valririo.chess.ChessPlayerView;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import com.valririo.chess.game.MoveNode;
import com.valririo.net.http.HttpHelper;
import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechDownloadTest {
    /**
     * DIR is where the app is expected to put the models; WEB is the directory the web server
     * serves, relative to the working directory.
     */
    static final File DIR = new File("/sdcard/valririo/tts"), WEB = new File("stubs/web");
    HttpServer web;
    ChessPlayerActivity activity;
    ActivityController<ChessPlayerActivity> controller;

    @After
    public void cleanUp() {
        if (web != null) web.stop(0);
        // Files inside english go first, then the top-level files, then the directories, because
        // File.delete removes a directory only once it is empty; a failed delete of an absent file
        // is ignored.
        for (String f : new String[] {"english/bd_etts_text_en.dat", "english/bd_etts_speech_female_en.dat",
                "bd_etts_text.dat", "bd_etts_speech_female.dat", "english", ""}) new File(DIR, f).delete();
        // Removed only if nothing else is left in it.
        new File("/sdcard/valririo").delete();
    }

    /**
     * Up to 200 rounds of 25 ms, about 5 seconds, idling the main looper after each sleep; the
     * closing assertTrue evaluates the condition once more, so a timeout fails the test instead of
     * returning.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Local play from MainActivity; returns the speech-file question it asks, if any. */
    AlertDialog openLocalPlay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.entry_local_play).performClick();
        // The click only records the intent; the test takes it here and starts ChessPlayerActivity
        // with it itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Each call replaces controller and activity, so these fields always refer to the latest
        // screen.
        controller = Robolectric.buildActivity(ChessPlayerActivity.class, intent).setup();
        activity = controller.get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog counts only if it is showing; null means the app did not ask.
        return d != null && d.isShowing() ? d : null;
    }

    ChessPlayerView view() {
        // Climbs three parents from boardView to reach the ChessPlayerView, so it breaks if the
        // nesting around the board changes.
        return (ChessPlayerView) activity.findViewById(R.id.boardView).getParent().getParent().getParent();
    }

    /**
     * Reads BoardController's private columnX and rowY and adds half the gap between their first
     * two entries; for example, with columnX 10, 50, 90, a tap on column 2 lands at x 110.
     */
    void tap(int col, int row) throws Exception {
        BoardController c = view().boardController;
        java.lang.reflect.Field fx = BoardController.class.getDeclaredField("columnX"), fy = BoardController.class.getDeclaredField("rowY");
        fx.setAccessible(true); fy.setAccessible(true);
        float[] xs = (float[]) fx.get(c), ys = (float[]) fy.get(c);
        float x = xs[col] + (xs[1] - xs[0]) / 2, y = ys[row] + (ys[1] - ys[0]) / 2;
        View board = activity.findViewById(R.id.boardView);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 20 ms apart, make a tap; idling the main looper for a
        // second afterwards lets delayed work from the move run.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void freshCardAsksDownloadsWithRetryThenHandsMovesToTheRefusingSynthesizer() throws Exception {
        AlertDialog ask = openLocalPlay();
        assertEquals(activity.getString(R.string.tts_install_tip), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining must not create the directory at all.
        assertFalse(DIR.exists());

        ask = openLocalPlay(); // the stand-in is not running yet
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its tag; its title turns to tts_download_error because nothing
        // listens on port 80 until the server starts below.
        DownloadDialog dialog = (DownloadDialog) activity.getSupportFragmentManager().findFragmentByTag("TtsDownload");
        TextView title = dialog.getView().findViewById(R.id.title);
        waitFor(() -> activity.getString(R.string.tts_download_error).equals(title.getText().toString()));
        Bundle saved = new Bundle();
        // Pause, save and resume keep the same fragment, and writing the saved bundle into a
        // Parcel fails if the state holds a value that cannot be parcelled.
        controller.pause().saveInstanceState(saved).resume();
        Parcel.obtain().writeBundle(saved); // as the system keeps it while the app is in the background
        // Only now does the server start, so the retry is the first request that can succeed.
        web = stubs.WebServer.start(WEB, 80);
        View retry = dialog.getView().findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // Right after the click, the dialog must still show, with its title back to
        // tts_downloading.
        assertTrue("the retry shows its progress", dialog.getDialog().isShowing());
        assertEquals(activity.getString(R.string.tts_downloading), title.getText().toString());
        // AuthInfo here always refuses, so after the files are in place, the app's auth attempt
        // gives this toast, and waiting for it marks the end of the download.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("tts auth failed")); // then it goes on
        // Reads index.jsp from the same server as one token, since the \A delimiter matches only
        // at the start of input, and expects four entries.
        JSONArray index = new JSONArray(new Scanner(HttpHelper.openStream(TtsHelper.buildUrl("index.jsp"))).useDelimiter("\\A").next());
        assertEquals(4, index.length());
        for (int i = 0; i < 4; i++) {
            // Each entry's name and type lead through TtsHelper.localPathInDir to a local file
            // whose length must equal the listed size; the path serves as the failure message.
            File f = new File(TtsHelper.localPathInDir(index.getJSONObject(i).getString("name"), index.getJSONObject(i).getString("type")));
            assertEquals(f.getPath(), index.getJSONObject(i).getLong("size"), f.length());
        }
        assertEquals(100, dialog.progressBar.getProgress());
        // The same AlertDialog as before shows that finishing the download asked nothing new.
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog()); // no new question

        // SPOKEN and STOPS are static and keep their contents across tests in one JVM, so the
        // checks below count from the values taken here.
        int spoken = SpeechSynthesizer.SPOKEN.size(), stops = SpeechSynthesizer.STOPS.get();
        tap(7, 7);
        tap(4, 7);
        // After the second tap, current is the reply and its parent is the player's move; the two
        // SPOKEN entries are expected in that order, each prefixed with its side's character.
        MoveNode h2e2 = view().engine.gameTree.current.parent;
        waitFor(() -> SpeechSynthesizer.SPOKEN.size() >= spoken + 2);
        assertEquals("红" + h2e2.notation, SpeechSynthesizer.SPOKEN.get(spoken));
        assertEquals("黑" + view().engine.gameTree.current.notation, SpeechSynthesizer.SPOKEN.get(spoken + 1));
        // speak in this SpeechSynthesizer always returns -1, and the app is expected to toast that
        // code; STOPS must be unchanged, so a failed speak alone stops nothing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("speech synchesize fail, error code:-"));
        assertEquals(stops, SpeechSynthesizer.STOPS.get());
        // With musicOn off, the next move is expected to call stop and to speak nothing more; the
        // finally restores the shared singleton setting for later tests.
        AppSettings.getInstance().musicOn = false;
        try {
            tap(0, 6); // a pawn forward
            tap(0, 5);
            waitFor(() -> SpeechSynthesizer.STOPS.get() > stops);
            assertEquals(spoken + 2, SpeechSynthesizer.SPOKEN.size());
        } finally {
            AppSettings.getInstance().musicOn = true;
        }
    }

    /** A file already there at full size is skipped and counted, a short one is fetched again. */
    @Test
    public void filesAlreadyThereCountTowardsTheProgress() throws Exception {
        web = stubs.WebServer.start(WEB, 80);
        // DIR is prepared by hand: the text model is copied whole, and the female speech model is
        // cut to 3 bytes so that its size differs from the served one.
        new File(DIR, "english").mkdirs();
        Files.copy(new File(WEB, "tts/assets/bd_etts_text.dat").toPath(), new File(DIR, "bd_etts_text.dat").toPath());
        Files.write(new File(DIR, "bd_etts_speech_female.dat").toPath(), new byte[3]);
        openLocalPlay().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadDialog dialog = (DownloadDialog) activity.getSupportFragmentManager().findFragmentByTag("TtsDownload");
        // The fragment is removed once the download ends; the reference taken just before still
        // allows the progress check.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TtsDownload") == null);
        // 100 means the full-size file counted towards progress even though it was not fetched.
        assertEquals(100, dialog.progressBar.getProgress());
        // Equal length with the served copy shows that the 3-byte file was replaced.
        assertEquals(new File(WEB, "tts/assets/bd_etts_speech_female.dat").length(), new File(DIR, "bd_etts_speech_female.dat").length());
    }
}
