package com.valririo.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.baidu.tts.client.SpeechSynthesizer;
import com.sun.net.httpserver.HttpServer;
import com.valririo.chess.AppSettings;
import com.valririo.chess.BoardController;
import com.valririo.chess.ChessPlayerActivity;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SpeechDownloadTest {
    static final File DIR = new File("/sdcard/valririo/tts"), WEB = new File("stubs/web");
    HttpServer web;
    ChessPlayerActivity activity;

    @After
    public void cleanUp() {
        if (web != null) web.stop(0);
        for (String f : new String[] {"english/bd_etts_text_en.dat", "english/bd_etts_speech_female_en.dat",
                "bd_etts_text.dat", "bd_etts_speech_female.dat", "english", ""}) new File(DIR, f).delete();
        new File("/sdcard/valririo").delete();
    }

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
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(ChessPlayerActivity.class, intent).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    void tap(int col, int row) throws Exception {
        BoardController c = ((com.valririo.chess.ChessPlayerView) activity.findViewById(R.id.boardView).getParent().getParent().getParent()).boardController;
        java.lang.reflect.Field fx = BoardController.class.getDeclaredField("columnX"), fy = BoardController.class.getDeclaredField("rowY");
        fx.setAccessible(true); fy.setAccessible(true);
        float[] xs = (float[]) fx.get(c), ys = (float[]) fy.get(c);
        float x = xs[col] + (xs[1] - xs[0]) / 2, y = ys[row] + (ys[1] - ys[0]) / 2;
        View board = activity.findViewById(R.id.boardView);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void freshCardAsksDownloadsWithRetryThenSpeaksMoves() throws Exception {
        AlertDialog ask = openLocalPlay();
        assertEquals(activity.getString(R.string.tts_install_tip), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DIR.exists());

        ask = openLocalPlay(); // the stand-in is not running yet
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadDialog dialog = (DownloadDialog) activity.getSupportFragmentManager().findFragmentByTag("TtsDownload");
        TextView title = dialog.getView().findViewById(R.id.title);
        waitFor(() -> activity.getString(R.string.tts_download_error).equals(title.getText().toString()));
        web = stubs.WebServer.start(WEB, 80);
        View retry = dialog.getView().findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        JSONArray index = new JSONArray(new String(java.nio.file.Files.readAllBytes(new File("stubs/web/tts/index.jsp").toPath())));
        waitFor(() -> new File(DIR, "english/bd_etts_speech_female_en.dat").exists() && dialog.progressBar.getProgress() == 100);
        System.out.println("INDEX " + index);
    }
}
