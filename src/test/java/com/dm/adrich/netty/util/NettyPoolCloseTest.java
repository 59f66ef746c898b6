/*
 * Checks that closePool closes a channel resting in the pool: one channel to a local echo server
 * is borrowed and returned, the pool is closed, and the channel must no longer be open.
 */
package com.dm.adrich.netty.util;

import static com.dm.adrich.netty.util.EchoServerProcess.conf;
import static org.junit.Assert.assertFalse;

import com.dm.adrich.netty.pool.DMNettyChannelPool;

import io.netty.channel.Channel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * closePool清空并丢弃连接池容器，单独一个JVM运行（surefire reuseForks=false）
 */
public class NettyPoolCloseTest {

	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@Test(timeout = 20000)
	public void closePoolClosesPooledChannels() throws Exception {
		EchoServerProcess server = new EchoServerProcess();
		try {
			NettyPoolUtil.getInstance().createPool("closing", conf(folder, "maxActive = 1", "maxELThead = 1", "isWaiting = true", "hostInfo = 127.0.0.1:" + server.port + ":1"));
			DMNettyChannelPool pool = NettyPoolUtil.getInstance().getPool("closing");
			// Returning it first means closePool has to reach channels held by the pool, not only
			// borrowed ones.
			Channel channel = pool.getChannel(true);
			pool.returnChannel(channel);
			NettyPoolUtil.getInstance().closePool();
			assertFalse(channel.isOpen());
		} finally {
			server.stop();
		}
	}
}
