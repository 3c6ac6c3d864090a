/*
 * Reads and writes game records as PGN text and converts XQF binary records to PGN. load scans the
 * file with one regular expression and replays each move through ChessEngine, using two stacks to
 * step into and out of variations. save and convPgn both end in moveText, which walks a MoveNode
 * tree down its first children and writes the other children as bracketed variations. Header
 * fields live in the public fields between load and save.
 */
package com.valririo.chess.gamefile;

import android.graphics.Point;

import com.valririo.chess.game.ChessEngine;
import com.valririo.chess.game.MoveNode;
import com.valririo.chess.game.MoveTree;
import com.valririo.chess.util.FileBrowser;
import com.valririo.util.Logs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A game record in PGN with ICCS moves ("H2-E2"): headers, the root FEN, comments in braces and
 * variations in brackets. load builds the engine's move tree (a node's comment text goes to its
 * fen field, its FEN to comment, as the rest of the code uses them); save writes it back alike.
 */
public final class PgnFile {
    /**
     * The standard opening position with red to move; load starts from it, and save leaves out a
     * FEN equal to it.
     */
    static final String START = "rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w";
    private static final String[] RESULTS = {"*", "1-0", "1/2-1/2", "0-1"};
    /**
     * Alternatives are tried left to right: a header tag (groups 1-2), a brace comment (3), a
     * bracket, an ICCS move with an optional hyphen (4-5), a move number, then any other word,
     * such as a result, which load ignores; DOTALL lets comments span lines.
     */
    private static final Pattern TOKEN = Pattern.compile(
            "\\[(\\w+)\\s+\"(.*?)\"\\]|\\{(.*?)\\}|[()]|([A-Ia-i][0-9])-?([A-Ia-i][0-9])|\\d+\\.+|[^\\s(){}\\[]+", Pattern.DOTALL);
    public String redName, blackName, date, redRating, blackRating;
    /** 0 not finished, 1 red won, 2 draw, 3 black won. */
    public int result;
    private final ChessEngine engine;

    public PgnFile(ChessEngine engine) {
        this.engine = engine;
    }

    /** False when the file cannot be read or holds an illegal move or an unbalanced bracket. */
    public boolean load(String path) {
        byte[] data = FileBrowser.readChessFile(new File(path));
        if (data == null) return false;
        redName = blackName = date = redRating = blackRating = "";
        result = 0;
        // A FEN header calls loadFen again when it is met; without one, play starts from START.
        engine.loadFen(START);
        MoveTree tree = engine.gameTree;
        ArrayDeque<MoveNode> branches = new ArrayDeque<>(); // where each open variation goes back to
        // Holds the tree depth that goes with each entry of branches.
        ArrayDeque<Integer> depths = new ArrayDeque<>();
        Matcher m = TOKEN.matcher(new String(data, java.nio.charset.StandardCharsets.UTF_8));
        while (m.find()) {
            if (m.group(1) != null) {
                header(m.group(1), m.group(2));
            } else if (m.group(3) != null) {
                // Several comments on one node are joined with a space.
                tree.current.fen = (tree.current.fen + " " + m.group(3).trim()).trim();
            } else if (m.group(4) != null) {
                String iccs = (m.group(4) + "-" + m.group(5)).toUpperCase();
                int move = MoveNotation.parseCompactMove(iccs);
                // parseCompactMove gives from in the low byte and to above it; encodeMove rebuilds
                // the engine's form, whose from and to squares are read back below as nibbles.
                move = engine.encodeMove(move & 0xff, move >> 8);
                // isLegalMove leaves a legal move applied, as a new child of the current node.
                if (!engine.isLegalMove(move)) return false;
                MoveNode node = tree.current;
                // The name has no hyphen and is lower case: "H2-E2" becomes "h2e2".
                node.name = iccs.replace("-", "").toLowerCase();
                // Mailbox file and rank minus 3 give board coordinates 0-8 and 0-9: square 0x33
                // becomes (0, 0).
                node.from = new Point((move & 15) - 3, (move >> 4 & 15) - 3);
                node.to = new Point((move >> 8 & 15) - 3, (move >> 12 & 15) - 3);
            } else if (m.group().equals("(")) {
                // A variation replaces the move just read: play on from that move's parent.
                if (tree.current.parent == null) return false;
                // Remembers the move being replaced, so that ")" returns to it and the main line
                // goes on after it.
                branches.push(tree.current);
                depths.push(tree.depth);
                tree.current = tree.current.parent;
                // Depth is lowered before navigateTo, so the engine shows the parent's position.
                engine.navigateTo(--tree.depth);
            } else if (m.group().equals(")")) {
                // A ")" with no open "(" fails the load.
                if (branches.isEmpty()) return false;
                tree.current = branches.pop();
                // Restores both node and depth, and the engine follows them.
                engine.navigateTo(tree.depth = depths.pop());
            }
        }
        // The header names reach the engine only after the whole file is read.
        engine.setComment(true, redName);
        engine.setComment(false, blackName);
        return true;
    }

