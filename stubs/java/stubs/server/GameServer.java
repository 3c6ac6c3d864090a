/*
 * Stand-in for the app's online servers, which are not part of the app: the Nadron game server on
 * port 18090 (Nadron login framing, then GameData objects: desks, who sits at them, game commands
 * relayed between the players and watchers of a desk) and the registration/statistics server on
 * port 18092 (RegData, StatisticsData). Accounts and records are kept in memory; guests need no
 * account. Listens on 127.0.0.1. Run: java -cp target/classes:netty-all.jar stubs.server.GameServer
 */
package stubs.server;

import com.valririo.network.common.ChineseChessGameInfo;
import com.valririo.network.common.DeskInfo;
import com.valririo.network.common.Entity;
import com.valririo.network.common.GameData;
import com.valririo.network.common.RegData;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class GameServer {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Map<String, RegData.UserInfo> accounts = new HashMap<String, RegData.UserInfo>();
	static final Map<String, Entity> players = new HashMap<String, Entity>();
	static final Map<Integer, Desk> desks = new TreeMap<Integer, Desk>();
	static final List<Player> online = new ArrayList<Player>();

	/** A desk: what clients see of it, everyone at it, each seat's state (0 away, 1 at the board, 2 ready). */
	static final class Desk {
		final DeskInfo info = new DeskInfo();
		final List<Player> at = new ArrayList<Player>();
		final int[] state = new int[2];
		Entity[] game; // red and black of the running game, null when none runs
	}

	public static void main(String[] args) throws Exception {
		EventLoopGroup group = new NioEventLoopGroup(1); // one thread for all: no locks needed
		serve(group, 18090, true);
		serve(group, 18092, false);
		System.out.println("GameServer: game 127.0.0.1:18090, registration 127.0.0.1:18092");
	}

	static void serve(EventLoopGroup group, int port, final boolean game) throws InterruptedException {
		new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) {
				if (game) {
					ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(65535, 0, 2, 0, 2), new LengthFieldPrepender(2), new Player());
				} else {
					ch.pipeline().addLast(new Registrar());
				}
			}
		}).bind("127.0.0.1", port).sync();
	}

	/** The registration channel: registers new accounts, prints statistics reports. */
	static final class Registrar extends ChannelInboundHandlerAdapter {
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			ByteBuf in = (ByteBuf) msg;
			while (in.readableBytes() >= 16 && in.getInt(in.readerIndex()) == 1969 || in.readableBytes() > 8 && in.getInt(in.readerIndex()) == 1968) {
				if (in.getInt(in.readerIndex()) == 1969) {
					System.out.println("statistics " + in.readInt() + " " + in.readInt() + " " + in.readInt() + " " + in.readInt());
					continue;
				}
				RegData.UserInfo u = (RegData.UserInfo) RegData.deassemble(in).obj;
				boolean exists = accounts.containsKey(u.user);
				if (!exists) accounts.put(u.user, u);
				ctx.writeAndFlush(new RegData(1968, 2, (byte) (exists ? 1 : 0)).assemble());
			}
			in.release();
		}
	}

	/** One game connection: the Nadron login, then the player's GameData. */
	static final class Player extends ChannelInboundHandlerAdapter {
		Channel ch;
		Entity me;

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			if (msg instanceof GameData) {
				onGame((GameData) msg);
				return;
			}
			ByteBuf in = (ByteBuf) msg;
			if (me == null && in.readByte() == 8) { // LOG_IN: version, user, password, room
				in.readByte();
				String user = str(in), pwd = str(in);
				RegData.UserInfo account = accounts.get(user);
				// answered after a network's round trip: Nadron's client (and the app) take the session only once connect() has returned
				ctx.executor().schedule(() -> {
					if (!user.startsWith("guest") && (account == null || !account.pwd.equals(pwd))) {
						ctx.writeAndFlush(Unpooled.buffer().writeByte(0x0c)).addListener(ChannelFutureListener.CLOSE); // LOG_IN_FAILURE
					} else {
						me = players.get(user);
						if (me == null) {
							players.put(user, me = new Entity(user, 2));
							me.nickName = account == null ? user : account.nick;
						}
						ch = ctx.channel();
						online.add(this);
						byte[] key = user.getBytes(UTF8);
						ctx.write(Unpooled.buffer().writeByte(0x0b)); // LOG_IN_SUCCESS
						ctx.write(Unpooled.buffer().writeByte(0x18).writeShort(key.length).writeBytes(key)); // GAME_ROOM_JOIN_SUCCESS, reconnect key
						ctx.writeAndFlush(Unpooled.buffer().writeByte(0x1a)); // START: objects from now on
						ctx.pipeline().addBefore(ctx.name(), "opcode", new ChannelDuplexHandler() {
							@Override
							public void channelRead(ChannelHandlerContext c, Object m) {
								c.fireChannelRead(((ByteBuf) m).skipBytes(1));
							}

							@Override
							public void write(ChannelHandlerContext c, Object m, ChannelPromise p) {
								c.write(Unpooled.wrappedBuffer(Unpooled.wrappedBuffer(new byte[] { 0x1c }), (ByteBuf) m), p); // SESSION_MESSAGE
							}
						}).addBefore(ctx.name(), "decoder", new ObjectDecoder(ClassResolvers.cacheDisabled(null)))
								.addBefore(ctx.name(), "encoder", new ObjectEncoder());
					}
				}, 100, TimeUnit.MILLISECONDS);
			}
			in.release();
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			if (me != null) {
				leave();
				online.remove(this);
			}
		}

		static String str(ByteBuf in) {
			byte[] b = new byte[in.readUnsignedShort()];
			in.readBytes(b);
			return new String(b, UTF8);
		}

		void onGame(GameData d) {
			Desk k = desks.get(me.getDeskId());
			int side = me.getSide();
			switch (d.cmd) {
			case 11: // the desk list
				ArrayList<DeskInfo> list = new ArrayList<DeskInfo>();
				for (Desk x : desks.values()) list.add(x.info);
				ch.writeAndFlush(new GameData(null, 11, 100, list));
				return;
			case 1: // a new desk, the client chose its id
				ChineseChessGameInfo info = (ChineseChessGameInfo) d.value;
				if (!desks.containsKey(info.deskId)) {
					Desk n = new Desk();
					n.info.deskId = info.deskId;
					n.info.gameInfo = info;
					desks.put(info.deskId, n);
				}
				return;
			case 8: // sit down as red (0) or black (1), or watch (2)
				leave();
				k = desks.get((Integer) d.value);
				if (k == null) return;
				side = d.entity.getSide();
				if (side < 2 && (side == 0 ? k.info.player1 : k.info.player2) != null) side = 2;
				me.setDeskId(k.info.deskId);
				me.setSide(side);
				seat(k, side, me);
				k.at.add(this);
				relay(k, d, true);
				update(k);
				return;
			}
			if (k == null) return;
			ArrayList<Integer> moves = ((ChineseChessGameInfo) k.info.gameInfo).getMoves();
			switch (d.cmd) {
			case 2: // first at the board (gets the game info), then ready; both ready starts the game
				if (side > 1 || k.state[side] == 0) {
					if (side < 2) k.state[side] = 1;
					ch.writeAndFlush(new GameData(null, 12, 100, k.info.gameInfo));
				} else if ((k.state[side] = 2) + k.state[1 - side] == 4 && k.game == null) {
					k.game = new Entity[] { k.info.player1, k.info.player2 };
					moves.clear();
					send(k, 2);
				}
				return;
			case 4:
				moves.add((Integer) d.value);
				break;
			case 5: // 101: the undo was agreed, value: how many plies
				for (int i = d.subCmd == 101 ? (Integer) d.value : 0; i > 0 && !moves.isEmpty(); i--) moves.remove(moves.size() - 1);
				break;
			case 9:
			case 10:
				leave();
				return;
			case 13: // a player claims the win after the other one left: 200 red, 201 black
				if (side < 2 && (side == 0 ? k.info.player2 : k.info.player1) == null) end(k, d.subCmd == 200 ? 0 : 1);
				return;
			}
			relay(k, d, false);
			if ((d.cmd == 6 || d.cmd == 7) && d.subCmd == 101) end(k, d.cmd == 7 ? -1 : side); // resign acknowledged, draw agreed
		}

		/** Sends d from me to the others at the desk, and to me too if self. */
		void relay(Desk k, GameData d, boolean self) {
			GameData g = new GameData(me, d.cmd, d.subCmd, (Serializable) d.value);
			for (Player p : k.at) if (self || p != this) p.ch.writeAndFlush(g);
		}

		void leave() {
			Desk k = desks.get(me.getDeskId());
			if (k == null) return;
			k.at.remove(this);
			if (seat(k, me.getSide(), null)) k.state[me.getSide()] = 0;
			if (k.info.player1 == null && k.info.player2 == null) desks.remove(k.info.deskId);
			update(k);
			relay(k, new GameData(me, 9, 100, null), false);
			me.setDeskId(-1);
			me.setSide(-1);
		}
	}

	/** Puts e (null: nobody) on seat side 0 or 1 of the desk; false for a watcher. */
	static boolean seat(Desk k, int side, Entity e) {
		if (side == 0) k.info.player1 = e;
		else if (side == 1) k.info.player2 = e;
		return side < 2;
	}

	/** Tells everyone online how desk k looks now. */
	static void update(Desk k) {
		for (Player p : online) p.ch.writeAndFlush(new GameData(null, 11, 100, k.info));
	}

	/** Sends a server command to everyone at the desk. */
	static void send(Desk k, int cmd) {
		for (Player p : k.at) p.ch.writeAndFlush(new GameData(null, cmd, 100, null));
	}

	/** Ends the running game: winner 0 red, 1 black, -1 draw; records the result. */
	static void end(Desk k, int winner) {
		if (k.game == null) return;
		for (int s = 0; s < 2; s++) {
			if (winner < 0) k.game[s].draw++;
			else if (winner == s) k.game[s].win++;
			else k.game[s].lost++;
			k.state[s] = Math.min(k.state[s], 1);
		}
		k.game = null;
		send(k, 13);
		update(k);
	}
}
