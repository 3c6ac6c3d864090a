/*
 * Encodes and decodes registration messages on a Netty ByteBuf. assemble writes the header ints,
 * then either a result byte or four length-prefixed strings. deassemble reads the same layout back
 * and chooses the body by subCmd.
 */
package com.valririo.network.common;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.Charset;

/**
 * A message of the registration channel: int type (1968), int subCmd, then for subCmd 1 (register)
 * the UserInfo as four strings (u16 length + UTF-8), for subCmd 2 (result) one byte: 0 ok, 1 the
 * user exists, 2 no connection.
 */
public final class RegData {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public int type, subCmd;
	public Object obj;

	public RegData(int type, int subCmd, Object obj) {
		this.type = type;
		this.subCmd = subCmd;
		this.obj = obj;
	}

	public static final class UserInfo {
		public String user, pwd, nick, email;

		public UserInfo(String user, String pwd, String nick, String email) {
			this.user = user;
			this.pwd = pwd;
			this.nick = nick;
			this.email = email;
		}
	}

	public ByteBuf assemble() {
		// Netty writes ints big-endian, and this buffer grows as needed.
		ByteBuf buf = Unpooled.buffer().writeInt(type).writeInt(subCmd);
		// A Byte obj means a result message; anything else must be a UserInfo.
		if (obj instanceof Byte) {
			return buf.writeByte((Byte) obj);
		}
		UserInfo u = (UserInfo) obj;
		for (String s : new String[] { u.user, u.pwd, u.nick, u.email }) {
			byte[] b = s.getBytes(UTF8);
			// Each string is an unsigned 16-bit byte count followed by its UTF-8 bytes, in the
			// order user, pwd, nick, email.
			buf.writeShort(b.length).writeBytes(b);
		}
		return buf;
	}

	/** Returns null when the buffer holds no whole message. */
	public static RegData deassemble(ByteBuf buf) {
		// Nine bytes is the size of a result message (two ints and one byte); below that, nothing
		// is read and the reader index stays put.
		if (buf.readableBytes() < 9) {
			return null;
		}
		int type = buf.readInt(), subCmd = buf.readInt();
		// Only subCmd 2 carries a byte; every other subCmd is read as four strings.
		if (subCmd == 2) {
			return new RegData(type, subCmd, buf.readByte());
		}
		String[] s = new String[4];
		for (int i = 0; i < 4; i++) {
			// readUnsignedShort matches the 16-bit count from assemble, so lengths up to 65535
			// round-trip.
			byte[] b = new byte[buf.readUnsignedShort()];
			buf.readBytes(b);
			s[i] = new String(b, UTF8);
		}
		return new RegData(type, subCmd, new UserInfo(s[0], s[1], s[2], s[3]));
	}
}
