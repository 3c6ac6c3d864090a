/*
 * Builds a fixed 16-byte usage report for the registration channel.
 */
package com.valririo.network.common;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** A usage report on the registration channel: four ints, type (1969), subCmd, client, kind. */
public final class StatisticsData {

	private final int type, subCmd, client, kind;

	public StatisticsData(int type, int subCmd, int client, int kind) {
		this.type = type;
		this.subCmd = subCmd;
		this.client = client;
		this.kind = kind;
	}

	public ByteBuf assemble() {
		// Four big-endian ints in the order type, subCmd, client, kind; a starting size of 16
		// bytes fits them exactly.
		return Unpooled.buffer(16).writeInt(type).writeInt(subCmd).writeInt(client).writeInt(kind);
	}
}
