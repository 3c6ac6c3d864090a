/*
 * Game settings for xiangqi, plus a list of the moves played as integers.
 */
package com.valririo.network.common;

import java.util.ArrayList;

/** Time settings and handicap of a xiangqi game, and the moves played so far. */
public class ChineseChessGameInfo extends GameInfo {

	private static final long serialVersionUID = 1L;

	public int mHandicap, mTotalTime, mOverTime;
	public boolean mLimitTime;
	private final ArrayList<Integer> moves = new ArrayList<Integer>();

	/**
	 * Returns the live list, not a copy, so callers add moves to it directly.
	 */
	public ArrayList<Integer> getMoves() { return moves; }
}
