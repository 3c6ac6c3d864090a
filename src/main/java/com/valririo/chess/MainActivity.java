/*
 * Starts each part of the app from a menu and keeps, in static fields, the link to an electronic
 * board reached at an address the user types. What that board sends goes through boardListener and
 * toDataCallback to whichever screen has set dataCallback, on the main thread. showMove and
 * showSelection go the other way and light squares on the board. Both static controller fields
 * point at the same BoardController once one is made, and each static helper checks for null, so
 * the app runs without a board.
 */
package com.valririo.chess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belralor.board.BoardController;
import com.belralor.board.BoardListener;
import com.belralor.ublservice.UBLService;
import com.valririo.AboutDialog;
import com.valririo.FeedbackDialog;
import com.valririo.activity.SDcardFileListActivity;
import com.valririo.mqtt.MqttClientWrapper;
import com.valririo.network.LoginActivity;
import com.valririo.update.UpdateHelper;

/**
 * The launcher: one entry for each job. Its statics are shared by the board screens: the
 * electronic board (boardController, also named valriRio), the callback its data goes to, and the
 * listeners told when the network tab or a player screen goes away.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Read only when a posted message runs, so the screen set at that moment receives it; null
     * drops the message.
     */
    public static DataCallback dataCallback;
    /**
     * Null until the user confirms an address in the board dialog; from then on it and valriRio
     * hold the same controller.
     */
    public static BoardController boardController;
    public static BoardController valriRio;
    public static NetworkListener networkListener;
    public static PlayerExitListener playerExitListener;

    public interface NetworkListener {
        void onNetworkTabDestroyed();
    }

    public interface PlayerExitListener {
        void onPlayerExit();
    }

    /**
     * Hands what the electronic board sends to dataCallback as (cmd, data) on the UI thread: keys
     * and codes as the cmd, a square press (P frame) as cmd 8, other frames as cmd 1.
     */
    static final BoardListener boardListener = new BoardListener() {
        public void onTextReceived(String text, int value) {
        }

        public void onValueReceived(int value) {
            toDataCallback(value, null);
        }

        public void onFrameReceived(byte[] data) {
            // The second byte names the frame kind; only 'P' is a square press.
            toDataCallback(data[1] == 'P' ? 8 : 1, data);
        }

        public void onCodeReceived(int code) {
            toDataCallback(code, null);
        }
    };

    /**
     * Posting to the main looper runs dataCallback on the UI thread whatever thread calls this;
     * dataCallback is read when the post runs, not when the data arrived.
     */
    static void toDataCallback(final int cmd, final byte[] data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (dataCallback != null) {
                    dataCallback.onDataReceived(cmd, data);
                }
            }
        });
    }

    /**
     * Lights the squares of the last move on the electronic board, in the coordinates its square
     * presses carry (x = 2*col+2, y = 19-2*row); no move (the root) clears the lights.
     */
    public static void showMove(Point from, Point to, boolean moverIsRed) {
        if (boardController == null) {
            return;
        }
        if (from == null || to == null) {
            boardController.clearAllLight();
        } else {
            // Board point (0, 0) becomes (2, 19) and (8, 9) becomes (18, 1); both squares get
            // state 1, as in showSelection.
            boardController.sendPieceStates(new int[] {from.x * 2 + 2, to.x * 2 + 2},
                    new int[] {19 - from.y * 2, 19 - to.y * 2}, new int[] {1, 1});
        }
    }

    /** Lights the selected piece's square on the electronic board. */
    public static void showSelection(Point point, boolean redSide) {
        if (boardController != null) {
            boardController.sendPieceState(point.x * 2 + 2, 19 - point.y * 2, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every entry button goes to onClick, which tells them apart by id.
        for (int id : new int[] {R.id.entry_local_play, R.id.entry_endgames, R.id.entry_records, R.id.entry_online,
                R.id.entry_saved, R.id.entry_about, R.id.entry_feedback, R.id.entry_update, R.id.entry_board}) {
            findViewById(id).setOnClickListener(this);
        }
        if (savedInstanceState == null) { // push bulletins and update notices, once per start
            String user = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_user", "");
            // A rotation recreates the activity with a saved state, so no second client is made;
            // when no user name is saved, the device's ANDROID_ID is passed in its place.
            new MqttClientWrapper(this, user.isEmpty() ? Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) : user);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.entry_local_play:
            // All three game entries open ChessPlayerActivity; the mode extra (1, 3 or 4) selects
            // which.
            startActivity(new Intent(this, ChessPlayerActivity.class).putExtra("mode", 1));
            break;
        case R.id.entry_endgames:
            startActivity(new Intent(this, ChessPlayerActivity.class).putExtra("mode", 3));
            break;
        case R.id.entry_records:
            startActivity(new Intent(this, ChessPlayerActivity.class).putExtra("mode", 4));
            break;
        case R.id.entry_online:
            // Online play goes through login first, with gameType 2.
            startActivity(new Intent(this, LoginActivity.class).putExtra("gameType", 2));
            break;
        case R.id.entry_saved:
            // The file list gets its folder, icon, title and file extension as extras.
            startActivity(new Intent(this, SDcardFileListActivity.class)
                    .putExtra("intent_arg_path", "/sdcard/smartchess/save")
                    .putExtra("intent_arg_file_res", R.drawable.file)
                    .putExtra("intent_arg_title_res", getString(R.string.entry_saved))
                    .putExtra("intent_arg_file_extension", getString(R.string.fileExt)));
            break;
        case R.id.entry_about:
            new AboutDialog().show(getSupportFragmentManager(), "about");
            break;
        case R.id.entry_feedback:
            new FeedbackDialog().show(getSupportFragmentManager(), "feedback");
            break;
        case R.id.entry_update:
            // An update found is shown by the update notice itself.
            UpdateHelper.checkUpdate(this, "smartchess", new UpdateHelper.UpdateCallback() {
                @Override
                public void onResult(boolean updated) {
                    if (!updated) Toast.makeText(MainActivity.this, R.string.app_up_to_date, Toast.LENGTH_SHORT).show();
                }
            });
            break;
        case R.id.entry_board:
            // The text typed here is passed to BoardController as it stands.
            final EditText address = new EditText(this);
            new AlertDialog.Builder(this).setTitle(R.string.entry_board).setView(address)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both statics get the new controller and drop any earlier one;
                            // boardListener is attached before anything is sent to the board.
                            boardController = valriRio = new BoardController(new UBLService(), address.getText().toString());
                            boardController.setListener(boardListener);
                            boardController.resetLights();
                        }
                    }).setNegativeButton(android.R.string.cancel, null).show();
            break;
        default:
            break;
        }
    }
}
