/*
 * Carries one game command between client and server as a serializable object.
 */
package com.valririo.network.common;

import java.io.Serializable;

/** One game message: the sender (null from the server), command, subcommand and value. */
public class GameData implements Serializable {

	private static final long serialVersionUID = 1L;

	public Entity entity;
	public int cmd, subCmd;
	public Object value;

	/**
	 * value is typed Serializable here so that every message stays serializable, though the field
	 * is Object.
	 */
	public GameData(Entity entity, int cmd, int subCmd, Serializable value) {
		this.entity = entity;
		this.cmd = cmd;
		this.subCmd = subCmd;
		this.value = value;
	}
}
