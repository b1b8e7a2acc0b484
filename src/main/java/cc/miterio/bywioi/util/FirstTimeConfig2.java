package cc.miterio.bywioi.util;

import cc.miterio.bywioi.constants.Constant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * EasyLink sender of the Wi-Fi configuration screens: hands the network name and password to a
 * new device that listens to the air. The settings are carried in the lengths of UDP datagrams
 * sent to the LAN broadcast address (Constant.BROADCAST_HOST): three start marks of length
 * START_LEN, then for each byte i of the payload a datagram of length INDEX_BASE + (i % 64)
 * followed by one of length BYTE_BASE + byte, then an end mark. The payload is
 * [ssid length][ssid][password length][password][extra length][extra][device model]; it is
 * sent round after round until stopTransmitting().
 */
public class FirstTimeConfig2 {

	public static final int PORT = 65123;
	public static final int START_LEN = 1400;
	public static final int END_LEN = 1401;
	public static final int INDEX_BASE = 600;
	public static final int BYTE_BASE = 300;
	private static final long GAP = 10;

	private final EasyLinkFirstTimeConfigListener listener;
	private final byte[] payload;
	private final String gatewayIp;
	private volatile boolean transmitting = false;
	private Thread sender;

	public FirstTimeConfig2(EasyLinkFirstTimeConfigListener listener, String pwd, byte[] extra, String gatewayIp,
			String ssid, String device) throws Exception {
		if (ssid == null) {
			throw new IllegalArgumentException("no ssid");
		}
		this.listener = listener;
		this.gatewayIp = gatewayIp;
		this.payload = buildPayload(ssid, pwd, extra, device);
	}

	static byte[] buildPayload(String ssid, String pwd, byte[] extra, String device) {
		Charset utf8 = Charset.forName("UTF-8");
		byte[] s = ssid.getBytes(utf8);
		byte[] p = pwd == null ? new byte[0] : pwd.getBytes(utf8);
		byte[] e = extra == null ? new byte[0] : extra;
		byte[] d = device == null ? new byte[0] : device.getBytes(utf8);
		byte[] out = new byte[3 + s.length + p.length + e.length + d.length];
		int i = 0;
		out[i++] = (byte) s.length;
		System.arraycopy(s, 0, out, i, s.length);
		i += s.length;
		out[i++] = (byte) p.length;
		System.arraycopy(p, 0, out, i, p.length);
		i += p.length;
		out[i++] = (byte) e.length;
		System.arraycopy(e, 0, out, i, e.length);
		i += e.length;
		System.arraycopy(d, 0, out, i, d.length);
		return out;
	}

	public byte[] getPayload() {
		return payload;
	}

	public String getGatewayIp() {
		return gatewayIp;
	}

	public boolean isTransmitting() {
		return transmitting;
	}

	/** Starts sending on a thread of its own */
	public synchronized void transmitSettings() {
		if (transmitting) {
			return;
		}
		transmitting = true;
		sender = new Thread("EasyLink") {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.setBroadcast(true);
					InetAddress to = InetAddress.getByName(Constant.BROADCAST_HOST);
					while (transmitting) {
						for (int k = 0; k < 3 && transmitting; k++) {
							send(socket, to, START_LEN);
						}
						for (int i = 0; i < payload.length && transmitting; i++) {
							send(socket, to, INDEX_BASE + (i % 64));
							send(socket, to, BYTE_BASE + (payload[i] & 0xff));
						}
						send(socket, to, END_LEN);
					}
				} catch (Exception e) {
					boolean current;
					synchronized (FirstTimeConfig2.this) {
						current = sender == this && transmitting;
						if (current) {
							transmitting = false;
						}
					}
					if (current && listener != null) {
						listener.onEasyLinkFirstTimeConfigEvent(
								EasyLinkFirstTimeConfigListener.FtcEasyLinkEvent.FTC_EASYLINK_ERROR, e);
					}
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
	}

	private void send(DatagramSocket socket, InetAddress to, int length) throws Exception {
		socket.send(new DatagramPacket(new byte[length], length, to, PORT));
		Thread.sleep(GAP);
	}

	public synchronized void stopTransmitting() {
		transmitting = false;
		if (sender != null) {
			sender.interrupt();
			sender = null;
		}
	}
}
