/*
 * Stores per-request state as attributes on a Netty Channel: the NettyResponseFuture that incoming
 * text should complete, a route address and a force-connect flag. setPendingContent, done and
 * cancel look up whatever future is attached at that moment and forward to it, so the future has
 * to be attached with attributeResponse before reply text arrives; calls made while none is
 * attached do nothing.
 */
package com.dm.adrich.netty.util;

import com.dm.adrich.netty.client.NettyResponseFuture;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;

/**
 * channel属性工具：当前请求的响应凭据、路由、是否强制连接
 */
public class NettyResponseFutureUtil {

	private static final AttributeKey<NettyResponseFuture>	RESPONSE		= AttributeKey.valueOf("response");
	private static final AttributeKey<InetSocketAddress>	ROUTE			= AttributeKey.valueOf("route");
	private static final AttributeKey<Boolean>				FORCE_CONNECT	= AttributeKey.valueOf("forceConnect");

	public static void attributeResponse(Channel channel, NettyResponseFuture responseFuture) {
		// Replaces any earlier future, so later text goes only to the newest request.
		channel.attr(RESPONSE).set(responseFuture);
	}

	public static void attributeRoute(Channel channel, InetSocketAddress route) {
		channel.attr(ROUTE).set(route);
	}

	public static InetSocketAddress getRoute(Channel channel) {
		return channel.attr(ROUTE).get();
	}

	public static void attributeForceConnect(Channel channel, boolean forceConnect) {
		channel.attr(FORCE_CONNECT).set(forceConnect);
	}

	public static boolean getForceConnect(Channel channel) {
		// An unset flag reads as null and counts as false.
		return Boolean.TRUE.equals(channel.attr(FORCE_CONNECT).get());
	}

	public static void setPendingContent(Channel channel, String content) {
		NettyResponseFuture responseFuture = channel.attr(RESPONSE).get();
		if (responseFuture != null) {
			responseFuture.setPendingContent(content);
		}
	}

	public static void done(Channel channel) {
		NettyResponseFuture responseFuture = channel.attr(RESPONSE).get();
		if (responseFuture != null) {
			responseFuture.done();
		}
	}

	public static void cancel(Channel channel, Throwable cause) {
		NettyResponseFuture responseFuture = channel.attr(RESPONSE).get();
		if (responseFuture != null) {
			responseFuture.cancel(cause);
		}
	}
}
