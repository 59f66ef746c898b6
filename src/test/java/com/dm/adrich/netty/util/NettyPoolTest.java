/*
 * Integration tests of the pool and NettySender against two echo server processes started once for
 * the class, which reply 'echo: ' plus the request. Each test creates its own named pool through
 * the shared NettyPoolUtil singleton from a config file in a class-wide temp folder, covering host
 * spread, forced connects, waiting senders, idle eviction, a silent server, a late server and bad
 * config.
 */
package com.dm.adrich.netty.util;

import static com.dm.adrich.netty.util.EchoServerProcess.conf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dm.adrich.netty.client.NettySender;
import com.dm.adrich.netty.pool.DMNettyChannelPool;

import io.netty.channel.Channel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NettyPoolTest {

	@ClassRule
	public static TemporaryFolder			folder	= new TemporaryFolder();
	private static EchoServerProcess		server1;
	private static EchoServerProcess		server2;

	@BeforeClass
	public static void startServers() throws Exception {
		server1 = new EchoServerProcess();
		server2 = new EchoServerProcess();
	}

	@AfterClass
	public static void stopServers() {
		server1.stop();
		server2.stop();
	}

	private static String host(int port, int maxActive) {
		return "hostInfo = 127.0.0.1:" + port + ":" + maxActive;
	}

	@Test(timeout = 20000)
	public void poolOverTwoHostsAnswersEachRequest() throws Exception {
		String conf = conf(folder, "maxActive = 2", "maxELThead = 2", "isWaiting = true", host(server1.port, 1), host(server2.port, 1));
		assertTrue(NettyPoolUtil.getInstance().createPool("twoHosts", conf));
		// A second createPool with a name already in use must return false.
		assertFalse(NettyPoolUtil.getInstance().createPool("twoHosts", conf));

		DMNettyChannelPool pool = NettyPoolUtil.getInstance().getPool("twoHosts");
		Channel first = pool.getChannel(true);
		Channel second = pool.getChannel(true);
		// Two borrowed channels with one allowed per host must reach both servers, in either
		// order.
		assertEquals(new HashSet<Integer>(Arrays.asList(server1.port, server2.port)), new HashSet<Integer>(Arrays.asList(
				((InetSocketAddress) first.remoteAddress()).getPort(), ((InetSocketAddress) second.remoteAddress()).getPort())));
		pool.returnChannel(first);
		pool.returnChannel(second);

		NettySender sender = NettySenderUtil.getNettySender("twoHosts");
		for (String text : new String[] { "one", "two", "三" }) {
			// '三' checks that non-ASCII text round-trips through the UTF-8 codecs.
			assertEquals("echo: " + text, sender.sendRequest(text));
		}
	}

	@Test(timeout = 20000)
	public void withoutPooledChannelForceConnectSendsOverNewChannelElse404() throws Exception {
		// A host count of 0 leaves no pooled channel, so the reply depends only on forceConnet.
		NettyPoolUtil.getInstance().createPool("forced", conf(folder, "maxELThead = 1", "forceConnet = true", host(server1.port, 0)));
		assertEquals("echo: forced", NettySenderUtil.getNettySender("forced").sendRequest("forced"));

		NettyPoolUtil.getInstance().createPool("notForced", conf(folder, "maxELThead = 1", "forceConnet = false", host(server1.port, 0)));
		// Without a channel and without forcing, sendRequest answers '404' instead of throwing.
		assertEquals("404", NettySenderUtil.getNettySender("notForced").sendRequest("not forced"));
	}

	@Test(timeout = 20000)
	public void waitingSendersShareOneChannel() throws Exception {
		// One channel for two threads: with isWaiting, each sender waits for the channel instead
		// of failing, and every reply must match its own request.
		NettyPoolUtil.getInstance().createPool("waiting", conf(folder, "maxActive = 1", "maxELThead = 1", "isWaiting = true", host(server1.port, 1)));
		ExecutorService executor = Executors.newFixedThreadPool(2);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (final String name : new String[] { "a", "b" }) {
			results.add(executor.submit(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					NettySender sender = NettySenderUtil.getNettySender("waiting");
					for (int i = 0; i < 20; i++) {
						assertEquals("echo: " + name + i, sender.sendRequest(name + i));
					}
					return true;
				}
			}));
		}
		for (Future<Boolean> result : results) {
			assertTrue(result.get());
		}
		executor.shutdown();
	}

	@Test(timeout = 20000)
	public void idleChannelIsClosedAndReplaced() throws Exception {
		// maxIdle of 300 ms feeds the idle timer; after a one-second sleep the returned channel
		// must be closed, and a new request must still get through.
		NettyPoolUtil.getInstance().createPool("idle", conf(folder, "maxActive = 1", "maxELThead = 1", "maxIdle = 300", "isWaiting = true", host(server1.port, 1)));
		DMNettyChannelPool pool = NettyPoolUtil.getInstance().getPool("idle");
		Channel first = pool.getChannel(true);
		pool.returnChannel(first);
		Thread.sleep(1000);
		assertFalse(first.isOpen());
		assertEquals("echo: after idle", NettySenderUtil.getNettySender("idle").sendRequest("after idle"));
	}

	@Test(timeout = 20000)
	public void channelClosedBeforeReplyAnswers404() throws Exception {
		final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Daemon thread, so a blocked accept cannot keep the JVM alive; closing the socket at the
		// end ends its loop through the caught exception.
		Thread acceptor = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket socket = silent.accept();
						// Reads one byte and closes without answering, so the connection ends
						// before any reply.
						socket.getInputStream().read();
						socket.close();
					}
				} catch (Exception e) {
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		NettyPoolUtil.getInstance().createPool("silent", conf(folder, "maxActive = 1", "maxELThead = 1", "isWaiting = true", host(silent.getLocalPort(), 1)));
		// A connection closed before any reply makes sendRequest answer '404'.
		assertEquals("404", NettySenderUtil.getNettySender("silent").sendRequest("no reply"));
		silent.close();
	}

	@Test(timeout = 20000)
	public void serverUpAfterPoolStartIsConnected() throws Exception {
		int port = EchoServerProcess.freePort();
		// The port is free at creation, so the pool starts with nothing to connect to; the server
		// appears 500 ms later and the request must still succeed.
		NettyPoolUtil.getInstance().createPool("late", conf(folder, "maxActive = 1", "maxELThead = 1", "isWaiting = true", host(port, 1)));
		Thread.sleep(500);
		EchoServerProcess late = new EchoServerProcess(port);
		try {
			assertEquals("echo: late", NettySenderUtil.getNettySender("late").sendRequest("late"));
		} finally {
			late.stop();
		}
	}

	@Test(timeout = 20000)
	public void configFaultsFailCreatePool() throws Exception {
		// A config without maxActive, and a missing file, both make createPool return false rather
		// than throw.
		assertFalse(NettyPoolUtil.getInstance().createPool("noMaxActive", conf(folder, "maxELThead = 1", "hostInfo = 127.0.0.1:" + server1.port)));
		assertFalse(NettyPoolUtil.getInstance().createPool("noConf", folder.getRoot() + "/absent.conf"));
	}
}
