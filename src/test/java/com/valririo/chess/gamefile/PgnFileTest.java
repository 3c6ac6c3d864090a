/*
 * Checks that PGN records load into a ChessEngine's game tree and save back unchanged, and that a
 * hand-built XQF file opens through loadGameFile. Temporary files get a nanoTime prefix in
 * java.io.tmpdir and are deleted after each test.
 */
package com.valririo.chess.gamefile;

import static org.junit.Assert.*;

import com.valririo.chess.game.ChessEngine;
import com.valririo.chess.game.MoveNode;
import com.valririo.chess.util.FileBrowser;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PgnFileTest {
    /**
     * Instance fields, so each test gets fresh names.
     */
    final File a = file("a.pgn"), b = file("b.pgn"), xqf = file("x.xqf");

    static File file(String name) {
        return new File(System.getProperty("java.io.tmpdir"), System.nanoTime() + name);
    }

    static String text(File f) throws Exception {
        // Decoded as UTF-8 so that saved Chinese notation and comments compare as text.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @After
    public void cleanUp() {
        for (File f : new File[] {a, b, xqf, new File(FileBrowser.resolvePath("tmp.pgn"))}) f.delete();
    }

    @Test
    public void roundTripKeepsHeadersFenCommentsAndVariations() throws Exception {
        Files.write(a.toPath(), ("[Red \"Li\"]\n[Black \"Wang\"]\n[Date \"2024.01.02\"]\n[RedElo \"2000\"]\n[Result \"0-1\"]\n"
                + "[FEN \"3k5/9/9/9/9/9/9/9/4A4/4K4 b - - 0 1\"]\n{Root note.}\n"
                + "1... D9-D8 {Steps down.} ( 1... D9-E9 {Other way.} 2. E0-D0 ( 2. E0-F0 {Nested.} ) ) 2. E0-F0 0-1\n").getBytes("UTF-8"));
        ChessEngine engine = new ChessEngine();
        PgnFile pgn = engine.pgnFile;
        assertTrue(pgn.load(a.getPath()));
        // The header "0-1" is stored as result 3.
        assertEquals("Li 2000 Wang 2024.01.02 3", pgn.redName + " " + pgn.redRating + " " + pgn.blackName + " " + pgn.date + " " + pgn.result);
        assertEquals("Li", engine.getSideComment(true));
        MoveNode root = engine.gameTree.root;
        // Comments are kept in the node's fen field: the record's opening comment on the root,
        // each move's comment on its own node.
        assertEquals("Root note.", root.fen);
        assertEquals(2, root.childCount());
        assertEquals("Steps down.", root.child(0).fen);
        // child(1) is the D9-E9 variation; its two children are E0-D0 and the nested E0-F0, which
        // holds "Nested.".
        assertEquals(2, root.child(1).childCount());
        assertEquals("Nested.", root.child(1).child(1).fen);
        pgn.save(b.getPath());
        String saved = text(b);
        assertTrue(saved, saved.contains("[FEN \"3k5/9/9/9/9/9/9/9/4A4/4K4 b"));
        ChessEngine again = new ChessEngine();
        assertTrue(again.pgnFile.load(b.getPath()));
        again.pgnFile.save(a.getPath());
        // Saving, reloading and saving again must give byte-identical text, so the writer's output
        // is stable across a round trip.
        assertEquals(saved, text(a));

        // From the opening position no FEN is written; illegal moves and stray brackets are refused.
        Files.write(a.toPath(), "1. H2-E2 H9-G7 *".getBytes());
        // The same engine is reused, so each load must replace the tree left by the previous one.
        assertTrue(pgn.load(a.getPath()));
        pgn.save(b.getPath());
        assertFalse(text(b).contains("[FEN"));
        for (String bad : new String[] {"1. A0-A5", "1. H2-E2 )"}) {
            Files.write(a.toPath(), bad.getBytes());
            assertFalse(bad, pgn.load(a.getPath()));
        }
        // A missing file makes load return false instead of throwing.
        assertFalse(pgn.load(a.getPath() + ".missing"));
    }

    @Test
    public void xqfFromThePublishedLayoutOpens() throws Exception {
        // Little-endian for putInt; the size is the 1024-byte header, four 8-byte records and room
        // for the 2-byte comment.
        ByteBuffer x = ByteBuffer.allocate(1024 + 4 * 8 + 5).order(ByteOrder.LITTLE_ENDIAN);
        x.put(new byte[] {'X', 'Q', 10});
        x.position(16); // the 32 pieces as file * 10 + rank: red RNBAKABNR CC PPPPP, then black alike
        for (int p : new int[] {0, 10, 20, 30, 40, 50, 60, 70, 80, 12, 72, 3, 23, 43, 63, 83,
                9, 19, 29, 39, 49, 59, 69, 79, 89, 17, 77, 6, 26, 46, 66, 86}) x.put((byte) p);
        // Absolute puts leave the position untouched; the byte at 0x130 gives the length of the
        // name that follows it, and 0x33 holds the result read back as 1.
        x.put(0x33, (byte) 1).put(0x130, (byte) 2).put(0x131, (byte) 'L').put(0x132, (byte) 'i');
        x.position(1024); // root, H2-E2 {Go}, H9-G7 with its variation B7-E7
        int[][] records = {{0, 0, 0xf0}, {72, 42, 0xf0}, {79, 67, 0x0f}, {17, 47, 0}};
        for (int[] r : records) {
            // Each record stores its from and to squares with 24 and 32 added, then a flag byte, a
            // zero byte and a four-byte comment length.
            x.put((byte) (r[0] + 24)).put((byte) (r[1] + 32)).put((byte) r[2]).put((byte) 0);
            // Only the H2-E2 record (from square 72) has a comment, so only it carries length 2
            // followed by the comment's bytes.
            x.putInt(r[0] == 72 ? 2 : 0);
            if (r[0] == 72) x.put("Go".getBytes());
        }
        Files.write(xqf.toPath(), x.array());
        ChessEngine engine = new ChessEngine();
        assertTrue(engine.loadGameFile(xqf.getPath()));
        assertEquals("Li", engine.pgnFile.redName);
        assertEquals(1, engine.pgnFile.result);
        MoveNode first = engine.gameTree.root.child(0);
        // The first move has two children: the main line 马8进7 and the variation 炮2平5.
        assertEquals("炮二平五 Go 马8进7 炮2平5", first.notation + " " + first.fen + " " + first.child(0).notation + " " + first.child(1).notation);

        // The absolute put rewrites only the version byte; the same records now make loadGameFile
        // return false.
        x.put(2, (byte) 11); // from version 1.1 on the records are encrypted: not read
        Files.write(xqf.toPath(), x.array());
        assertFalse(engine.loadGameFile(xqf.getPath()));
    }
}
