/*
 * Owns a raw Netty TCP connection for registration requests and statistics uploads, driven by one
 * Android HandlerThread. The constructor starts that thread and queues message 0, which connects;
 * callers then post message 1 with a RegData or message 2 with a StatisticsData to handler, and
 * message 3 to close. Because the looper runs messages one at a time, each request waits behind
 * the connect. ClientHandler tracks whether the channel is active, wakes waiters on connectLock,
 * and passes registration replies to resultListener.
 */
package com.valririo.network.client;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.valririo.chess.AppSettings;
import com.valririo.network.common.RegData;
import com.valririo.network.common.StatisticsData;
import com.valririo.util.Logs;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public final class NetworkClient {
	
	public static NetworkClient instance;
	
	/* package */EventLoopGroup workerGroup;
	/* package */ChannelFuture connectFuture;
	
	/* package */Object connectLock = new Object();
	private static final String TAG = "NetworkClient";

	/* package */ClientHandler channelHandler;
	private HandlerThread workerThread = new HandlerThread("networkClient");

	public Handler handler;

	/**
	 * Created on first call; creating it starts the worker thread and queues the connect.
	 */
	public static NetworkClient getInstance() {
		if (instance == null) {
			instance = new NetworkClient();
		}
		return instance;
	}
	
	private NetworkClient() {
		// The thread must be running before getLooper can return its looper, and channelHandler
		// must exist before message 0 builds the pipeline.
		workerThread.start();
		handler = new MessageHandler(workerThread.getLooper());
		channelHandler = new ClientHandler();
		handler.sendEmptyMessage(0);
	}
	
	final class ClientHandler extends ChannelInboundHandlerAdapter {
		
		private boolean active;
		private ChannelHandlerContext channelContext;

		public ClientHandler() {

		}
		
		/**
		 * active and channelContext are written under this object's monitor by the Netty
		 * callbacks.
		 */
		public final synchronized boolean isActive() {
			return active;
		}
		
		/**
		 * Returns null without writing when the channel is not active; callers read null as not
		 * sent.
		 */
		public final ChannelFuture send(Object data) {
			if (!isActive()) {
				return null;
			} else {
				Logs.d(TAG, "write buffer to server");
				return channelContext.writeAndFlush(data);
			}
		}
		
		@Override
		public void channelActive(ChannelHandlerContext ctx) {
			Logs.d(TAG, "client channelActive..");
			// active is set before the notify, so a waiter woken in MessageHandler sees it true
			// and leaves its loop.
			synchronized (this) {
				active = true;
				channelContext = ctx;
			}
			synchronized (connectLock) {
				connectLock.notifyAll();
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			synchronized (this) {
				active = false;
			}
		}

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			Logs.d(TAG, "client channelRead..");

			ByteBuf dataBuf = (ByteBuf) msg;

			// Peeks the leading int as the message type, then rewinds so RegData.deassemble reads
			// the message from its start.
			int type = dataBuf.readInt();
			dataBuf.resetReaderIndex();

			switch (type) {
			case 1968:

				RegData reg = RegData.deassemble(dataBuf);
				// Only a reply with subCmd 2 and a non-null obj is a result; its Byte is widened
				// to int for the listener.
				if (reg != null && reg.subCmd == 2) {
					if (reg.obj == null) {
						break;
					}

					// The listener is cleared afterwards, so each listener gets at most one answer.
					int result = (Byte) reg.obj;
					Logs.d(TAG, "client channelRead.. result:" + result);

					if (resultListener != null) {
						resultListener.onResult(result);
						resultListener = null;
					}
				}

				break;

			default:
				break;
			}
			// The break inside the if leaves only the switch, so the buffer is released on every
			// path.
			dataBuf.release();
		}
		
		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			Logs.e(TAG, "client exceptionCaught.." + cause.getMessage());
			ctx.close();
		}
	}

	private final class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0: // on created
				workerGroup = new NioEventLoopGroup();
				
				try {
					Bootstrap b = new Bootstrap();
					b.group(workerGroup).channel(NioSocketChannel.class)
							.option(ChannelOption.TCP_NODELAY, true)
							.option(ChannelOption.SO_KEEPALIVE, true)
							.handler(new ChannelInitializer<Channel>() {

								@Override
								protected void initChannel(Channel ch) {
									Logs.d(TAG, "client initChannel..");

									ch.pipeline().addLast(channelHandler);
								}
							});

					// sync blocks the worker thread until the connect completes; if it throws,
					// connectFuture stays null and the group is shut down, which makes the waits
					// in messages 1 and 2 end at once.
					connectFuture = b.connect(AppSettings.serverHost("203.0.113.10"), 18092).sync();
					
				} catch (Exception ex) {
					ex.printStackTrace();
					workerGroup.shutdownGracefully();
				}
				break;
				
			case 1: // request regist
                // block until connected, while the connection made by message 0 is still coming up
                if (!channelHandler.isActive()) {
                    synchronized (connectLock) {
                    	try {
							// Waits while this handler is inactive but the connected channel is
							// active, until channelActive notifies. Example: when the connect
							// failed, connectFuture is null, the loop is skipped, send returns
							// null and the listener gets 2.
							while (!channelHandler.isActive() && connectFuture != null && connectFuture.channel().isActive()) {
								connectLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							if (resultListener != null) {
								resultListener.onResult(-1);
								resultListener = null;
							}
							return;
						}
            		}
                }
                
				RegData regData = (RegData) msg.obj;
				// Not connected: the data is not sent, and the listener hears 2 (no connection).
				if (channelHandler.send(regData.assemble()) == null && resultListener != null) {
					resultListener.onResult(2);
					resultListener = null;
				}
				
				break;
				
			case 2: // upload statistics
				
				// Same wait as in case 1, except an interrupt or no connection drops the upload silently.
				if (!channelHandler.isActive()) {
                    synchronized (connectLock) {
                    	try {
							while (!channelHandler.isActive() && connectFuture != null && connectFuture.channel().isActive()) {
								connectLock.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
            		}
                }
                
				StatisticsData statData = (StatisticsData) msg.obj;
				// The write future is ignored, so a failed or skipped upload is not reported.
				channelHandler.send(statData.assemble());

				break;
				
			case 3: // on destroy
				try {
					// Closes the channel and waits for it before shutting down the event loop group.
					connectFuture.channel().close().sync();
					workerGroup.shutdownGracefully();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * Receives one registration result and is then cleared. It also gets -1 if the wait is
	 * interrupted, and 2 if there is no connection to send the request on.
	 */
	public ResultListener resultListener;

	public interface ResultListener {

		public void onResult(int result);
	}
}
