/*
 * Tracks a move tree's root, the node now shown and its depth.
 */
package com.valririo.chess.game;

public final class MoveTree {
    public MoveNode root;
    public MoveNode current;
    public int depth = 0;
    public int position = 0;

    public MoveTree(String initialFen) {
        load(initialFen);
    }

    /**
     * Replaces the whole tree. The FEN is cut before its first '-' unless that '-' is at index 0,
     * so 'a b - - 0 1' keeps 'a b ', and it is saved as the root comment, which is empty for null.
     */
    public final void load(String fen) {
        root = new MoveNode(null);
        if (fen != null) {
            int pos = fen.indexOf('-');
            if (pos > 0) {
                fen = fen.substring(0, pos);
            }
        }
        root.setComment(fen);
        current = root;
        depth = 0;
        position = 0;
    }

    /** Ply of the last node reached from the current one by following next(). */
    public final int lastDepth() {
        int last = depth;
        for (MoveNode node = current.next(); node != null; node = node.next()) last++;
        return last;
    }
}
