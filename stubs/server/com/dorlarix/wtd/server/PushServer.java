/*
 * Stand-in for the push-message service MsgService keeps a TCP connection to, which can't be had: a
 * small working replacement on 127.0.0.1 speaking MsgService's frames. A frame is a 4-digit length
 * (of the whole frame) and "|"-separated fields: MsgService registers with "LLLL|0|0000|<serial id>|CAIGOU"
 * and sends "0017|0|999|CAIGOU" as heartbeat; this server answers each with the same frame and sends
 * the messages given to push() as "LLLL|0|003|<text>", each ended by a newline (MsgService drops the
 * last byte it reads).
 */
package com.dorlarix.wtd.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {

	/** Every frame received, in order. */
	public final List<String> frames = new CopyOnWriteArrayList<String>();
	/** The serial ids that registered (guest_id when logged in, else the IMEI), in order. */
	public final List<String> registered = new CopyOnWriteArrayList<String>();

	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private ServerSocket server;

	public int start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket c = server.accept();
						clients.add(c);
						Thread reader = new Thread(new Runnable() {
							@Override
							public void run() {
								read(c);
							}
						});
						reader.setDaemon(true);
						reader.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return port();
	}

	public int port() {
		return server.getLocalPort();
	}

	private void read(Socket c) {
		try {
			DataInputStream in = new DataInputStream(c.getInputStream());
			byte[] head = new byte[4];
			while (true) {
				in.readFully(head);
				byte[] rest = new byte[Integer.parseInt(new String(head, StandardCharsets.US_ASCII)) - 4];
				in.readFully(rest);
				String frame = new String(head, StandardCharsets.US_ASCII) + new String(rest, StandardCharsets.UTF_8);
				frames.add(frame);
				write(c, frame);
				String[] f = frame.split("\\|");
				if ("0000".equals(f[2])) {
					registered.add(f[3]);
				}
			}
		} catch (IOException | RuntimeException e) {
			clients.remove(c);
			close(c);
		}
	}

	/** Sends a message to every connected client; MsgService shows it as a notification. */
	public void push(String text) {
		String p = "|0|003|" + text;
		for (Socket c : clients) {
			write(c, String.format("%04d", p.length() + 4) + p);
		}
	}

	private static void write(Socket c, String frame) {
		try {
			synchronized (c) {
				OutputStream out = c.getOutputStream();
				out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			close(c);
		}
	}

	private static void close(Socket c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		for (Socket c : clients) {
			close(c);
		}
	}
}
