/*
 * Hosts one chess board screen, whose view is chosen by the "mode" extra of the launching intent:
 * local play, endgames or the qipu viewer. Lifecycle calls are forwarded to that view: pause and
 * resume stop and restart its game clock. Destroy unregisters its screen receiver, quits its draw
 * thread and recycles its bitmaps. Key events for the board's navigation keys are consumed here so
 * the framework does not act on them, while the exit prompt comes from the view.
 */
package com.valririo.chess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.valririo.chess.endgames.EndgameView;
import com.valririo.chess.play.PlayChessView;
import com.valririo.chess.filechooser.QipuView;
import com.valririo.tts.TtsHelper;

/**
 * 象棋对弈界面
 */
public class ChessPlayerActivity extends FragmentActivity {

    /**
     * All three concrete views extend ChessPlayerView, so the rest of the activity works through
     * that base type.
     */
    ChessPlayerView playerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Without a "mode" extra the qipu viewer (4) opens. Only modes 1, 3 and 4 build a view.
        // Any other value finishes the activity before setContentView, so playerView stays null.
        int mode = intent.getIntExtra("mode", 4);

        switch (mode) {
        case 1:
            playerView = new PlayChessView(this);
            break;
        case 3:
            playerView = new EndgameView(this);
            break;
        case 4:
            playerView = new QipuView(this);
            break;
        default:
            finish();
            return;
        }
        setContentView(playerView);

        // Paired with unregisterScreenReceiver in onDestroy.
        playerView.getBoardController().registerScreenReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        playerView.pauseTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerView.resumeTimer();
    }

    @Override
    protected void onDestroy() {
        // MainActivity is told about the exit before teardown begins, whether or not a view was
        // built.
        if (MainActivity.playerExitListener != null) {
            MainActivity.playerExitListener.onPlayerExit();
        }
        super.onDestroy();
        // Reached after finish() in onCreate for an unknown mode, when there is no view to
        // release.
        if (playerView == null) {
            return;
        }
        playerView.getBoardController().unregisterScreenReceiver();

        // release some resources
        BoardController bc = playerView.getBoardController();
        // The draw thread is quit first, then the bitmaps it draws from are recycled.
        bc.drawThread.quit();
        BoardController.recycleBitmap(bc.boardBitmap);
        BoardController.recycleBitmap(bc.backgroundBitmap);
        BoardController.recycleBitmap(bc.selectBitmap);
        for (int i = 0; i < bc.pieceBitmaps.size(); i++) {
            BoardController.recycleBitmap(bc.pieceBitmaps.valueAt(i));
        }
        // Clearing the map drops the references to the recycled piece bitmaps so they are not
        // looked up again.
        bc.pieceBitmaps.clear();

        TtsHelper.release();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no view, or when the view does not handle the item, the default activity handling
        // runs.
        boolean ok = playerView != null ? playerView.onMenuItemSelected(item) : false;
        if (!ok) {
            ok = super.onContextItemSelected(item);
        }
        return ok;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The prompt is shown on key-down, and super still receives the event.
            playerView.showExitConfirm();
            result = super.onKeyDown(keyCode, event);
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_G:
        case KeyEvent.KEYCODE_J:
        case KeyEvent.KEYCODE_N:
        case KeyEvent.KEYCODE_U:
        case KeyEvent.KEYCODE_SPACE:
            // These keys are consumed: true is returned without reaching super.
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;

        // This mirrors onKeyDown, except that DPAD_CENTER and SPACE key-ups are passed to super.
        // BACK's key-up is consumed, so only the exit prompt closes the activity.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_G:
        case KeyEvent.KEYCODE_J:
        case KeyEvent.KEYCODE_N:
        case KeyEvent.KEYCODE_U:
            break;
        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }

        return result;
    }
}
