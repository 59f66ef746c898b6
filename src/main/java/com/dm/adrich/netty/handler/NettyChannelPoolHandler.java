/*
 * Inbound handler for pooled client channels. Each reply completes the response future attached to
 * its channel, and the channel then goes back to the pool for the next request. An exception or an
 * idle-state event closes the channel, and other user events pass on down the pipeline.
 */
package com.dm.adrich.netty.handler;

import com.dm.adrich.netty.pool.DMNettyChannelPool;
import com.dm.adrich.netty.util.NettyResponseFutureUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

import org.apache.log4j.Logger;

public class NettyChannelPoolHandler extends SimpleChannelInboundHandler<Object> {
	protected static final Logger			log	= Logger.getLogger(NettyChannelPoolHandler.class);

	private DMNettyChannelPool	channelPool;

	public NettyChannelPoolHandler(DMNettyChannelPool nettyChannelPool) {
		this.channelPool = nettyChannelPool;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {

		// The cast relies on the pipeline decoding replies to String. The content is stored before
		// done() so the waiting caller can read it.
		NettyResponseFutureUtil.setPendingContent(ctx.channel(), (String) msg);
		NettyResponseFutureUtil.done(ctx.channel());
		// Returning the channel after completion lets getChannel hand it out again. returnChannel
		// drops channels that were marked as forced.
		channelPool.returnChannel(ctx.channel());
		log.info("222222222222client接收到服务器返回的消息:" + msg);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		cause.printStackTrace();
		log.info("客户端通道 channel: " + ctx.channel());
		log.error(cause.getMessage(), cause);
		ctx.close();
	}
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
		//一段时间未进行读写操作的回调
		if(evt instanceof IdleStateEvent){
			log.info("remove idle channel: " + ctx.channel());
			// Closing the channel triggers the pool's close handling, which removes it and frees
			// its route permit.
			ctx.channel().close();
		}else{
			ctx.fireUserEventTriggered(evt);
		}
	}

	public void setChannelPool(DMNettyChannelPool channelPool) {
		this.channelPool = channelPool;
	}
}
