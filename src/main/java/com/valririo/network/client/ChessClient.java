/*
 * Keeps one player's connection to a Nadron game server and mirrors the desks it reports. The
 * constructor logs in over TCP; on the first START event the session switches to
 * NettyObjectProtocol, myEntity is created and command 11/100 is sent. Every outgoing command goes
 * through sendGameData, which tags it with myEntity. ChessSessionEventHandler feeds incoming
 * GameData to the three handle methods, which update desks and call the listeners, skipping each
 * call while its listener is null.
 */
package com.valririo.network.client;

import android.annotation.SuppressLint;

import com.valririo.network.common.DeskInfo;
import com.valririo.network.common.Entity;
import com.valririo.network.common.GameData;
import com.valririo.network.common.GameInfo;
import com.valririo.network.common.PlayCommands;
import com.valririo.util.Logs;

import io.nadron.client.event.impl.StartEventHandler;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("WrongCall")
public final class ChessClient{
	
	private static final String TAG = "ChessClient";
	
	/**
	 * Keyed by deskId; only command 11 adds or removes entries.
	 */
	public HashMap<Integer, DeskInfo> desks = new HashMap<Integer, DeskInfo>();
	public ConnectionListener connectionListener;
	public GameEventListener gameListener;
	
	/**
	 * When an incoming message's entity equals this one, handleSelfCommand replaces it with that
	 * entity, so the server's copy wins.
	 */
	public Entity myEntity;
	
	private ChessSessionEventHandler sessionHandler;
	io.nadron.client.app.Session connection;
	String userName;
	int gameType;
	
	
	/**
	 * loginArgs needs at least four elements: user name (also the id of myEntity), password, game room
	 * and server host.
	 */
	public ChessClient(int gameType, String[] loginArgs) {
		this.gameType = gameType;
		userName = loginArgs[0];

		io.nadron.client.util.LoginHelper.LoginBuilder loginBuilder = new io.nadron.client.util.LoginHelper.LoginBuilder();
		loginBuilder.username(userName);
		loginBuilder.password(loginArgs[1]);
		loginBuilder.connectionKey(loginArgs[2]);
		loginBuilder.nadronTcpHostName(loginArgs[3]);
		loginBuilder.tcpPort(18090);

		io.nadron.client.util.LoginHelper loginHelper = loginBuilder.build();
		// Failures here are printed and passed on to the caller, so no client is left without a connection.
		try {
			io.nadron.client.app.impl.SessionFactory sessionFactory = new io.nadron.client.app.impl.SessionFactory(loginHelper);
			sessionFactory.setLoginHelper(loginHelper);
			connection = sessionFactory.createSession();

			// Removes itself on its first START event, so the protocol switch and the opening send
			// happen once; myEntity is set before sendGameData because that method stamps it into
			// the message.
			connection.addHandler(new StartEventHandler(connection){

				@Override
				public void onEvent(io.nadron.client.event.Event event) {
					Logs.i(TAG, "onEvent() " + event.toString());
					switch (event.getType()) {
					case io.nadron.client.event.Events.START:
						Logs.i(TAG, "Received start event, going to change protocol");
						connection.resetProtocol(io.nadron.client.protocol.impl.NettyObjectProtocol.INSTANCE);
						connection.removeHandler(this);
						
						myEntity = new Entity(userName, gameType);
						sendGameData(11, 100, 0);
						break;
					default:
						// do nothing
					}
				}
				
			});
			
			sessionHandler = new ChessSessionEventHandler(ChessClient.this);
			sessionFactory.connectSession(connection, sessionHandler);
					
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException(ex);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalStateException(ex);
		}
	}
	
	
	/**
	 * Wraps the command as a NETWORK_MESSAGE event with RELIABLE delivery and hands it to the
	 * session; value may be null when a command carries no payload.
	 */
	public final void sendGameData(int cmd, int subcmd, Serializable value) {
		GameData gameData = new GameData(myEntity, cmd, subcmd, value);
		io.nadron.client.communication.DeliveryGuaranty.DeliveryGuarantyOptions binding = io.nadron.client.communication.DeliveryGuaranty.DeliveryGuarantyOptions.RELIABLE;
		io.nadron.client.event.Event send = io.nadron.client.event.Events.event(gameData, io.nadron.client.event.Events.NETWORK_MESSAGE);
		io.nadron.client.event.NetworkEvent pkt = new io.nadron.client.event.impl.DefaultNetworkEvent(send);
		pkt.setDeliveryGuaranty(binding);
		connection.onEvent(pkt);
	}
	
	public final void disconnect() {
		if (connection != null) {
			connection.close();
		}
	}
	
	
	public final void sendLeaveDesk(){
		sendGameData(9, 100, null);
	}
	
	public final void sendReady() {
		sendGameData(10, 100, null);
	}
	
	/**
	 * Sub-command 101 when agree is true, else 102; sendPlayerState below uses the same encoding.
	 */
	public final void sendSubCommand(boolean agree, int plies) {
		sendGameData(5, agree ? 101 : 102, plies);
	}
	
	public final void sendPlayerState(boolean ready) {
		sendGameData(7, ready ? 101 : 102, null);
	}
	
	/**
	 * Null when myEntity is unset or its desk is not stored.
	 */
	public final DeskInfo getCurrentDesk() {
		return (myEntity == null) ? null : desks.get(myEntity.getDeskId());
	}
	
