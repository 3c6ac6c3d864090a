/*
 * Describes one connected player and is serializable for game messages. equals and hashCode use
 * only the id, so a copy with an updated desk or side still matches the original in sets and maps.
 */
package com.valririo.network.common;

import java.io.Serializable;

/**
 * A player as the game server knows it: account id, desk and side (0 red, 1 black, 2 watcher,
 * -1 none) and game record. Entities are equal when their ids are.
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id, nickName;
	/**
	 * deskId and side start at -1, meaning none, until they are set.
	 */
	public int gameType, deskId = -1, side = -1, win, draw, lost;

	public Entity(String id, int gameType) {
		this.id = id;
		this.gameType = gameType;
	}

	public String getId() { return id; }

	public String getNickName() { return nickName; }

	public int getWin() { return win; }

	public int getDraw() { return draw; }

	public int getLost() { return lost; }

	public int getDeskId() { return deskId; }

	public void setDeskId(int deskId) { this.deskId = deskId; }

	public int getSide() { return side; }

	public void setSide(int side) { this.side = side; }

	@Override
	public boolean equals(Object o) {
		// Only id counts; nickName, desk, side and record are ignored.
		return o instanceof Entity && id.equals(((Entity) o).id);
	}

	@Override
	public int hashCode() { return id.hashCode(); }

	@Override
	public String toString() { return id + "[desk " + deskId + ", side " + side + "]"; }
}
