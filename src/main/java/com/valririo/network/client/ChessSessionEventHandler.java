/*
 * Receives session events from the Nadron client on behalf of one ChessClient. Incoming GameData
 * is routed by its entity, and login, connection-failure and disconnect events are forwarded to
 * the client's ConnectionListener when one is set. Each override calls the superclass method
 * first.
 */
package com.valririo.network.client;

import com.valririo.network.common.GameData;
import com.valririo.util.Logs;

public class ChessSessionEventHandler extends io.nadron.client.event.impl.AbstractSessionEventHandler {
	
	private ChessClient mClient;
	
	public ChessSessionEventHandler(ChessClient client) {
		this.mClient = client;
	}
	
	@Override
	public void onDataIn(io.nadron.client.event.Event pkt) {
		Logs.i(TAG, "onDataIn() " + pkt);
		// Sources that are not GameData are ignored. No entity goes to handleCommonCommand, an
		// entity equal to myEntity goes to handleSelfCommand, and any other entity goes to
		// handleOtherPlayerCommand.
		if (pkt.getSource() != null && pkt.getSource() instanceof GameData) {
			GameData gameData = (GameData) pkt.getSource();
			Logs.i(TAG, "onDataIn(), entity:" + gameData.entity);
			if (gameData.entity == null) {
				mClient.handleCommonCommand(gameData);
				
			} else if(gameData.entity.equals(mClient.myEntity)){
				mClient.handleSelfCommand(gameData);
				
			} else {
				mClient.handleOtherPlayerCommand(gameData);
			}
		}
	}
	
	
	@Override
	public void onLoginSuccess(io.nadron.client.event.Event pkt) {
		super.onLoginSuccess(pkt);
		Logs.i(TAG, "onLoginSuccess");
		if (mClient.connectionListener != null) {
			mClient.connectionListener.onLoginResult(true);
		}
	}
	
	@Override
	public void onGameRoomJoin(io.nadron.client.event.Event pkt) {
		super.onGameRoomJoin(pkt);
	}

	/**
	 * Both login outcomes reach the same callback, true from onLoginSuccess and false here.
	 */
	@Override
	public void onLoginFailure(io.nadron.client.event.Event pkt) {
		super.onLoginFailure(pkt);
		Logs.i(TAG, "onLoginFailure");
		if (mClient.connectionListener != null) {
			mClient.connectionListener.onLoginResult(false);
		}
	}
	
	/**
	 * Start and stop events are only logged.
	 */
	@Override
	public void onStart(io.nadron.client.event.Event pkt) {
		super.onStart(pkt);
		Logs.i(TAG, "onStart");
	}
	
	@Override
	public void onStop(io.nadron.client.event.Event pkt) {
		super.onStop(pkt);
		Logs.i(TAG, "onStop");
	}
	
	@Override
	public void onConnectFailed(io.nadron.client.event.Event pkt) {
		super.onConnectFailed(pkt);
		Logs.i(TAG, "onConnectFailed");
		if (mClient.connectionListener != null) {
			mClient.connectionListener.onConnectFailed();
		}
	}
	
	@Override
	public void onDisconnect(io.nadron.client.event.Event pkt) {
		super.onDisconnect(pkt);
		Logs.i(TAG, "onDisconnect");
		if (mClient.connectionListener != null) {
			mClient.connectionListener.onDisconnected();
		}
	}

	private static final String TAG = "ChessSessionEventHandler";
}
