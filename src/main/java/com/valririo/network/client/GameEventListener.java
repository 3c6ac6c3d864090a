/*
 * Game callbacks that ChessClient makes while handling received GameData; action, readyState and
 * subCmd carry the raw sub-command, and move is the received value, uncast.
 */
package com.valririo.network.client;

import com.valririo.network.common.Entity;
import com.valririo.network.common.GameInfo;

public interface GameEventListener {

	/* GameEventListener methods */
	public void onPlayerAction(Entity player, int action);
	
	public void onPlayerEnter(Entity player);
	public void onPlayerLeave(Entity player);
	public void onPlayerReadyChanged(Entity player, int readyState);
	public void onGameStart();
	public void onGameEnd();
	
	public void onGameInfoChanged(GameInfo game);
	
	public void onChat(Entity player, String msg);
	public void onMove(Entity player, Object move);
	public void onSubCommand(Entity player, int subCmd);
	
}
