/*
 * Abstract base view for a chess screen. It wires a board view supplied by the subclass to a board
 * controller and engine, and gives subclasses shared services for speech, sound, the game clock,
 * dialogs and game-over reporting. The constructor calls setupBoard first, which must assign
 * boardView and rootView, because both are used right after it returns. Work from other threads
 * reaches the screen through sendToUiThread, which posts numbered commands to a handler on the
 * main looper that calls loadBoard, onMessage, onUpdate or shows a toast. Subclasses supply
 * setupBoard and loadBoard and may override onMessage, onUpdate and onMenuItemSelected.
 */
package com.valririo.chess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valririo.chess.game.ChessEngine;
import com.valririo.chess.game.PieceColor;
import com.valririo.chess.game.GameClock;
import com.valririo.chess.game.MoveNode;
import com.valririo.chess.network.NetworkGameController;
import com.valririo.tts.TtsHelper;
import com.valririo.util.Logs;

public abstract class ChessPlayerView extends FrameLayout implements
        View.OnClickListener {

    public AppSettings settings;
    protected FragmentActivity activity;
    protected BoardView boardView;
    public BoardController boardController;
    public ChessEngine engine;
    /**
     * 1 local play, 3 endgames, 4 qipu, as in getTitle; 2 makes the constructor use a
     * NetworkGameController.
     */
    protected int mode = 1;
    /**
     * Last node spoken by speakMove, kept apart from lastTtsMove so the two speech paths do not
     * suppress each other.
     */
    protected MoveNode lastMove = null;
    protected MoveNode lastTtsMove = null;
    protected TextView titleView;
    protected TextView messageView;
    protected View rootView;
    protected String title = "";
    protected Handler uiHandler;
    protected TtsHelper tts;
    protected SoundPlayer soundPlayer;
    /**
     * The toast last shown, kept so the next one can cancel it.
     */
    Toast toast;

    public ChessPlayerView(FragmentActivity activity, int mode) {
        super(activity);
        this.activity = activity;
        this.mode = mode;
        settings = AppSettings.getInstance();

        Resources res = activity.getResources();
        String appId = res.getString(R.string.tts_appId);
        String apiKey = res.getString(R.string.tts_apiKey);
        String secretKey = res.getString(R.string.tts_secretKey);

        tts = new TtsHelper(activity, appId, apiKey, secretKey);

        // setupBoard runs while this constructor is still executing, before the subclass's own
        // field initializers and constructor body, so it can rely only on state set above.
        setupBoard();

        if (mode == 2) {
            boardController = new NetworkGameController(activity, boardView);
        } else {
            boardController = new BoardController(activity, boardView);
        }
        boardView.setBoardController(boardController);
        boardController.setCallback(this);
        // The handler is bound to the main looper, so sendToUiThread may be called from any
        // thread.
        uiHandler = new UiHandler(activity.getMainLooper());
        soundPlayer = new SoundPlayer(activity);
        engine = boardController.getPosition();
        // The engine learns which sides the computer plays from the saved settings; showGameOver
        // reads these flags back.
        engine.setFlags(settings.computerRed, settings.computerBlack);
        // The saved difficulty level is used directly as the search depth.
        boardController.searchDepth = settings.level;

        messageView = (TextView) rootView.findViewById(R.id.messageTextView);
    }

    /**
     * Messages run in order on the main looper; arg1 and obj carry the data that handleMessage
     * expects for each code.
     */
    private void sendToUiThread(int cmd, int arg1, Object obj) {
        Message msg = uiHandler.obtainMessage(cmd);
        msg.arg1 = arg1;
        msg.arg2 = 0;
        msg.obj = obj;
        Logs.i("ChessPlayerView", "sendToUiThread() cmd:" + cmd + ", obj:" + obj);
        uiHandler.sendMessage(msg);
    }

    public final void speakMove() {
        if (settings.musicOn) {
            MoveNode move = engine.gameTree.current;
            PieceColor side = engine.currentSide();
            // currentSide is the side to move after the current move, so the mover is the other
            // side: with black to move, red made the move and red's name is spoken.
            String moverName = side == PieceColor.BLACK ? "红" : "黑";

            // Comparing node identity keeps a move from being spoken twice when speakMove is
            // called again with no new move.
            if (move != null && move != lastMove) {
                lastMove = move;
                TtsHelper.speak(moverName + move.notation);
            }
        } else {
            // With sound off, speech is stopped once and lastMove is cleared, so turning sound
            // back on speaks the current move again.
            if (lastMove != null) {
                TtsHelper.stop();
                lastMove = null;
            }
        }
    }

    public final void speakQipuMove() {
        if (settings.qipuVoice) {
            MoveNode move = engine.gameTree.current;
            if (move != null && move != lastTtsMove) {
                lastTtsMove = move;
                // Any earlier announcement is cut off so that the newest move's fen is spoken at
                // once.
                TtsHelper.stop();
                TtsHelper.speak(move.fen);
            }
        } else {
            if (lastTtsMove != null) {
                TtsHelper.stop();
                lastTtsMove = null;
            }
        }
    }

    /**
     * Refresh title since some fields may changed.
     */
    public void refreshTitle() {
        // A new game is started on the controller before the title is rebuilt, so calling this
        // resets the board.
        boardController.newGame(true);
        title = getTitle();
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private String getTitle() {
        Resources res = getContext().getResources();
        String title = "";
        // Mode 2, like any other unlisted mode, yields an empty title.
        switch (mode) {
        case 1:
            title += res.getString(R.string.local_play);
            break;
        case 3:
            title += res.getString(R.string.endgames);
            break;
        case 4:
            title += res.getString(R.string.qipu);
            break;
        default:
            break;
        }

        return title;
    }

    public AppSettings getSettings() {
        return settings;
    }

    public BoardController getBoardController() {
        return boardController;
    }

    public int getMode() {
        return mode;
    }

    public ChessEngine getEngine() {
        return engine;
    }

    /**
     * Setup board.
     */
    public abstract void setupBoard();

    /**
     * The found view gets this view as its click listener, so its taps reach onClick; null is
     * returned when rootView has no such id.
     */
    protected final View findView(int id) {
        View view = rootView.findViewById(id);
        if (view != null)
            view.setOnClickListener(this);
        return view;
    }

    private final class UiHandler extends Handler {

        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {

            Logs.i("ChessPlayerView", "handleMessage() what:" + msg.what + ", obj:" + msg.obj);
            // Codes: 1 message (arg1 > 0 means red), 4 redraw, 6 toast (arg1 is a string id),
            // 7 update. Codes 2, 3 and 5 are ignored.
            switch (msg.what) {
            case 1:
                onMessage(msg.arg1 > 0, (String) msg.obj);
                break;
            case 2:
            case 3:
            case 5:
                break;
            case 4:
                loadBoard();
                break;
            case 6:
                showToast(msg.arg1);
                break;
            case 7:
                onUpdate();
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

    private void showToast(int resId) {
        // Cancelling the previous toast makes a new one replace it instead of queueing behind it.
        if (toast != null) {
            toast.cancel();
        }

        Toast t = Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT);
        t.show();
        toast = t;
    }

    public void onMessage(boolean red, String msg) {
    }

    public void onUpdate() {
        // The default implementation do nothing.
    }

    public void pauseTimer() {
        if (engine != null && settings.limitTime) {
            GameClock clock = engine.clock;
            if (clock.started) {
                GameClock.PlayerState state = clock.getState(clock.activePlayer);
                long now = clock.now();
                // Example: a turn started at 10000 ms and paused at 13500 ms adds 3500 to the
                // active player's elapsed time; turnStart moves to now so the same span is not
                // counted twice.
                long dt = now - clock.turnStart;
                clock.turnStart = now;
                state.elapsed += dt;
                clock.started = false;
                clock.notifyListener();

                if (clock.ticker != null) {
                    clock.ticker.cancel();
                    clock.ticker = null;
                }
            }
        }
        // Speech stops on every pause, even when time is not limited.
        TtsHelper.stop();
    }

    public final void resumeTimer() {
        if (engine != null && settings.limitTime) {
            GameClock clock = engine.clock;
            if (!clock.started) {
                // turnStart is reset so that the time spent paused is not charged to the player to
                // move.
                clock.turnStart = clock.now();
                clock.started = true;
                clock.startTicker();
            }
        }
    }

    public void showExitConfirm() {
        new AlertDialog.Builder(getContext()).setMessage(R.string.confirm_exit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The game is ended on the controller before the activity finishes.
                        boardController.endGame();
                        activity.finish();
                    }
                }).setNegativeButton(android.R.string.cancel, null).setCancelable(true).create()
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            showExitConfirm();
            break;
        case R.id.revertBoard:
            boardController.toggleFlip();
            break;
        case R.id.setting:
            // The listener passed has no methods; the dialog writes changes straight into
            // AppSettings.
            SettingsDialog sd = new SettingsDialog(this, settings, new SettingsDialog.Listener() {

            });
            sd.show();
            break;
        default:
            break;
        }
    }

    public final void playSound(int type) {
        if (settings.musicOn) {
            SoundPlayer sp = soundPlayer;
            // Any sound still playing is released first, so at most one MediaPlayer exists at a
            // time.
            sp.release();
            sp.player = MediaPlayer.create(sp.context, SoundPlayer.soundResId(type));

            // MediaPlayer.create returns null when the player cannot be created, and then nothing
            // plays; otherwise SoundPlayer releases it when it completes or fails.
            if (sp.player != null) {
                sp.player.setOnCompletionListener(sp);
                sp.player.setOnErrorListener(sp);
                sp.player.start();
            }
        }
    }

    public final void postMessage(boolean red, String msg) {
        sendToUiThread(1, red ? 1 : 0, msg);
    }

    public void requestRedraw() {
        sendToUiThread(4, 0, null);
    }

    public abstract void loadBoard();
    
    public final void showGameOver(int over) {
        int toastResId = 0;

        if (over != 0) {
            // When the computer plays a side, the toast says "you won" or "you lost" instead of
            // naming the winning side.
            boolean computerPlays = engine.computerRed | engine.computerBlack;

            Resources res = activity.getResources();
            // Codes 1 and 7 are red wins, 2 and 6 black wins, and 3 a draw. Codes 1 and 2 post the
            // gameOverCheckDeath message, 7 and 6 the resignation message. Any other nonzero code
            // shows no toast but still refreshes the board.
            switch (over) {
            // Example: with the computer playing red, code 1 gives gameOverYouLost; with the
            // computer playing black it gives gameOverYouWin; with neither it gives
            // gameOverRedWin.
            case 1:
            case 7:
                // red wins
                toastResId = computerPlays ? (engine.computerRed ? R.string.gameOverYouLost
                        : R.string.gameOverYouWin) : R.string.gameOverRedWin;

                if (over == 1) {
                    postMessage(false, res.getString(R.string.gameOverCheckDeath));
                } else {
                    postMessage(true, res.getString(R.string.gameOverResign));
                }
                break;

            case 2:
            case 6:
                // black wins
                toastResId = computerPlays ? (engine.computerBlack ? R.string.gameOverYouLost
                        : R.string.gameOverYouWin) : R.string.gameOverBlackWin;

                if (over == 2) {
                    postMessage(true, res.getString(R.string.gameOverCheckDeath));
                } else {
                    postMessage(true, res.getString(R.string.gameOverResign));
                }
                break;

            case 3:
                toastResId = R.string.gameOverDraw;
                break;
            default:
                toastResId = 0;
                break;
            }

            // The board is refreshed before the toast is queued.
            boardController.refreshBoard();

            // toastResId stays 0 for unknown codes, so no toast is sent.
            if (toastResId > 0) {
                sendToUiThread(6, toastResId, null);
            }
        }
    }

    public boolean onMenuItemSelected(MenuItem item) {
        // Returning false lets the activity pass the item on to its default handling.
        return false;
    }
}
