/*
 * Stand-in for the camera SDK (com.tutk.IOTC), written for this project from its callers. The
 * real SDK reaches IP cameras by UID through native libraries; this plain stand-in plays the
 * cameras itself, so the app's code runs with no device:
 * - the cameras on the network are read from the system property bywioi.tutk.cameras
 *   ("UID:password[:motion],..."; a camera marked motion sees motion each time a channel starts
 *   while motion detection is on), and the Wi-Fi networks they see from bywioi.tutk.wifi
 *   ("ssid[:password],..."; a camera starts on the first one);
 * - connect reports the session (connecting, then connected or unknown device), start reports the
 *   channel (connecting, then connected or wrong password) through the listeners;
 * - sendIOCtrl answers the IO controls from each camera's own state (Wi-Fi list, get and set,
 *   motion detection, recording mode, password, device info, time zone, event list), which stays
 *   with the UID for the life of the process;
 * - startShow sends plain frames (a solid picture that changes colour) until stopShow;
 * - SearchLAN returns the cameras of the setting.
 * All answers come on a worker thread of the camera, as the SDK's do.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Camera {
	public static final int DEFAULT_AV_CHANNEL = 0;

	public static final int CONNECTION_STATE_NONE = 0;
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;
	public static final int CONNECTION_STATE_UNSUPPORTED = 7;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

	public static final String CAMERAS_SETTING = "bywioi.tutk.cameras";
	public static final String WIFI_SETTING = "bywioi.tutk.wifi";

	/** The account every stand-in camera accepts. */
	private static final String ACCOUNT = "admin";

	private static final ThreadFactory DAEMON = new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "IOTC-standin");
			t.setDaemon(true);
			return t;
		}
	};
	private static final ScheduledExecutorService frames = Executors
			.newSingleThreadScheduledExecutor(DAEMON);

	/** One camera on the network and what has been set on it. */
	static class Device {
		final String uid;
		String password;
		final boolean motion;
		int sensitivity = 50;
		int recordType = 0;
		String wifi = "";
		final List<Long> events = new ArrayList<Long>();

		Device(String uid, String password, boolean motion) {
			this.uid = uid;
			this.password = password;
			this.motion = motion;
		}
	}

	private static final Map<String, Device> devices = new HashMap<String, Device>();
	private static final List<String[]> networks = new ArrayList<String[]>();
	private static String loadedCameras, loadedWifi;

	/** Reads the settings again whenever they have changed. */
	private static synchronized void load() {
		String cams = System.getProperty(CAMERAS_SETTING, "");
		String wifi = System.getProperty(WIFI_SETTING, "");
		if (cams.equals(loadedCameras) && wifi.equals(loadedWifi)) {
			return;
		}
		loadedCameras = cams;
		loadedWifi = wifi;
		networks.clear();
		for (String w : wifi.split(",")) {
			if (w.trim().length() > 0) {
				String[] p = w.trim().split(":", 2);
				networks.add(new String[] { p[0], p.length > 1 ? p[1] : "" });
			}
		}
		devices.clear();
		for (String c : cams.split(",")) {
			String[] p = c.trim().split(":");
			if (p[0].length() > 0) {
				Device d = new Device(p[0], p.length > 1 ? p[1] : "",
						p.length > 2 && p[2].equals("motion"));
				d.wifi = networks.isEmpty() ? "" : networks.get(0)[0];
				devices.put(p[0].toUpperCase(), d);
			}
		}
	}

	static synchronized Device device(String uid) {
		load();
		return uid == null ? null : devices.get(uid.trim().toUpperCase());
	}

	/**
	 * Does nothing and returns 0, where the SDK's init starts its native IOTC and AV modules.
	 */
	public static int init() {
		return 0;
	}

	public static int uninit() {
		return 0;
	}

	/** Finds the cameras on the LAN: those of the setting. */
	public static st_LanSearchInfo[] SearchLAN() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		synchronized (Camera.class) {
			load();
			for (Device d : devices.values()) {
				st_LanSearchInfo info = new st_LanSearchInfo();
				AVIOCTRLDEFs.putBytes(info.UID, 0, d.uid.getBytes(), 20);
				AVIOCTRLDEFs.putBytes(info.IP, 0, "127.0.0.1".getBytes(), 15);
				// Every camera gets the same loopback address and port, where the SDK's LAN search
				// reports each device's own address.
				info.port = 32108;
				found.add(info);
			}
		}
		return found.toArray(new st_LanSearchInfo[0]);
	}

	private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), DAEMON);

	{
		worker.allowCoreThreadTimeOut(true);
	}
	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private volatile Device device;
	/**
	 * One flag covers every AV channel, where the SDK keeps each channel apart: once any channel
	 * has started, IO controls and frames go through for every channel number.
	 */
	private volatile boolean session, channel;
	private ScheduledFuture<?> show;
	private int frameCount;

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		if (listeners.contains(listener)) {
			return false;
		}
		return listeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	public void connect(final String uid) {
		worker.execute(new Runnable() {
			public void run() {
				session = false;
				channel = false;
				sleep(100);
				for (IRegisterIOTCListener l : listeners)
					l.receiveSessionInfo(Camera.this, CONNECTION_STATE_CONNECTING);
				Device d = device(uid);
				if (d == null) {
					for (IRegisterIOTCListener l : listeners)
						l.receiveSessionInfo(Camera.this, CONNECTION_STATE_UNKNOWN_DEVICE);
					return;
				}
				device = d;
				session = true;
				for (IRegisterIOTCListener l : listeners)
					l.receiveSessionInfo(Camera.this, CONNECTION_STATE_CONNECTED);
			}
		});
	}

	public void start(final int avChannel, final String viewAccount, final String viewPasswd) {
		worker.execute(new Runnable() {
			public void run() {
				if (!session) {
					return;
				}
				Device d = device;
				for (IRegisterIOTCListener l : listeners)
					l.receiveChannelInfo(Camera.this, avChannel, CONNECTION_STATE_CONNECTING);
				boolean ok;
				synchronized (d) {
					ok = ACCOUNT.equals(viewAccount) && d.password.equals(viewPasswd);
				}
				if (!ok) {
					for (IRegisterIOTCListener l : listeners)
						l.receiveChannelInfo(Camera.this, avChannel, CONNECTION_STATE_WRONG_PASSWORD);
					return;
				}
				channel = true;
				for (IRegisterIOTCListener l : listeners)
					l.receiveChannelInfo(Camera.this, avChannel, CONNECTION_STATE_CONNECTED);
				byte[] report = null;
				synchronized (d) {
					if (d.motion && d.sensitivity > 0) {
						long now = System.currentTimeMillis();
						d.events.add(now);
						report = new byte[24];
						System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(now), 0, report, 0, 8);
						AVIOCTRLDEFs.putInt(report, 12, avChannel);
						AVIOCTRLDEFs.putInt(report, 16, AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT);
					}
				}
				if (report != null) {
					for (IRegisterIOTCListener l : listeners)
						l.receiveIOCtrlData(Camera.this, avChannel,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT, report);
				}
			}
		});
	}

	public void disconnect() {
		worker.execute(new Runnable() {
			public void run() {
				session = false;
				channel = false;
				stopFrames();
			}
		});
	}

	/** 2 (LAN) while a session is up, else -1. */
	public int getSessionMode() {
		return session ? 2 : -1;
	}

	/**
	 * The SDK hands the request to the device and reports what the device sends back. This stub
	 * builds the reply itself, typed as type + 1. It sends no reply for a type that answer() does
	 * not know, and it drops the request while no channel is up.
	 */
	public void sendIOCtrl(final int avChannel, final int type, byte[] data) {
		final byte[] req = data == null ? new byte[0] : data.clone();
		worker.execute(new Runnable() {
			public void run() {
				if (!channel) {
					return;
				}
				byte[] resp;
				synchronized (device) {
					resp = answer(device, type, req);
				}
				if (resp != null) {
					for (IRegisterIOTCListener l : listeners)
						l.receiveIOCtrlData(Camera.this, avChannel, type + 1, resp);
				}
			}
		});
	}

	/**
	 * avNoClearBuf has no effect in this stub, where the SDK uses it to decide whether buffered
	 * video is cleared before showing.
	 */
	public void startShow(final int avChannel, boolean avNoClearBuf) {
		worker.execute(new Runnable() {
			public void run() {
				if (!channel || show != null) {
					return;
				}
				show = frames.scheduleAtFixedRate(new Runnable() {
					public void run() {
						int n = ++frameCount;
						Bitmap bmp = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
						bmp.eraseColor(Color.rgb(40 + n * 7 % 200, 90, 160));
						for (IRegisterIOTCListener l : listeners) {
							l.receiveFrameData(Camera.this, avChannel, bmp);
							l.receiveFrameInfo(Camera.this, avChannel, 256, 5, 1, n, 0);
						}
					}
				}, 0, 200, TimeUnit.MILLISECONDS);
			}
		});
	}

	/**
	 * avChannel is ignored: this stops the camera's single frame timer whatever channel it was
	 * started for, where the SDK stops only the named channel.
	 */
	public void stopShow(int avChannel) {
		worker.execute(new Runnable() {
			public void run() {
				stopFrames();
			}
		});
	}

	private void stopFrames() {
		if (show != null) {
			show.cancel(false);
			show = null;
		}
	}

	/** The camera's answer to one IO control, or null when it has none. */
	private static byte[] answer(Device d, int type, byte[] req) {
		byte[] b;
		switch (type) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ:
			b = new byte[8];
			AVIOCTRLDEFs.putInt(b, 0, 1);
			return b;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ:
			b = new byte[56];
			AVIOCTRLDEFs.putBytes(b, 0, "IPCAM-SI".getBytes(), 15);
			AVIOCTRLDEFs.putBytes(b, 16, "Stand-in".getBytes(), 15);
			AVIOCTRLDEFs.putInt(b, 32, 0x01020003);
			AVIOCTRLDEFs.putInt(b, 36, 1);
			AVIOCTRLDEFs.putInt(b, 40, 7680);
			AVIOCTRLDEFs.putInt(b, 44, 5120);
			return b;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ:
			b = new byte[16];
			AVIOCTRLDEFs.putInt(b, 4, 0x8A);
			return b;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ:
			TimeZone tz = TimeZone.getDefault();
			return AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(1,
					tz.getRawOffset() / 60000, tz.getID());
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ:
			d.sensitivity = Packet.byteArrayToInt_Little(req, 4);
			return new byte[8];
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ:
			b = new byte[8];
			AVIOCTRLDEFs.putInt(b, 4, d.sensitivity);
			return b;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ:
			d.recordType = Packet.byteArrayToInt_Little(req, 4);
			return new byte[8];
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ:
			b = new byte[12];
			AVIOCTRLDEFs.putInt(b, 4, d.recordType);
			return b;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
			synchronized (Camera.class) {
				b = new byte[4 + 36 * networks.size()];
				AVIOCTRLDEFs.putInt(b, 0, networks.size());
				for (int i = 0; i < networks.size(); i++) {
					String[] n = networks.get(i);
					int pos = 4 + 36 * i;
					AVIOCTRLDEFs.putBytes(b, pos, n[0].getBytes(), 32);
					b[pos + 32] = AVIOCTRLDEFs.AVIOCTRL_WIFIAPMODE_MANAGED;
					b[pos + 33] = (byte) (n[1].length() == 0 ? AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_NONE
							: AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_WPA2_AES);
					b[pos + 34] = (byte) (90 - 10 * i);
					b[pos + 35] = (byte) (n[0].equals(d.wifi) ? 1 : 0);
				}
			}
			return b;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ:
			b = new byte[4];
			b[0] = 1;
			String ssid = AVIOCTRLDEFs.text(req, 0, 32);
			String pwd = AVIOCTRLDEFs.text(req, 32, 32);
			synchronized (Camera.class) {
				for (String[] n : networks) {
					if (n[0].equals(ssid) && (n[1].length() == 0 || n[1].equals(pwd))) {
						d.wifi = ssid;
						b[0] = 0;
					}
				}
			}
			return b;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ:
			b = new byte[68];
			AVIOCTRLDEFs.putBytes(b, 0, d.wifi.getBytes(), 32);
			b[64] = AVIOCTRLDEFs.AVIOCTRL_WIFIAPMODE_MANAGED;
			b[66] = 90;
			b[67] = (byte) (d.wifi.length() > 0 ? 1 : 0);
			return b;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ:
			b = new byte[4];
			if (d.password.equals(AVIOCTRLDEFs.text(req, 0, 32))) {
				d.password = AVIOCTRLDEFs.text(req, 32, 32);
			} else {
				b[0] = 1;
			}
			return b;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ:
			long from = new AVIOCTRLDEFs.STimeDay(slice(req, 4)).getTimeInMillis();
			long to = new AVIOCTRLDEFs.STimeDay(slice(req, 12)).getTimeInMillis();
			List<Long> hits = new ArrayList<Long>();
			for (Long t : d.events) {
				if (t / 1000 >= from / 1000 && t / 1000 <= to / 1000) {
					hits.add(t);
				}
			}
			b = new byte[12 + 12 * hits.size()];
			AVIOCTRLDEFs.putInt(b, 0, Packet.byteArrayToInt_Little(req, 0));
			AVIOCTRLDEFs.putInt(b, 4, hits.size());
			b[9] = 1;
			b[10] = (byte) hits.size();
			for (int i = 0; i < hits.size(); i++) {
				System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(hits.get(i)), 0, b, 12 + 12 * i, 8);
				b[12 + 12 * i + 8] = AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT;
			}
			return b;
		default:
			return null;
		}
	}

	private static byte[] slice(byte[] b, int off) {
		byte[] s = new byte[8];
		System.arraycopy(b, off, s, 0, 8);
		return s;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
