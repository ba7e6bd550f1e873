/*
 * Stands in for a cloud printer during activation, a device that cannot be had here: the set-up port
 * its Wi-Fi module serves on the printer's own access point (TCP, here on 127.0.0.1) and its
 * Bluetooth serial port (SPP, here any pair of streams, e.g. those of Robolectric's BluetoothSocket).
 * It answers the activation exchange of the app's wifiprint.Message:
 *   act (0xA0)                                    -> 0xA1 with the printer's MAC and name
 *   config (0xA2: shop Wi-Fi SSID, its password,
 *           cloud server IP, name and port)       -> 0xA3
 *   connect request (0xA4, after a config)        -> 0xA5, the printer is activated
 * A frame is int 0x09780001, int length of the rest, int command, then strings as int byte count +
 * GBK bytes (ints big-endian). Over Bluetooth each frame from the phone comes wrapped in
 * 1B 23 23 42 54 43 59 ("\x1B##BTCY") + the frame length as 4 little-endian bytes; the printer answers
 * with bare frames. Anything else (another version or wrapper, a bad string, an unknown command, a
 * connect request before a config) ends the link without an answer, as the printer drops it.
 *
 * Use: PrinterDevice printer = new PrinterDevice(mac, name); printer.start() listens on 127.0.0.1 and
 * port() is the port for the printer's QR code; serve(in, out) answers over a Bluetooth link;
 * config() and activated() tell what the printer was given, links() how often it was reached; stop() ends both.
 */
package com.PelbeVan.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrinterDevice {
	static final int VERSION = 0x09780001;
	static final int ACT = 0xA0;
	static final int CONFIG = 0xA2;
	static final int CONNECT = 0xA4;
	private static final byte[] BT_HEAD = {0x1B, 0x23, 0x23, 0x42, 0x54, 0x43, 0x59};
	private static final Charset GBK = Charset.forName("GBK");

	private final String mac;
	private final String name;
	private volatile List<String> config;
	private volatile boolean activated;
	private volatile boolean running = true;
	private ServerSocket server;
	private final List<Socket> links = new java.util.concurrent.CopyOnWriteArrayList<>();

	public PrinterDevice(String mac, String name) {
		this.mac = mac;
		this.name = name;
	}

	/** Listens on 127.0.0.1 (a free port) and answers each connection on a thread of its own. */
	public PrinterDevice start() throws IOException {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (running) {
				try {
					Socket socket = server.accept();
					links.add(socket);
					Thread link = new Thread(() -> tcp(socket), "printer-tcp");
					link.setDaemon(true);
					link.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "printer-accept");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The five strings of the last config the printer accepted, or null. */
	public List<String> config() {
		return config;
	}

	public boolean activated() {
		return activated;
	}

	/** The connections the phone has opened to the set-up port. */
	public int links() {
		return links.size();
	}

	public void stop() {
		running = false;
		try {
			if (server != null) {
				server.close();
			}
			for (Socket link : links) {
				link.close();
			}
		} catch (IOException ignored) {
		}
	}

	private void tcp(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (running) {
				int version = in.readInt();
				byte[] rest = new byte[in.readInt()];
				in.readFully(rest);
				byte[] answer = version == VERSION ? answer(rest) : null;
				if (answer == null) {
					return;
				}
				out.write(answer);
				out.flush();
			}
		} catch (IOException ignored) {
			// the phone closed the link
		}
	}

	/**
	 * Answers the Bluetooth link on a thread of its own: in is what the phone sends, out what it reads.
	 * The input is polled (a serial port has no end of stream).
	 */
	public void serve(InputStream in, OutputStream out) {
		Thread thread = new Thread(() -> {
			try {
				while (running) {
					byte[] head = take(in, BT_HEAD.length + 4);
					if (head == null || !Arrays.equals(Arrays.copyOf(head, BT_HEAD.length), BT_HEAD)) {
						return;
					}
					int length = ByteBuffer.wrap(head, BT_HEAD.length, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
					byte[] frame = take(in, length);
					if (frame == null || length < 8) {
						return;
					}
					ByteBuffer buf = ByteBuffer.wrap(frame);
					int version = buf.getInt();
					int rest = buf.getInt();
					if (version != VERSION || rest != length - 8) {
						return;
					}
					byte[] answer = answer(Arrays.copyOfRange(frame, 8, length));
					if (answer == null) {
						return;
					}
					out.write(answer);
					out.flush();
				}
			} catch (IOException | InterruptedException ignored) {
				// link closed
			}
		}, "printer-bt");
		thread.setDaemon(true);
		thread.start();
	}

	/** Waits for count bytes; null once stopped. */
	private byte[] take(InputStream in, int count) throws IOException, InterruptedException {
		byte[] data = new byte[count];
		int read = 0;
		while (read < count) {
			if (!running) {
				return null;
			}
			if (in.available() > 0) {
				int n = in.read(data, read, Math.min(count - read, in.available()));
				if (n < 0) {
					return null;
				}
				read += n;
			} else {
				Thread.sleep(10);
			}
		}
		return data;
	}

	/** The answer frame to command + data, or null when the printer drops the link. */
	private byte[] answer(byte[] rest) {
		ByteBuffer buf = ByteBuffer.wrap(rest);
		if (buf.remaining() < 4) {
			return null;
		}
		int command = buf.getInt();
		List<String> values = new ArrayList<>();
		while (buf.hasRemaining()) {
			if (buf.remaining() < 4) {
				return null;
			}
			int length = buf.getInt();
			if (length < 0 || length > buf.remaining()) {
				return null;
			}
			byte[] bytes = new byte[length];
			buf.get(bytes);
			values.add(new String(bytes, GBK));
		}
		switch (command) {
			case ACT:
				return frame(ACT + 1, mac, name);
			case CONFIG:
				if (values.size() != 5) {
					return null;
				}
				config = values;
				return frame(CONFIG + 1);
			case CONNECT:
				if (config == null) {
					return null;
				}
				activated = true;
				return frame(CONNECT + 1);
			default:
				return null;
		}
	}

	private static byte[] frame(int command, String... values) {
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(data);
			out.writeInt(command);
			for (String value : values) {
				byte[] bytes = value.getBytes(GBK);
				out.writeInt(bytes.length);
				out.write(bytes);
			}
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			DataOutputStream head = new DataOutputStream(frame);
			head.writeInt(VERSION);
			head.writeInt(data.size());
			data.writeTo(frame);
			return frame.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
