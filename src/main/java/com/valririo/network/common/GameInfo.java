/*
 * Base class for per-game settings; it keeps the desk id and the kind of chess.
 */
package com.valririo.network.common;

import java.io.Serializable;

/** The settings of a game at a desk. */
public class GameInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int deskId, chessType;
}
