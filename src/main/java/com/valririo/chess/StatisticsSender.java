/*
 * Wraps the given kind in a StatisticsData record and posts it as message 2 to the shared
 * NetworkClient's handler, which handles it on that handler's thread.
 */
package com.valririo.chess;

import android.os.Message;

import com.valririo.network.client.NetworkClient;
import com.valririo.network.common.StatisticsData;

public final class StatisticsSender {
	
	public static void sendStatistics(int kind) {
		NetworkClient c = NetworkClient.getInstance();
		StatisticsData data = new StatisticsData(1969, 1, 2, kind);
		c.handler.sendMessage(Message.obtain(c.handler, 2, data));
	}
}
