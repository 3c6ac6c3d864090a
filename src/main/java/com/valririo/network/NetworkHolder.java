/*
 * Process-wide static slots where the network screens and LoginActivity publish the live fragments
 * and the shared ChessClient.
 */
package com.valririo.network;

import com.valririo.network.client.ChessClient;

/**
 * 网络列表的静态变量控制类
 *
 */
public final class NetworkHolder {

	public static OnlineListFragment onlineFragment;
	
	public static LocalGameListFragment localFragment;
	
	public static AbstractGameListFragment gameListFragment;
	
	public static ChessClient client;
	
}
