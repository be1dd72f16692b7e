/*
 * Replacement push socket (stand-in, not the product's server): the app's SocketClient writes
 * writeUTF frames "\n101:<userId>\n"; each registers that user on the connection. A user with an
 * open connection is online, and push() writes a conference id line to that user.
 */
package jstserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushServer {

	private final ServerSocket server;
	private final Map<String, Socket> users = new HashMap<String, Socket>();

	public PushServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "push-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread reader = new Thread(() -> readLoop(socket), "push-reader");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readLoop(Socket socket) {
		try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
			while (true) {
				String frame = in.readUTF().trim();
				if (frame.startsWith("101:")) {
					synchronized (users) {
						users.put(frame.substring(4), socket);
					}
				}
			}
		} catch (IOException e) {
			synchronized (users) {
				users.values().removeIf(s -> s == socket);
			}
		}
	}

	public List<String> online() {
		synchronized (users) {
			return new ArrayList<String>(users.keySet());
		}
	}

	/** Writes the conference id as a line to the user's connection, if the user is online. */
	public void push(String userId, String conferenceId) {
		synchronized (users) {
			Socket socket = users.get(userId);
			if (socket == null) {
				return;
			}
			try {
				OutputStream out = socket.getOutputStream();
				out.write((conferenceId + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				users.remove(userId);
			}
		}
	}

	public void close() throws IOException {
		server.close();
		synchronized (users) {
			for (Socket s : users.values()) {
				s.close();
			}
			users.clear();
		}
	}
}
