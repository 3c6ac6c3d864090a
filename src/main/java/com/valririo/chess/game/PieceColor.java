/*
 * Side of a piece, with EMPTY for a square holding none.
 */
package com.valririo.chess.game;

public enum PieceColor {

    RED,
    BLACK,
    EMPTY;
}
