/*
 * Robolectric tests of ChessPlayerActivity in mode 3, the endgame screen. Starting it writes the
 * endgame books under /sdcard/smartchess/endgames and opens a chooser dialog over categories and
 * entries; picking an entry titles the screen "category/name (index/count)" and loads its position
 * for play against the engine. Taps are sent at the board's grid points, worked out from private
 * BoardController fields, and the draw thread and main looper are drained after each. The book
 * folder is deleted before and after each test, and MainActivity's static data callback is saved
 * and put back because a test calls it.
 */
package com.valririo.chess.endgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import com.valririo.chess.BoardController;
import com.valririo.chess.ChessPlayerActivity;
import com.valririo.chess.DataCallback;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EndgameViewTest {
    static final File DIR = new File("/sdcard/smartchess/endgames");
    DataCallback savedCallback;

    /**
     * Removing the folder first means each test sees the books written afresh by the activity.
     */
    @Before public void fresh() { savedCallback = MainActivity.dataCallback; delete(DIR); }
    @After public void restore() { MainActivity.dataCallback = savedCallback; delete(DIR); }

    static void delete(File f) {
        File[] fs = f.listFiles();
        // Children are removed first because File.delete cannot remove a folder that is not empty.
        if (fs != null) for (File c : fs) delete(c);
        f.delete();
    }

    static ChessPlayerActivity start(Intent intent) {
        return Robolectric.buildActivity(ChessPlayerActivity.class, intent).setup().get();
    }

    static ChessPlayerActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), ChessPlayerActivity.class).putExtra("mode", 3));
    }

    static Dialog chooser() { return ShadowDialog.getLatestDialog(); }

    static void pick(int row) {
        ListView files = chooser().findViewById(R.id.files);
        // Position and id are both the row, so the item at that index is chosen.
        files.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(ChessPlayerActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Object from, int id) {
        android.view.View v = from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((android.app.Activity) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = BoardController.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Taps the board point (col,row) as the player sees it, through the BoardView's touch events. */
    static void tap(EndgameView view, int col, int row) throws Exception {
        RectF r = (RectF) field(view.boardController, "boardRect");
        float w = (Float) field(view.boardController, "squareWidth"), h = (Float) field(view.boardController, "squareHeight");
        long t = SystemClock.uptimeMillis();
        android.view.View board = view.findViewById(R.id.boardView);
        // Touches land on grid points at left + col * width and top + row * height, not at cell
        // centres.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.left + col * w, r.top + row * h, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, r.left + col * w, r.top + row * h, 0));
        for (int i = 0; i < 3; i++) { // the draw thread and the 300 ms slide, for the move and the answer
            shadowOf(((android.os.HandlerThread) field(view.boardController, "drawThread")).getLooper()).idle();
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void picksABookEntryFromTheStartAndPlaysItAgainstTheEngine() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.entry_endgames).performClick();
        ChessPlayerActivity activity = start(shadowOf(main).getNextStartedActivity());
        // Both books exist only because the activity wrote them after the folder was cleared.
        assertTrue(new File(DIR, "basic.txt").isFile() && new File(DIR, "pawns/3.pgn").isFile());
        assertEquals("Endgames", text(chooser(), R.id.titleText));
        pick(0);
        assertEquals("Basic kills", text(chooser(), R.id.titleText));
        // Row 1 of the category is its second entry of three, so the title reads 2/3.
        pick(1);
        assertEquals("Basic kills/Two rooks (2/3)", text(activity, R.id.titleText));
        EndgameView view = findView(activity);
        assertTrue(view.engine.toFen().startsWith("4k4/9/9/9/9/9/9/9/R8/R2K5 w"));
        tap(view, 0, 8);
        // Rook a1 to a8; the FEN then shows a rook on the second rank, and a top rank other than
        // 4k4 means the black king has moved.
        tap(view, 0, 1);
        String fen = view.engine.toFen();
        assertTrue(fen, fen.matches("[^/]+/R8/9/9/9/9/9/9/9/R2K5 w.*") && !fen.startsWith("4k4/"));
        assertEquals("the engine answers", 2, view.engine.gameTree.depth);
    }

    @Test
    public void chooserBackRecentAndAMissingLastBook() {
        // A last category that does not exist, plus one recent entry in it and one in Pawn
        // endings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("last_endgames_category_name", "Gone book").putString("endgames_recent_item0", "Gone book/0")
                .putString("endgames_recent_item1", "Pawn endings/2").commit();
        ChessPlayerActivity activity = start();
        // With the last category missing, the chooser opens at the top list.
        assertEquals("Endgames", text(chooser(), R.id.titleText));
        pick(1);
        assertEquals("Pawn endings", text(chooser(), R.id.titleText));
        chooser().findViewById(R.id.back).performClick();
        assertEquals("Endgames", text(chooser(), R.id.titleText));
        // The top list holds the two categories, Basic kills and Pawn endings.
        assertEquals(2, ((ListView) chooser().findViewById(R.id.files)).getAdapter().getCount());
        chooser().findViewById(R.id.recentFilesButton).performClick();
        // Only the Pawn endings entry is listed; the one in the missing book is left out.
        assertEquals(1, ((ListView) chooser().findViewById(R.id.files)).getAdapter().getCount());
        pick(0);
        // The stored entry index 2 is the third of three.
        assertEquals("Pawn endings/Two pawns (3/3)", text(activity, R.id.titleText));
    }

    @Test
    public void nextAndPrevStepThroughTheBookAndCancelClosesTheScreen() {
        ChessPlayerActivity activity = start();
        // Codes 4 then 3 reach the screen through the static callback before any pick is made.
        MainActivity.dataCallback.onDataReceived(4, null);
        MainActivity.dataCallback.onDataReceived(3, null);
        pick(0);
        pick(1);
        click(activity, R.id.moveNext);
        // Next moves from the second entry to the third and last one, so next is then disabled.
        assertEquals("Basic kills/Cannon and horse (3/3)", text(activity, R.id.titleText));
        assertTrue(findView(activity).engine.toFen().startsWith("4k4/4a4/9/9/9/9/9/2C6/9/3K1N3 w"));
        assertFalse(activity.findViewById(R.id.moveNext).isEnabled());
        click(activity, R.id.movePrev);
        click(activity, R.id.movePrev);
        assertEquals("Basic kills/Rook check (1/3)", text(activity, R.id.titleText));
        assertFalse(activity.isFinishing());

        ChessPlayerActivity second = start();
        // Two backs from the chooser, with no entry picked, finish the activity.
        chooser().findViewById(R.id.back).performClick();
        chooser().findViewById(R.id.back).performClick();
        assertTrue(second.isFinishing());
    }

    static EndgameView findView(ChessPlayerActivity a) {
        android.view.View v = a.findViewById(R.id.boardView);
        while (!(v instanceof EndgameView)) v = (android.view.View) v.getParent();
        return (EndgameView) v;
    }
}
