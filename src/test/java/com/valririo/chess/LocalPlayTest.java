/*
 * Robolectric tests of ChessPlayerActivity in mode 1, local play against the engine or between two
 * players. Taps are sent as touch events at cell centres taken from the BoardController's column
 * and row positions, and settle then drains the controller's drawing thread and the main looper so
 * slides and the engine's reply finish before asserts. Moves are checked through the engine's FEN
 * and game tree and through the move panel's cells and buttons. App settings are a shared
 * singleton, so tests that change them put them back in finally; engineRules checks move rules on
 * the engine alone.
 */
package com.valririo.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.valririo.chess.game.ChessEngine;
import com.valririo.chess.game.GameClock;
import com.valririo.chess.game.MoveNode;
import com.valririo.chess.game.TimeControl;
import com.valririo.chess.play.PlayChessView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayTest {
    static final String START = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";
    ChessPlayerActivity activity;
    PlayChessView view;

    void start(Intent intent) {
        activity = Robolectric.buildActivity(ChessPlayerActivity.class, intent).setup().get();
        view = (PlayChessView) activity.playerView;
    }

    void start() {
        start(new Intent(RuntimeEnvironment.getApplication(), ChessPlayerActivity.class).putExtra("mode", 1));
    }

    /** Local play, then a new game for two players from the new-game dialog. */
    void startTwoPlayerGame() {
        start();
        click(R.id.newGame);
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.settingPlayersSpinner)).setSelection(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
    }

    /** A finger on the board point (col,row) as the player sees it, at the controller's own cell coordinates. */
    void tap(int col, int row) {
        BoardController c = view.boardController;
        // The centre of a cell is its left and top edge plus half the gap between the first two
        // columns or rows, which assumes even spacing.
        float x = c.columnX[col] + (c.columnX[1] - c.columnX[0]) / 2, y = c.rowY[row] + (c.rowY[1] - c.rowY[0]) / 2;
        View board = activity.findViewById(R.id.boardView);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    void settle() {
        for (int i = 0; i < 3; i++) { // the drawing thread, then the 300 ms slides and the engine's reply
            // The drawing thread is private to the controller, so its looper is reached through
            // reflection.
            shadowOf(((HandlerThread) field(view.boardController, "drawThread")).getLooper()).idle();
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
    }

    static Object field(Object o, String name) {
        try {
            // The field is always looked up on BoardController, so o must be one; a missing field
            // fails the test as an AssertionError.
            java.lang.reflect.Field f = BoardController.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    String cell(int id) {
        return ((TextView) activity.findViewById(id).findViewWithTag("moveText")).getText().toString();
    }

    /** The board point of an ICCS square as the unflipped view shows it. */
    static Point point(String iccs, int at) {
        // "h2e2" at 0 gives ('h'-'a', '9'-'2') = (7, 7), the point tap(7, 7) touches.
        return new Point(iccs.charAt(at) - 'a', '9' - iccs.charAt(at + 1));
    }

    @Test
    public void redCannonH2E2AndTheEngineAnswersALegalMove() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.entry_local_play).performClick();
        start(shadowOf(main).getNextStartedActivity());
        tap(7, 7);
        tap(4, 7);
        // Depth 2 means the red move and one engine reply; the reply is the current node and the
        // move is its parent.
        MoveNode reply = view.engine.gameTree.current;
        assertEquals(2, view.engine.gameTree.depth);
        assertEquals("h2e2", reply.parent.name);
        ChessEngine check = new ChessEngine();
        // The position after h2e2 with black to move, built without the view.
        check.loadFen("rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C2C4/9/RNBAKABNR b");
        // isLegalMove also plays a legal move, as engineRules' child counts show, so check then
        // holds the position after the reply and must match the view's.
        assertTrue(reply.name, check.isLegalMove(check.fromIccsCode(ChessEngine.packIccs(reply.name.toCharArray()))));
        assertEquals(check.toFen(), view.engine.toFen());
        assertEquals(reply.notation, cell(R.id.line1BlackCell));
        assertEquals("Your move", cell(R.id.line1RedCell));
        assertTrue(activity.findViewById(R.id.undo).isEnabled());
    }

    @Test
    public void strayTapsMoveNothingAndUndoRedoStepTwoPliesAgainstTheEngine() {
        start();
        // A tap on an empty square with nothing selected must not start a move.
        tap(4, 5); // an empty square first
        tap(7, 7);
        tap(6, 5); // the cannon cannot go aslant
        assertEquals(START, view.engine.toFen());
        tap(4, 7);
        assertEquals(2, view.engine.gameTree.depth);
        String after = view.engine.toFen();
        String reply = view.engine.gameTree.current.notation;
        // Against the engine one undo takes back both plies, to depth 0.
        click(R.id.undo);
        assertEquals(START, view.engine.toFen());
        assertEquals(0, view.engine.gameTree.depth);
        assertFalse(activity.findViewById(R.id.undo).isEnabled());
        assertTrue(activity.findViewById(R.id.redo).isEnabled());
        click(R.id.redo);
        assertEquals(after, view.engine.toFen());
        assertEquals("the reply stays under black", reply, cell(R.id.line1BlackCell));
    }

    @Test
    public void twoPlayersMoveByTapsOnTheClockAndAKingFacingTapLeavesNoTrace() throws Exception {
        startTwoPlayerGame();
        // Real time, since the clock text is checked after the looper is idled.
        Thread.sleep(1500); // red thinks, the clock ticks each second
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // 1.5 s off 30:00 gives 29:58 or so, hence only the prefix.
        assertTrue(((TextView) activity.findViewById(R.id.redTimeText)).getText().toString().startsWith("29:5"));
        assertEquals("30:00", ((TextView) activity.findViewById(R.id.blackTimeText)).getText().toString());
        // Red e3 to e4; the clock then passes to black, shown by activePlayer false.
        tap(4, 6); tap(4, 5);
        assertFalse("black's clock runs", view.engine.clock.activePlayer);
        tap(4, 3); tap(4, 4); // black moves by taps
        tap(4, 5); tap(4, 4);
        tap(0, 0); tap(0, 1);
        assertTrue(view.engine.toFen().startsWith("1nbakabnr/r8/1c5c1/p1p3p1p/4P4/9/P1P3P1P/1C5C1/9/RNBAKABNR w"));
        // Black's e pawn has been taken, so moving the e5 pawn sideways would open the e file
        // between the kings.
        tap(4, 4); tap(3, 4); // the pawn would leave the kings facing
        assertTrue(view.engine.toFen().startsWith("1nbakabnr/r8/1c5c1/p1p3p1p/4P4/9/"));
        // The refused move adds no node; depth stays at the four plies played.
        assertEquals(4, view.engine.gameTree.depth);
        tap(0, 9); // a new choice redraws the buttons
        assertFalse("no phantom move to redo", activity.findViewById(R.id.redo).isEnabled());
        assertTrue("the clock stays with red", view.engine.clock.activePlayer);
    }

    @Test
    public void aCaptureThenAQuietMoveKeepOneFenSuffixInTheEngineCommand() {
        startTwoPlayerGame();
        tap(7, 7);
        tap(7, 0); // the cannon h2 takes the horse h9
        // The capture node's comment holds the FEN from which later engine commands start.
        String fen = view.engine.gameTree.current.comment;
        tap(0, 0);
        tap(0, 1); // the rook a9 to a8
        // The quiet move's command restarts from that FEN and lists only a9a8.
        assertEquals("position fen " + fen + " -- 0 1  moves a9a8", view.engine.gameTree.current.result);
    }

    @Test
    public void aClockNotYetStartedShowsTheFullTime() {
        GameClock clock = new GameClock();
        // 30 * 60 * 1000 = 1,800,000 ms, shown as "30:00" before the clock runs.
        clock.timeControl = new TimeControl(30 * 60 * 1000, 30 * 1000);
        assertEquals("30:00", clock.formatTime(true));
    }

    @Test
    public void anEmptyTotalTimeStartsTheGameWithTheStoredTotal() {
        AppSettings settings = AppSettings.getInstance();
        boolean limitTime = settings.limitTime;
        try {
            start();
            click(R.id.newGame);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((Switch) dialog.findViewById(R.id.settingLimitTimeSwitch)).setChecked(true);
            ((EditText) dialog.findViewById(R.id.settingTotalTimeText)).setText("");
            // Read after the text is emptied but before OK, so the stored total is compared with
            // itself.
            int total = settings.totalTime;
            dialog.findViewById(R.id.okButton).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(total, settings.totalTime);
        } finally {
            // AppSettings is a singleton that outlives the test, so the changed switch is put
            // back.
            settings.limitTime = limitTime;
        }
    }

    @Test
    public void anUnknownModeFinishesAndBackAsksBeforeLeaving() {
        // Mode 2 is not known here: create alone already marks the activity finishing.
        ActivityController<ChessPlayerActivity> unknown = Robolectric.buildActivity(ChessPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChessPlayerActivity.class).putExtra("mode", 2)).create();
        assertTrue(unknown.get().isFinishing());
        // Destroying the abandoned controller before a new activity is built.
        unknown.destroy();
        start();
        // Back needs both down and up; it opens a prompt instead of leaving.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse("only the prompt's OK leaves", activity.isFinishing());
    }

    @Test
    public void aNewGameAtAnotherStrengthIsSearchedAtThatDepth() {
        AppSettings settings = AppSettings.getInstance();
        int level = settings.level;
        try {
            start();
            click(R.id.newGame);
            ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.settingStrengthSpinner)).setSelection(level == 3 ? 4 : 2);
            ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
            // The expected depth is the chosen position plus one: position 2 gives 3, position 4
            // gives 5.
            assertEquals(level == 3 ? 5 : 3, view.boardController.searchDepth);
        } finally {
            settings.level = level;
        }
    }

    @Test
    public void aTwoPlayerMateLeavesCheckmateOnThePanel() {
        startTwoPlayerGame();
        // Red rooks on b8 and a0 and the black king on d9; a0a9 checks along rank 9 while b8
        // covers rank 8.
        view.engine.loadFen("3k5/1R7/9/9/9/9/9/9/9/R3K4 w");
        tap(0, 9);
        tap(0, 0); // the rook a0 to a9
        assertTrue(ShadowToast.showedToast("Red wins"));
        assertEquals("Checkmate", cell(R.id.line1BlackCell));
    }

    @Test
    public void flipKeepsTheMarksAndResignEndsTheGame() {
        start();
        click(R.id.revertBoard);
        // On the flipped board a point shows at (8-col, 9-row): h2 at (7,7) shows at (1,2) and e2
        // at (4,2).
        tap(1, 2); // h2 and e2 as the flipped board shows them
        tap(4, 2);
        String reply = view.engine.gameTree.current.name;
        BoardController c = view.boardController;
        // While flipped, the reply's from square is kept in flipped coordinates.
        assertEquals(new Point(8 - point(reply, 0).x, 9 - point(reply, 0).y), c.lastFromPoint);
        click(R.id.revertBoard);
        assertEquals(point(reply, 0), c.lastFromPoint);
        assertEquals(point(reply, 2), c.lastToPoint);
        click(R.id.resign);
        assertEquals("You lost", ShadowToast.getTextOfLatestToast());
        assertEquals("Resigns", cell(R.id.line1RedCell));
        String fen = view.engine.toFen();
        tap(1, 7);
        tap(2, 5);
        // Taps after resigning leave the position as it was.
        assertEquals("no move after the game is over", fen, view.engine.toFen());
    }

    /** The rules the taps rest on, each move tried from its FEN; a rejected probe leaves no node behind. */
    @Test
    public void engineRules() {
        // Each row gives a FEN, then moves that must be legal, then moves that must be refused.
        String[][] cases = { // fen, legal moves, illegal moves
            {START, "h0g2 c3c4 c0e2 h2h9", "b0d1 h2h7 h2h8 c3d3"}, // horse leg, cannon screen, pawn at home
            {"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/3N5/R1BAKABNR w", "d1f2 h0g2", "c0e2"}, // elephant eye
            {"3k5/9/9/9/9/2B6/9/9/9/4K4 w", "c4e2 c4a2", "c4e6 c4a6"}, // elephant river
            {"3k5/9/9/9/9/9/9/9/3R5/3K5 w", "d1d5 d0e0", "d1e1"}, // facing kings
        };
        ChessEngine e = new ChessEngine();
        for (String[] c : cases)
            for (int i = 1; i <= 2; i++)
                for (String m : c[i].split(" ")) {
                    // Every move is tried from a fresh load, so a legal move never changes the
                    // start of the next try.
                    e.loadFen(c[0]);
                    assertEquals(c[0] + " " + m, i == 1, e.isLegalMove(e.fromIccsCode(ChessEngine.packIccs(m.toCharArray()))));
                    // One child under the root means the legal move was played and kept; a refused
                    // move leaves none.
                    assertEquals(i == 1 ? 1 : 0, e.gameTree.root.childCount());
                }
        e.loadFen("R2k5/9/9/9/9/9/9/9/9/4K4 b");
        // The lone rook on a9 checks, but the king can step to d8.
        assertFalse(e.isCheckmate());
        e.loadFen("R2k5/1R7/9/9/9/9/9/9/9/4K4 b");
        // With b8 covered the king has no move; the check leaves no node in the tree.
        assertTrue(e.isCheckmate());
        assertEquals(0, e.gameTree.root.childCount());
    }
}
