/**
 * 替身：代替连接池所连接的真实文本服务器（不属于本项目），仅监听127.0.0.1。
 * 每读到一段消息，回复 "echo: " + 消息。
 * 启动：java stubs/EchoServer.java 9000
 */

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class EchoServer {

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("EchoServer listening on " + server.getLocalSocketAddress());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				String message = new String(buf, 0, n, StandardCharsets.UTF_8);
				out.write(("echo: " + message).getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (Exception e) {
			// 连接断开，结束该连接的线程
		}
	}
}
