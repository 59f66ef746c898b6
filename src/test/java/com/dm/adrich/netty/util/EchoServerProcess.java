/*
 * Runs stubs/EchoServer.java as a separate java process on a given or free loopback port, waits
 * until that port accepts a connection, and can stop it; conf writes config lines to a temp file
 * for createPool.
 */
package com.dm.adrich.netty.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.rules.TemporaryFolder;

/**
 * 测试用：以子进程启动 stubs/EchoServer.java，监听127.0.0.1上的空闲端口
 */
class EchoServerProcess {

	final int		port;
	private Process	process;

	EchoServerProcess() throws Exception {
		this(freePort());
	}

	EchoServerProcess(int port) throws Exception {
		this.port = port;
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/EchoServer.java", String.valueOf(port)).start();
		// Retries every 100 ms and gives up after about 30 seconds by rethrowing the last connect
		// failure.
		for (int i = 0;; i++) {
			try {
				new Socket(InetAddress.getLoopbackAddress(), port).close();
				return;
			} catch (IOException e) {
				if (i > 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	static int freePort() throws IOException {
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		probe.close();
		// The probed port is only free until some other socket takes it.
		return probe.getLocalPort();
	}

	void stop() {
		process.destroy();
	}

	/**
	 * 在临时目录写一个配置文件，返回其路径
	 */
	static String conf(TemporaryFolder folder, String... lines) throws IOException {
		File file = folder.newFile();
		FileWriter writer = new FileWriter(file);
		for (String line : lines) {
			writer.write(line + "\n");
		}
		writer.close();
		return file.getPath();
	}
}
