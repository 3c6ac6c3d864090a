/*
 * Precomputes lookups for move generation on a 16x16 mailbox: a piece code's type, whether a
 * square is on the board or in a palace, and the square offsets each piece steps by. The static
 * initializer fills the arrays once, when the class loads.
 */
package com.valririo.chess.game;

/**
 * Tables of the 16x16 mailbox (square = (rank << 4) + file, files 3-11, ranks 3-12).
 */
final class BoardTables {
    /** Piece code to type: red 16 king, 17-18 advisors, 19-20 bishops, 21-22 knights, 23-24 rooks, 25-26 cannons, 27-31 pawns (0-6); black +16 gives 7-13. */
    static final int[] pieceTypes = new int[48];
    /**
     * 1 on the 90 playing squares and 0 on the border; for example, square 0x33 (file 3, rank 3)
     * is 1 and 0x32 is 0.
     */
    static final int[] inBoard = new int[256];
    /**
     * Files 6-8 of ranks 3-5 or 10-12 are the two 3x3 palaces.
     */
    static final int[] inPalace = new int[256];
    /**
     * One step changes the file by ±1 or the rank by ±16; advisors move one diagonal step (±15,
     * ±17) and bishops two (±30, ±34).
     */
    static final int[] kingDelta = {-16, -1, 1, 16};
    static final int[] advisorDelta = {-17, -15, 15, 17};
    static final int[] bishopDelta = {-34, -30, 30, 34};
    /**
     * Each knight jump is two along one axis and one along the other: -33 = -32 - 1 is two ranks
     * and one file lower.
     */
    static final int[] knightDelta = {-33, -31, -18, -14, 14, 18, 31, 33};

    static {
        int[] counts = {1, 2, 2, 2, 2, 2, 5};
        // Gives each type as many codes as its count, with codes running on from 16: type 0 gets
        // 16, type 6 gets 27-31 and type 13 ends at 47; codes 0-15 keep 0.
        for (int code = 16, type = 0; type < 14; type++)
            for (int n = 0; n < counts[type % 7]; n++) pieceTypes[code++] = type;
        for (int sq = 0; sq < 256; sq++) {
            int file = sq & 15, rank = sq >> 4;
            inBoard[sq] = file >= 3 && file <= 11 && rank >= 3 && rank <= 12 ? 1 : 0;
            inPalace[sq] = file >= 6 && file <= 8 && (rank <= 5 && rank >= 3 || rank >= 10 && rank <= 12) ? 1 : 0;
        }
    }
}
