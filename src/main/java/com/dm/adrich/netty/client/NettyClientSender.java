/*
 * Sends a string request through a named channel pool and blocks until its reply arrives. A pooled
 * channel is tried first, and the sender waits for one only when the config enables waiting. If no
 * channel is usable and forced connects are enabled, the pool opens a one-off connection instead.
 * The response future is attached to the channel so the inbound handler can complete it, and every
 * failure path returns the literal "404".
 */
package com.dm.adrich.netty.client;

import com.dm.adrich.netty.pool.DMNettyChannelPool;
import com.dm.adrich.netty.util.NettyPoolUtil;
import com.dm.adrich.netty.util.NettyResponseFutureUtil;

import io.netty.channel.Channel;

public class NettyClientSender implements NettySender {

	private DMNettyChannelPool pool = null;

	public NettyClientSender(String poolName) {
		pool = NettyPoolUtil.getInstance().getPool(poolName);
	}

	/**
	 * @param request
	 * @param responsefuture
	 * @param isWaiting
	 * @throws Exception
	 */
	private boolean sendRequestUsePooledChannel(String request, NettyResponseFuture responsefuture, boolean isWaiting) throws Exception {
		Channel channel = pool.getChannel(isWaiting);
		if (channel != null && channel.isActive()) {
			NettyResponseFutureUtil.attributeResponse(channel, responsefuture);
			// sync blocks until the write finishes, and a failed write is rethrown to the caller
			// instead of producing the "404" fallback.
			channel.writeAndFlush(request).sync();
			return true;
		}else{
			return false;
		}
	}

	private boolean sendRequestUseNewChannel(String request, NettyResponseFuture responsefuture) throws Exception {
		return pool.sendRequestUseNewChannel(request, responsefuture);
	}

	private NettyResponseFuture trySendRequest(String request) throws Exception {
		NettyResponseFuture responseFuture = new NettyResponseFuture();
		if (sendRequestUsePooledChannel(request, responseFuture,pool.getnGlobalConfig().isWaiting())) {
			return responseFuture;
		}
		// Forced connects are tried only after the pooled path has failed, and only when the
		// config enables them.
		if (pool.getnGlobalConfig().isForceConnet() && sendRequestUseNewChannel(request, responseFuture)) {
			return responseFuture;
		}

		return null;
	}

	@Override
	public String sendRequest(String request) throws Exception {

		NettyResponseFuture nrf = trySendRequest(request);
		if (nrf != null) {
			Object rStr = nrf.get();
			if (rStr instanceof String) {
				return rStr.toString();
			} else {
				// Any result that is not a String is treated as a Throwable.
				Throwable exception = (Throwable) rStr;
				exception.printStackTrace();
				return "404";
			}

		} else {
			return "404";
		}
	}

}
