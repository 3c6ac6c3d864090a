/*
 * Robolectric tests of an electronic board linked from MainActivity: a connect dialog creates the
 * board service, local play is then opened, and the board's presses drive the game. The test reads
 * back every frame the app sent from board.frames, picking them by the type byte at index 1, and
 * waits on them with until, since polling and sends run on timers. Static links such as the board
 * controller and the light mode live across tests, so each test is reset after it ends.
 */
package com.belralor.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import com.belralor.nbjniapi.Nbsnapi;
import com.belralor.protocol.UblProtocol;
import com.belralor.ublservice.UBLService;
import com.valririo.chess.ChessPlayerActivity;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The electronic board (the UBLService stand-in) connected from MainActivity, driving local play. */
@RunWith(RobolectricTestRunner.class)
public class BoardLinkTest {
    ChessPlayerActivity activity;
    UBLService board;
    MainActivity main;

    /** MainActivity's connect-board entry with an address, then its local-play entry. */
    void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Connecting comes before local play so the player activity starts with a linked board.
        connect();
        main.findViewById(R.id.entry_local_play).performClick();
        // The intent MainActivity started is taken back from the shadow and used to build the
        // player activity.
        activity = Robolectric.buildActivity(ChessPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    void connect() throws Exception {
        main.findViewById(R.id.entry_board).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("00:11:22:33:44:55");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the queued connect work run before the controller's service is read.
        ShadowLooper.idleMainLooper();
        board = (UBLService) MainActivity.boardController.core.service;
        until(() -> sent('E').size() == 1 && sent('M').size() == 1); // the reset, then the sc challenge
    }

    @After
    public void restore() {
        // These statics outlive a test; clearing them and setting light mode 2 lets the next test
        // start unlinked, which the light-mode test relies on when key two takes 2 to 1 and back.
        MainActivity.boardController = MainActivity.valriRio = null;
        MainActivity.dataCallback = null;
        BtBoardController.listener = null;
        BtBoardController.lightMode = 2;
    }

    /** Bounded wait: the board is polled by a real 500 ms timer; its callbacks and the 120 ms sends run as the loopers idle. */
    static void until(Callable<Boolean> done) throws Exception {
        // At most 100 rounds of 100 ms of looper time and 30 ms of real sleep, about three seconds
        // of wall time, before the test fails.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.call()) return;
            Thread.sleep(30);
        }
        fail("timed out");
    }

    /** The frames of one type the board received. */
    List<byte[]> sent(char type) {
        List<byte[]> out = new ArrayList<>();
        // Copies under the list's lock so a frame added by the polling timer during the loop
        // cannot break the iteration.
        synchronized (board.frames) {
            for (byte[] f : board.frames) if (f[1] == type) out.add(f);
        }
        return out;
    }

    static String bytes(byte[] f, int from, int to) {
        return Arrays.toString(Arrays.copyOfRange(f, from, to));
    }

    boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    @Test
    public void squarePressesMoveTheCannonAndLightItsSquaresAndTheUndoKeyTakesItBack() throws Exception {
        start();
        board.pressSquare(16, 5); // h2 at x = 2*col+2, y = 19-2*row
        board.pressSquare(10, 5); // e2
        until(() -> sent('X').size() == 3); // the move, the selection at e2, the engine's reply
        // Bytes 7 to 13 of the first X frame hold a count of 2 and then each square as x, y and a
        // 1: h2 as (16, 5), e2 as (10, 5).
        assertEquals("the from and to squares", "[2, 16, 5, 1, 10, 5, 1]", bytes(sent('X').get(0), 7, 14));
        assertEquals("[1, 10, 5]", bytes(sent('X').get(1), 7, 10));
        assertFalse(((TextView) activity.findViewById(R.id.line1BlackCell).findViewWithTag("moveText")).getText().toString().isEmpty());
        assertTrue(enabled(R.id.undo));
        // Key seven is the undo key; against the engine it takes back both plies, which the next
        // wait checks through the undo and redo buttons.
        board.pressKey(7);
        until(() -> enabled(R.id.redo) && !enabled(R.id.undo));
        until(() -> sent('C').size() == 1); // back at the start: the lights go off
    }

