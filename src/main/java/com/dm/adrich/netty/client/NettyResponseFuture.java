/*
 * Collects one request's reply: text fragments go into a NettyResponseBuilder, the first of done
 * or cancel fixes the outcome and opens a one-shot latch, and get blocks until then before
 * building the result.
 */
package com.dm.adrich.netty.client;

import com.dm.adrich.netty.util.NettyResponseBuilder;

import java.nio.channels.ClosedChannelException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一次请求等待响应的凭据
 */
public class NettyResponseFuture {
	//响应组装
	private NettyResponseBuilder builder = new NettyResponseBuilder();
	//等待响应
	private CountDownLatch latch = new CountDownLatch(1);
	//是否已完成（成功或取消只算一次）
	private AtomicBoolean finished = new AtomicBoolean(false);

	public void setPendingContent(String content) {
		builder.addContent(content);
	}

	/**
	 * 响应已收到
	 */
	public void done() {
		if (finished.compareAndSet(false, true)) {
			builder.setSuccess(true);
			latch.countDown();
		}
	}

	/**
	 * 请求被取消，cause为空时视为通道已关闭
	 */
	public void cancel(Throwable cause) {
		// A done that came earlier makes this a no-op, so a close after the reply leaves the
		// success in place.
		if (finished.compareAndSet(false, true)) {
			builder.setCause(cause != null ? cause : new ClosedChannelException());
			latch.countDown();
		}
	}

	/**
	 * 等待响应，返回响应内容或异常
	 */
	public Object get() throws InterruptedException {
		latch.await();
		return builder.build();
	}
}
