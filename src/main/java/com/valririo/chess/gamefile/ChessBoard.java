/*
 * Square and move arithmetic on the 16x16 mailbox, with a square array and the side to move.
 */
package com.valririo.chess.gamefile;

/**
 * A position as MoveNotation reads it: squares of the 16x16 mailbox hold sideTag(side) + piece type
 * (0-6: K A B N R C P); side 0 is red, 1 black. Moves are from + (to << 8), as ChessEngine encodes them.
 */
final class ChessBoard {
    int[] squares = new int[256];
    int sideToMove;

    static int flipSquare(int square) {
        // 254 = (15 << 4) + 14 maps rank r to 15 - r and file f to 14 - f, turning the board half
        // a turn: 0x33 becomes 0xcb.
        return 254 - square;
    }

    static int sideTag(int side) {
        // 16 for red, 32 for black.
        return 16 + (side << 4);
    }

    static int toMove(int from, int to) {
        return from + (to << 8);
    }

    static int toSquare(int x, int y) {
        return x + (y << 4);
    }
}
