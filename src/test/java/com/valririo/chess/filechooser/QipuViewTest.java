/*
 * Drives the game-record viewer and its file chooser through Robolectric, from saving a locally
 * played game to stepping, picking variations, auto-playing and trying moves in a loaded record.
 * Each test gets a unique file name from System.nanoTime, so its files in the save folder don't
 * clash with other tests or runs, and cleanUp removes them and the copied sample folder after
 * every test. The helpers share one pattern: act on a view, then drain the main looper so posted
 * and slightly delayed work finishes before an assertion reads state. Tests that call
 * ShadowDialog.getLatestDialog rely on the chooser being the newest dialog at that moment.
 */
package com.valririo.chess.filechooser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.valririo.activity.SDcardFileListActivity;
import com.valririo.chess.*;
import com.valririo.chess.util.FileBrowser;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class QipuViewTest {
    /**
     * Static so that cleanUp and every test resolve the same save folder.
     */
    static final File SAVE = new File(FileBrowser.resolvePath("save"));
    /**
     * The nanoTime suffix keeps each test's saved names distinct, so a file left by one test can
     * never satisfy another's assertion.
     */
    final String name = "t1" + System.nanoTime();
    final File saved = new File(SAVE, name + ".pgn");

    @After
    public void cleanUp() {
        // File.delete returns false rather than throwing for a file that was never made, so the
        // list can name every file any test may leave behind.
        for (File f : new File[] {saved, new File(SAVE, name + "d"), new File(SAVE, name + "r.pgn"), new File(FileBrowser.resolvePath("tmp.pgn"))}) f.delete();
        File samples = new File(FileBrowser.resolvePath("qipu/Sample games"));
        // list() returns null when the folder is absent. The files are removed first because
        // File.delete fails on a directory that still has entries.
        if (samples.list() != null) for (String f : samples.list()) new File(samples, f).delete();
        samples.delete();
        samples.getParentFile().delete(); // the folders go only when empty
        // Deleted last, and this too succeeds only once the folder is empty.
        SAVE.delete();
    }

    /**
     * The unchecked cast yields whatever type the caller assigns to, so a wrong expectation fails
     * with ClassCastException at that assignment rather than here.
     */
    static <T> T view(ChessPlayerActivity a) {
        return (T) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * setup() runs create, start and resume, so the content view exists and any dialog shown on
     * start is already open.
     */
    static ChessPlayerActivity start(int mode) {
        return Robolectric.buildActivity(ChessPlayerActivity.class, new Intent().putExtra("mode", mode)).setup().get();
    }

    /**
     * idle() runs only tasks that are due now; advancing the clock 400 ms then also runs work that
     * was posted with a short delay.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** The row of the chooser's list whose shown name starts with prefix. */
    static int row(Dialog chooser, String prefix) {
        // getView(i, null, list) inflates a fresh row for each position instead of reading
        // laid-out children, so off-screen rows are checked too. The first match wins, so a prefix
        // must be unique among the rows; none matching throws an AssertionError that names the
        // prefix.
        ListView list = (ListView) chooser.findViewById(R.id.files);
        for (int i = 0; i < list.getCount(); i++)
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.file_name)).getText().toString().startsWith(prefix)) return i;
        throw new AssertionError(prefix);
    }

    static void pick(Dialog chooser, String prefix) {
        ((ListView) chooser.findViewById(R.id.files)).performItemClick(null, row(chooser, prefix), 0);
        idle();
    }

    static String step(QipuView qv, int id) {
        qv.findViewById(id).performClick();
        idle();
        // Returns the notation of the tree's current node after the click has been processed, so
        // callers compare move text directly.
        return qv.engine.gameTree.current.notation;
    }

    @Test
    public void localGameSavedAsT1StepsThroughInTheViewer() {
        AppSettings settings = AppSettings.getInstance();
        boolean computerBlack = settings.computerBlack;
        // With the computer not playing black, every tap is the user's, for both sides; the old
        // value is restored in finally because AppSettings is a singleton shared by every test.
        settings.computerBlack = false;
        try {
            ChessPlayerView play = view(start(1));
            // Read as x,y pairs, two points per move: (7,7) to (4,7), (7,0) to (6,2), (7,9) to
            // (6,7). Row 7 is rank 2, row 0 is rank 9 and row 9 is rank 0.
            int[] taps = {7, 7, 4, 7, 7, 0, 6, 2, 7, 9, 6, 7}; // H2-E2 H9-G7 H0-G2
            for (int i = 0; i < taps.length; i += 2) {
                play.boardController.onBoardClick(new Point(taps[i], taps[i + 1]));
                idle();
            }
            play.findViewById(R.id.save).performClick();
            Dialog save = ShadowDialog.getLatestDialog();
            EditText fileName = (EditText) save.findViewById(R.id.fileNameEdit);
            View ok = save.findViewById(R.id.okButton);
            // OK is checked right after each setText, so validation must run on every text change;
            // the assertion message names the input that was accepted.
            for (String bad : new String[] {"", "a", "t1.", " t1", "a/b", "t1?"}) {
                fileName.setText(bad);
                assertFalse(bad, ok.isEnabled());
            }
            fileName.setText(name);
            ok.performClick();
            // The name was typed without an extension, so this shows the dialog adds ".pgn" in the
            // save folder.
            assertTrue(saved.exists());
        } finally {
            settings.computerBlack = computerBlack;
        }
        QipuView qv = view(start(4));
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Switches the chooser to the save folder before picking by prefix.
        chooser.findViewById(R.id.savedFilesButton).performClick();
        pick(chooser, name);
        assertEquals("炮二平五", step(qv, R.id.moveNext));
        assertEquals("马8进7", step(qv, R.id.moveNext));
        assertEquals("马二进三", step(qv, R.id.moveNext));
        // Going back from the third move lands on the second, so the same notation as two steps
        // earlier is expected.
        assertEquals("马8进7", step(qv, R.id.movePrev));
    }

    @Test
    public void bundledGameFollowsTheChosenVariationAutoPlaysAndTries() {
        ChessPlayerActivity activity = start(4);
        QipuView qv = view(activity);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The folder is entered first, then the file inside it is picked; each pick drains the
        // looper.
        pick(chooser, "Sample games");
        pick(chooser, "opening.pgn");
        TextView message = (TextView) qv.findViewById(R.id.messageTextView);
        // Before any move, the message view shows the header's red name and ends with the record's
        // opening comment.
        assertTrue(message.getText().toString().contains("Red player"));
        assertTrue(message.getText().toString().endsWith("A short opening written for the viewer."));
        assertEquals("炮二平五", step(qv, R.id.moveNext));
        assertEquals("Central cannon.", message.getText().toString());
        // At a branch point, moveNext opens a dialog listing the next moves instead of stepping,
        // so it is clicked directly rather than through step.
        qv.findViewById(R.id.moveNext).performClick();
        ListView variations = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.variation_list);
        assertEquals(2, variations.getCount());
        // Position 1 is the second line, which starts with 炮2平5 rather than the main line's move.
        variations.performItemClick(null, 1, 1);
        idle();
        assertEquals("炮2平5", qv.engine.gameTree.current.notation);
        assertEquals("Same-side cannons.", message.getText().toString());
        // Auto-play steps by itself to the end of the chosen line.
        activity.onContextItemSelected(new RoboMenuItem(R.id.action_autoplay));
        // Advancing the clock by twice the auto-play interval gives the timed steps room to run;
        // from depth 2 the play stops at depth 4, the end of the chosen line.
        ShadowLooper.idleMainLooper(2 * qv.settings.autoPlayTime, TimeUnit.SECONDS);
        idle();
        assertEquals(4, qv.engine.gameTree.depth);
        assertEquals("马2进3", qv.engine.gameTree.current.notation);
        // Try mode lets the user move: the rook I0 to H0.
        activity.onContextItemSelected(new RoboMenuItem(R.id.action_trymode));
        // No idle is needed between the taps: the first only selects the rook at (8,9), the second
        // moves it to (7,9).
        qv.boardController.onBoardClick(new Point(8, 9));
        qv.boardController.onBoardClick(new Point(7, 9));
        idle();
        assertEquals("车一平二", qv.engine.gameTree.current.notation);
    }

    @Test
    public void recordsThatFailToLoadLeaveTheShownGame() throws Exception {
        File badPgn = new File(SAVE, name + "b.pgn"), xqf = new File(SAVE, name + ".xqf");
        SAVE.mkdirs();
        // Both files go straight into the save folder, so cleanUp's list does not cover them and
        // the finally block deletes them.
        Files.write(badPgn.toPath(), "[Red \"bad\"]\n1. H2-E2 A0-A5 *".getBytes()); // black moves a red rook
        // Only the first three bytes are set; the version byte is one that PgnFileTest shows the
        // loader refuses.
        byte[] encrypted = new byte[1028];
        encrypted[0] = 'X';
        encrypted[1] = 'Q';
        encrypted[2] = 18; // version 1.8
        Files.write(xqf.toPath(), encrypted);
        try {
            QipuView qv = view(start(4));
            pick(ShadowDialog.getLatestDialog(), "Sample games");
            pick(ShadowDialog.getLatestDialog(), "opening.pgn");
            TextView title = (TextView) qv.findViewById(R.id.titleText);
            // Kept so the test can show that both failed loads leave the title, header and move
            // tree of the sample game unchanged.
            String shown = title.getText().toString();
            qv.findViewById(R.id.open).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.savedFilesButton).performClick();
            // The prefix name + "b" matches only the bad PGN, since the XQF's name continues with
            // ".xqf".
            pick(ShadowDialog.getLatestDialog(), name + "b");
            assertEquals(shown, title.getText().toString());
            assertEquals("Red player", qv.engine.pgnFile.redName);
            qv.findViewById(R.id.open).performClick(); // the chooser opens where it was left
            pick(ShadowDialog.getLatestDialog(), name + ".xqf");
            assertEquals(shown, title.getText().toString());
            assertEquals("Red player", qv.engine.pgnFile.redName);
            // The shown game is still usable from where it was, not only still titled the same.
            assertEquals("炮二平五", step(qv, R.id.moveNext));
        } finally {
            badPgn.delete();
            xqf.delete();
        }
    }

    @Test
    public void savedFolderRenamesAndSharesWithButtonsOnRecycledRows() throws Exception {
        SAVE.mkdirs();
        Files.write(saved.toPath(), "1. H2-E2 *".getBytes());
        new File(SAVE, name + "d").mkdir();
        ChessPlayerActivity activity = start(4);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.savedFilesButton).performClick();
        ListView list = (ListView) chooser.findViewById(R.id.files);
        ListAdapter adapter = list.getAdapter();
        // Row for the folder: folders get no edit button.
        View row = adapter.getView(row(chooser, name + "d"), null, list);
        assertEquals(View.GONE, row.findViewById(R.id.edit).getVisibility());
        // The folder's row is passed back as convertView, so the adapter must reset the buttons'
        // visibility when it reuses a row.
        row = adapter.getView(row(chooser, name + ".pgn"), row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.share).getVisibility());
        row.findViewById(R.id.share).performClick();
        // Share starts a chooser intent that wraps the real send intent in EXTRA_INTENT; that
        // inner intent carries the file's whole text.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("1. H2-E2 *", shared.getStringExtra(Intent.EXTRA_TEXT));
        row.findViewById(R.id.edit).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText(name + "r");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(SAVE, name + "r.pgn").exists());
        assertFalse(saved.exists());
    }

    @Test
    public void savedGamesEntryListsTheSaveFolder() throws Exception {
        SAVE.mkdirs();
        Files.write(saved.toPath(), "1. H2-E2 *".getBytes());
        new File(SAVE, name + "d").mkdir();
        // The saved-games entry on the main screen starts SDcardFileListActivity; its started
        // intent is used to build that activity here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.entry_saved).performClick();
        SDcardFileListActivity list = Robolectric.buildActivity(SDcardFileListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListAdapter adapter = ((ListView) list.findViewById(R.id.files)).getAdapter();
        boolean listed = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Map whose "filename" value is the shown name: the .pgn file
            // must appear, the folder never.
            Object shown = ((Map) adapter.getItem(i)).get("filename");
            listed |= shown.equals(name + ".pgn");
            assertNotEquals(name + "d", shown);
        }
        assertTrue(listed);
    }

    @Test
    public void recentListNamesAFileDirectlyInTheCollectionRoot() {
        String root = FileBrowser.resolvePath("qipu");
        // A file directly in the "qipu" root gets empty brackets on its second line, while
        // root/c/b.pgn gets "[ c ]", the folder between the root and the file.
        ListAdapter adapter = FileBrowser.createPathListAdapter(org.robolectric.RuntimeEnvironment.getApplication(),
                new File[] {new File(root + "/a.pgn"), new File(root + "/c/b.pgn")}, "qipu", true);
        assertEquals("a.pgn\n  [  ]", ((Map) adapter.getItem(0)).get("filename"));
        assertEquals("b.pgn\n  [ c ]", ((Map) adapter.getItem(1)).get("filename"));
    }
}
