/*
 * Sets up each pooled connection's pipeline: an idle timer using the pool's max idle time, UTF-8
 * string codecs, then NettyChannelPoolHandler, which gets the decoded text and the idle events.
 */
package com.dm.adrich.netty.pool;

import com.dm.adrich.netty.handler.NettyChannelPoolHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

import java.util.concurrent.TimeUnit;

/**
 * 连接池channel初始化：空闲检测、字符串编解码、响应处理
 */
public class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {

	private DMNettyChannelPool	channelPool;

	public ClientChannelInitializer(DMNettyChannelPool channelPool) {
		this.channelPool = channelPool;
	}

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		//maxIdle毫秒内未进行读写操作，触发IdleStateEvent
		ch.pipeline().addLast(new IdleStateHandler(0, 0, channelPool.getnGlobalConfig().getMaxIdleTime(), TimeUnit.MILLISECONDS));
		// With no framing ahead of it, each received chunk becomes its own String, so one reply
		// may reach the handler in pieces.
		ch.pipeline().addLast(new StringDecoder(CharsetUtil.UTF_8));
		ch.pipeline().addLast(new StringEncoder(CharsetUtil.UTF_8));
		ch.pipeline().addLast(new NettyChannelPoolHandler(channelPool));
	}
}