	public final DeskInfo getDesk(int deskId) {
		return desks.get(deskId);
	}
	
	
	/**
	 * Reached for messages with no entity, for this player's own messages, and for other players'
	 * commands that handleOtherPlayerCommand does not handle.
	 */
	protected final void handleCommonCommand(GameData gameData) {
		Logs.i(TAG, "handleCommonCommand()" + gameData.entity + ", cmd:" + PlayCommands.getCmdStr(gameData.cmd)
				+ ", subCmd:" + PlayCommands.getCmdStr(gameData.subCmd));
		switch (gameData.cmd) {
		case 2:
			// Only a message with no entity starts the game.
			if (gameListener != null && gameData.entity == null) {
				gameListener.onGameStart();
			}
			break;
		case 12:
			// Expects myEntity to be set and its desk already stored.
			desks.get(myEntity.getDeskId()).gameInfo = (GameInfo) gameData.value;
			if (gameListener != null) {
				gameListener.onGameInfoChanged((GameInfo) gameData.value);
			}
			break;
		case 11:
			// A list adds or overwrites each desk by deskId; desks missing from it stay.
			if (gameData.value instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				ArrayList<DeskInfo> deskList = (ArrayList<DeskInfo>) gameData.value;
				for (int i = 0; i < deskList.size(); i++) {
					desks.put(deskList.get(i).deskId, deskList.get(i));
				}
			} else if (desks != null && gameData.value instanceof DeskInfo) {
				DeskInfo info = (DeskInfo) gameData.value;
				Entity player = null;
				if (desks.containsKey(info.deskId)) {
					// A seat filled before and empty now marks the leaving player, player1 checked
					// first. Example: stored desk 3 holds A and B; an update with player1 null and
					// player2 B picks A, copies the seats and gameInfo, then calls
					// onPlayerLeave(A).
					if (desks.get(info.deskId).player1 != null && info.player1 == null) {
						player = desks.get(info.deskId).player1;
					} else if (desks.get(info.deskId).player2 != null && info.player2 == null) {
						player = desks.get(info.deskId).player2;
					}
					// With both seats empty the desk is dropped, yet the player found above is
					// still reported.
					if (info.player1 == null && info.player2 == null) {
						desks.remove(info.deskId);
					} else {
						desks.get(info.deskId).player1 = info.player1;
						desks.get(info.deskId).player2 = info.player2;
						desks.get(info.deskId).gameInfo = info.gameInfo;
					}

					if (player != null && gameListener != null) {
						gameListener.onPlayerLeave(player);
					}
				} else if (info.player1 != null || info.player2 != null) {
					desks.put(info.deskId, info);
				}
			}
			// Fires for every command 11, whatever the value's type.
			if (connectionListener != null) {
				connectionListener.onDeskUpdated();
			}
			break;
		case 13:
			if (gameListener != null) {
				gameListener.onGameEnd();
			}
			break;
		case 14:
			if (gameListener != null && gameData.entity == null) {}
			break;
		case 17:
			if (gameListener != null) {
				gameListener.onChat(gameData.entity, (String) gameData.value);
			}
			break;
		case 9:
		case 10:
			// A leave is reported only for an entity seated as player1 or player2 of a stored
			// desk.
			if (gameData.entity != null && desks.containsKey(gameData.entity.getDeskId())) {
				DeskInfo desk = desks.get(gameData.entity.getDeskId());
				if (gameData.entity.equals(desk.player1) || gameData.entity.equals(desk.player2)) {
					if (gameListener != null) {
						gameListener.onPlayerLeave(gameData.entity);
					}
				}
			}
			break;
		case 8:
			if (gameListener != null) {
				gameListener.onPlayerEnter(gameData.entity);
			}
			break;
		default:
			Logs.i(TAG, "command not support:" + PlayCommands.getCmdStr(gameData.cmd));
		}
	}
	
	/**
	 * The four commands with callbacks pass subCmd or value through unchanged, command 3 is
	 * dropped, and the rest fall back to handleCommonCommand.
	 */
	protected final void handleOtherPlayerCommand(GameData gameData) {
		Logs.i(TAG, "handleOtherPlayerCommand()" + gameData.entity + ", cmd:" + PlayCommands.getCmdStr(gameData.cmd)
				+ ", subCmd:" + PlayCommands.getCmdStr(gameData.subCmd));
		switch (gameData.cmd) {

		case 6:
			if (gameListener != null) {
				gameListener.onPlayerAction(gameData.entity, gameData.subCmd);
			}
			break;
		case 7:
			if (gameListener != null) {
				gameListener.onPlayerReadyChanged(gameData.entity, gameData.subCmd);
			}
			break;
		case 3:
			break;
		case 5:
			if (gameListener != null) {
				gameListener.onSubCommand(gameData.entity, gameData.subCmd);
			}
			break;
		case 4:
			Logs.i(TAG, "handleOtherPlayerCommand() play_move:" + gameData.value);
			if (gameListener != null) {
				gameListener.onMove(gameData.entity, gameData.value);
			}
			break;
		default:
			handleCommonCommand(gameData);
		}
	}
	
	
	/**
	 * Adopts the server's entity first, so the desk id used by later lookups comes from the
	 * server.
	 */
	protected final void handleSelfCommand(GameData gameData) {
		this.myEntity = gameData.entity;
		handleCommonCommand(gameData);
	}
	
}
