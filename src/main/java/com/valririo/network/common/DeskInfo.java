/*
 * One server desk, serializable together with the Entity and GameInfo objects it refers to.
 */
package com.valririo.network.common;

import java.io.Serializable;

/** A desk: its players (red, black; null when free) and its game. */
public class DeskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int deskId;
	public Entity player1, player2;
	public GameInfo gameInfo;
}