    private void header(String key, String value) {
        switch (key) {
        case "Red": redName = value; break;
        case "Black": blackName = value; break;
        case "Date": date = value; break;
        case "RedElo": redRating = value; break;
        case "BlackElo": blackRating = value; break;
        // An unknown result string counts as 0, not finished.
        case "Result": result = Math.max(0, Arrays.asList(RESULTS).indexOf(value)); break;
        case "FEN": engine.loadFen(value); break;
        default: break;
        }
    }

    public void save(String path) {
        engine.setComment(true, redName);
        engine.setComment(false, blackName);
        MoveNode root = engine.gameTree.root;
        // The root's comment holds the starting FEN; a second field of "b" means black moves
        // first.
        String fen = root.comment.trim();
        boolean black = fen.matches("\\S+ b.*");
        StringBuilder out = new StringBuilder();
        tag(out, "Game", "Chinese Chess");
        tag(out, "Red", redName);
        tag(out, "RedElo", redRating);
        tag(out, "Black", blackName);
        tag(out, "BlackElo", blackRating);
        // Without a date, today's date is written in the dotted PGN form.
        tag(out, "Date", date != null && !date.isEmpty() ? date : new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
        tag(out, "Result", RESULTS[result]);
        // The FEN tag is written only for a position other than START.
        if (!fen.isEmpty() && !fen.equals(START)) tag(out, "FEN", fen);
        tag(out, "Format", "ICCS");
        // The result token closes the move text.
        out.append(moveText(root, black ? 1 : 0)).append(RESULTS[result]).append('\n');
        // Write failures are only logged; save returns normally either way.
        try {
            new File(path).getParentFile().mkdirs();
            Files.write(Paths.get(path), out.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Logs.e("PgnFile", "save " + path + ": " + e);
        }
    }

    private static void tag(StringBuilder out, String key, String value) {
        // Null or empty values write no tag, so unset names leave no line.
        if (value != null && !value.isEmpty()) out.append('[').append(key).append(" \"").append(value).append("\"]\n");
    }

    /** The root's comment, then the moves from ply (0 = red's first move) with comments and variations. */
    static String moveText(MoveNode root, int ply) {
        StringBuilder out = new StringBuilder();
        // root.fen is the comment that comes before the first move.
        if (!root.fen.isEmpty()) out.append('{').append(root.fen).append("}\n");
        // A line that starts with black's move needs its number, as in "1... ".
        writeLine(out, root, ply, ply % 2 == 1);
        return out.toString();
    }

    /** The line below node: each move, its comment, the variations replacing it, then what follows. */
    private static void writeLine(StringBuilder out, MoveNode node, int ply, boolean numbered) {
        // Follows the main line (child 0) downward; ply counts half-moves from red's first move.
        for (; node.hasChildren(); node = node.child(0), ply++) {
            for (int i = 0; i < node.childCount(); i++) {
                MoveNode move = node.child(i);
                // Children after the first are variations of child 0, written in brackets right
                // after it, each with its own continuation.
                if (i > 0) out.append("( ");
                // Even plies are red's moves and carry "n. " with n = ply / 2 + 1, so ply 0 gives
                // "1. " and ply 2 gives "2. "; black's moves carry "n... " only where a variation
                // or comment broke the flow.
                if (ply % 2 == 0) out.append(ply / 2 + 1).append(". ");
                else if (numbered || i > 0) out.append(ply / 2 + 1).append("... ");
                out.append(iccs(move.number)).append(' ');
                if (!move.fen.isEmpty()) out.append('{').append(move.fen).append("} ");
                if (i > 0) {
                    writeLine(out, move, ply + 1, true);
                    out.append(") ");
                }
            }
            // After a comment or variations, the next move gets its number again.
            numbered = node.childCount() > 1 || !node.child(0).fen.isEmpty();
        }
    }

    /** A move (from + (to << 8) on the 16x16 board) as "H2-E2". */
    private static String iccs(int move) {
        // The first two characters are the from square and the last two the to square.
        char[] word = ChessEngine.unpackIccs(ChessEngine.toIccsCode(move));
        return (new String(word, 0, 2) + "-" + new String(word, 2, 2)).toUpperCase();
    }

    /**
     * Converts an XQF record (its published layout, versions up to 1.0; later ones are encrypted) to
     * PGN: a 1024-byte header (tag "XQ", version at 2, the 32 pieces' squares at 16 as file * 10 +
     * rank from red's side or 90 and above when off the board, result at 0x33, Pascal strings for
     * date, red and black at 0x110, 0x130, 0x140), then the move records. False for other files.
     */
    public static boolean convPgn(String src, String dst) {
        try {
            byte[] b = Files.readAllBytes(Paths.get(src));
            // 1028 bytes is the 1024-byte header plus four more; the file must also carry the "XQ"
            // tag and a version no higher than 10.
            if (b.length < 1028 || b[0] != 'X' || b[1] != 'Q' || b[2] > 10) return false;
            char[] board = new char[90]; // black's back rank first, files a-i
            Arrays.fill(board, '1');
            for (int i = 0; i < 32; i++) {
                // Byte i is piece i in the order of the string below: red's sixteen, then black's.
                int v = b[16 + i] & 0xff;
                // v = file * 10 + rank from red's side goes to row 9 - rank, column file: v = 0
                // (file a, rank 0) lands at index 81, the bottom-left square.
                if (v < 90) board[(9 - v % 10) * 9 + v / 10] = "RNBAKABNRCCPPPPPrnbakabnrccppppp".charAt(i);
            }
            // Record numbers are little-endian, and the records start right after the header.
            ByteBuffer in = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            in.position(1024);
            MoveNode root = readXqf(in, null);
            StringBuilder fen = new StringBuilder();
            for (int i = 0; i < 90; i++) {
                int last = fen.length() - 1;
                // Empty squares are counted into the digit just written, so three in a row become
                // "3"; the '/' at each row end starts a new count.
                if (board[i] == '1' && last >= 0 && Character.isDigit(fen.charAt(last))) fen.setCharAt(last, (char) (fen.charAt(last) + 1));
                else fen.append(board[i]);
                if (i % 9 == 8 && i < 89) fen.append('/');
            }
            // The side to move owns the piece of the first move.
            int first = root.hasChildren() ? root.child(0).number & 0xff : 0;
            // The from square's mailbox rank and file, minus 3, give the row and column in board;
            // with no first move, red is to move.
            boolean black = first > 0 && Character.isLowerCase(board[((first >> 4) - 3) * 9 + (first & 15) - 3]);
            StringBuilder out = new StringBuilder();
            tag(out, "Red", pascal(b, 0x130));
            tag(out, "Black", pascal(b, 0x140));
            tag(out, "Date", pascal(b, 0x110));
            // The XQF result byte 0-3 maps to *, 1-0, 0-1 and 1/2-1/2: 2 gives index 3, "0-1".
            tag(out, "Result", RESULTS[new int[] {0, 1, 3, 2}[b[0x33] & 3]]);
            tag(out, "FEN", fen + (black ? " b" : " w"));
            out.append(moveText(root, black ? 1 : 0)).append('\n');
            new File(dst).getParentFile().mkdirs();
            Files.write(Paths.get(dst), out.toString().getBytes("UTF-8"));
            return true;
        } catch (IOException | RuntimeException e) {
            Logs.e("PgnFile", "convPgn " + src + ": " + e);
            return false;
        }
    }

    private static String pascal(byte[] b, int offset) throws IOException {
        // A length byte, then at most 15 bytes of GBK text.
        return new String(b, offset + 1, Math.min(b[offset] & 0xff, 15), "GBK");
    }

    /**
     * One record (from + 24, to + 32, tag, reserved byte, a 4-byte comment length and the GBK
     * comment), then the record's next move (tag bits 0xf0) and its variation (tag bits 0x0f). The
     * first record is the root.
     */
    private static MoveNode readXqf(ByteBuffer in, MoveNode parent) throws IOException {
        MoveNode node = new MoveNode(parent);
        // from and to each hold file * 10 + rank once their offsets are taken off.
        int from = (in.get() & 0xff) - 24, to = (in.get() & 0xff) - 32, tag = in.get() & 0xff;
        // Skips the reserved byte.
        in.get();
        byte[] text = new byte[in.getInt()];
        in.get(text);
        node.fen = new String(text, "GBK").trim();
        // Rank r becomes mailbox rank 12 - r and file f becomes mailbox file f + 3, so from 0 (a0)
        // gives 0xc3; to goes in bits 8-15, as moveText expects.
        node.number = (12 - from % 10 << 4) + from / 10 + 3 + ((12 - to % 10 << 4) + to / 10 + 3 << 8);
        // Reading depth-first follows the record order: this node's line comes before its sibling.
        if ((tag & 0xf0) != 0) readXqf(in, node);
        // A variation is another child of the same parent; the root has no parent, so its
        // variation bit is not followed.
        if ((tag & 0x0f) != 0 && parent != null) readXqf(in, parent);
        return node;
    }
}
