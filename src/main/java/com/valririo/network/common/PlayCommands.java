/*
 * Turns command numbers into readable names for log lines.
 */
package com.valririo.network.common;

/** Names of the game commands and subcommands, for the logs. */
public final class PlayCommands {

	private static final String[] NAMES = { null, "create", "start", null, "move", "undo", "resign", "draw", "join", "leave",
			"ready", "desks", "gameInfo", "gameEnd", null, null, null, "chat" };

	public static String getCmdStr(int cmd) {
		// Codes from 100 up are replies: 100 is request, 101 agree, 102 refuse, and any higher
		// code win.
		String name = cmd >= 100 ? (cmd == 100 ? "request" : cmd == 101 ? "agree" : cmd == 102 ? "refuse" : "win")
				: cmd >= 0 && cmd < NAMES.length ? NAMES[cmd] : null;
		// Codes with no name print as the bare number: 4 gives "move(4)" and 3 gives "3".
		return name == null ? String.valueOf(cmd) : name + "(" + cmd + ")";
	}
}