    @Test
    public void aFrameWithWrongMagicIsDroppedAndKeyTwoTogglesTheLightMode() throws Exception {
        start();
        board.pressSquare(16, 5);
        byte[] bad = {'#', 'P', 12, 0, 77, 0, 0, 10, 5, 0, 0, 0}; // e2, its first magic byte off by one
        // Only the first magic byte is made wrong; the second comes from the same call with its
        // last argument 1.
        bad[9] = (byte) (new Nbsnapi().getPosSendMagicJni(bad[7], bad[8], bad[3], bad[4], (byte) 0) + 1);
        bad[10] = new Nbsnapi().getPosSendMagicJni(bad[7], bad[8], bad[3], bad[4], (byte) 1);
        // Byte 11 is the XOR of bytes 0 to 10, so the checksum is right and only the magic can get
        // the frame dropped.
        for (int i = 0; i < 11; i++) bad[11] ^= bad[i];
        board.send(bad);
        board.pressKey(2);
        // The key is sent after the bad frame, so waiting for its effect gives the bad frame time
        // to be read before undo is checked.
        until(() -> MainActivity.boardController.getLightMode() == 1);
        assertFalse("no move from the dropped frame", enabled(R.id.undo));
        board.pressKey(2);
        until(() -> MainActivity.boardController.getLightMode() == 2);
        // Completing h2 to e2 now shows the selection survived the dropped frame and both key
        // presses.
        board.pressSquare(10, 5);
        until(() -> enabled(R.id.undo));
    }

    /** Connecting again stops polling the board it replaces: a key pressed there is never read. */
    @Test
    public void connectingAgainStopsPollingTheFirstBoard() throws Exception {
        start();
        UBLService first = board;
        connect();
        // Light mode starts at 2; the new board's press alone takes it to 1, while a read of the
        // old board's press would take it back to 2.
        first.pressKey(2);
        board.pressKey(2);
        until(() -> MainActivity.boardController.getLightMode() == 1);
        Thread.sleep(1200); // more than two polls
        ShadowLooper.idleMainLooper();
        assertEquals(1, MainActivity.boardController.getLightMode());
    }

    /** Connecting resets the lights and sends the sc challenge; left unanswered, thirty presses end the link. */
    @Test
    public void theUnansweredChallengeEndsTheLink() throws Exception {
        start();
        // Bytes 7 and 8 of the reset frame sent on connecting.
        assertEquals("[19, 2]", bytes(sent('E').get(0), 7, 9));
        // (10, 11) is column 4, row 4 from the top, with x = 2*4+2 and y = 19-2*4.
        for (int i = 0; i < 3; i++) board.pressSquare(10, 11); // e5, an empty square
        until(() -> sent('M').size() == 2); // every third press sends it again
        for (int i = 0; i < 27; i++) board.pressSquare(10, 11);
        // Thirty presses in all; clearAllLight returning false is taken as the link being gone.
        until(() -> !MainActivity.boardController.clearAllLight());
    }

    /** A new game clears the lights; its C frame shows the sequence's high byte advancing past a low byte of 255. */
    @Test
    public void newGameClearsTheLightsAndTheSequenceCarries() throws Exception {
        start();
        // With the low byte at 255 the next frame wraps it to 0 and carries into the high byte:
        // high 7 becomes [0, 8] in bytes 5 and 6.
        UblProtocol.sequenceLow = (byte) 255;
        byte high = UblProtocol.sequenceHigh;
        activity.findViewById(R.id.newGame).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        until(() -> sent('C').size() == 1);
        assertEquals(Arrays.toString(new byte[] {0, (byte) (high + 1)}), bytes(sent('C').get(0), 5, 7));
    }
}
