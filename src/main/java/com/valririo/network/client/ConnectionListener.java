/*
 * Connection callbacks: ChessSessionEventHandler reports login and link state, while ChessClient
 * reports desk changes.
 */
package com.valririo.network.client;

public interface ConnectionListener {
	
	void onLoginResult(boolean success);

	void onConnectFailed();

	void onDisconnected();
	
	void onDeskUpdated();
}
