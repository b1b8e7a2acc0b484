/*
 * Stand-in for the cloud gateway (msgw.ioby.cc, mapped to 127.0.0.2 by stubs/hosts) and the devices
 * behind it: Wi-Fi outlets (OLT), infrared boxes (IRT), YunDuo (RGB) and Bamboo (SBX) speakers.
 * One UDP socket on 127.0.0.2:10000 (the app binds 0.0.0.0:10000; the broadcast setting
 * bywioi.broadcast points the app's LAN broadcasts here). It answers the frames the app builds
 * ("hd", length, two command letters, uid, session id, data) from each device's state: what was
 * set is what is read back. Received frames are recorded so tests can check what a device got.
 * Written from the app's own builders and parsers (util/CmdUtil, core/*, mina/ReceiveThread).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GatewayStandIn {
	public static final String HOST = "127.0.0.2";
	public static final int PORT = 10000;
	/** Packets of an "rt" answer carry at most this many record bytes. */
	static final int PACKET_DATA = 1000;

	private static DatagramSocket socket;
	private static final Map<String, Device> DEVICES = Collections.synchronizedMap(new LinkedHashMap<String, Device>());
	private static final List<byte[]> RECEIVED = Collections.synchronizedList(new ArrayList<byte[]>());
	private static final ScheduledExecutorService TIMERS = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "gateway-standin-timers");
		t.setDaemon(true);
		return t;
	});
	/** Where the app was last heard from (its 10000 port); before that, the app's port on loopback. */
	private static volatile SocketAddress app = new InetSocketAddress("127.0.0.1", PORT);

	/** Starts the stand-in once in this JVM, with two devices of each model; later calls return at once. */
	public static synchronized void start() {
		if (socket != null) {
			return;
		}
		reset();
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT));
		} catch (Exception e) {
			throw new IllegalStateException("gateway stand-in cannot bind " + HOST + ":" + PORT, e);
		}
		Thread t = new Thread(GatewayStandIn::loop, "gateway-standin");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Gateway and device stand-in on udp://" + HOST + ":" + PORT + " devices=" + DEVICES.keySet());
		Thread.currentThread().join();
	}

	/** Puts the devices back to their first state and forgets the frames received. */
	public static void reset() {
		DEVICES.clear();
		RECEIVED.clear();
		String[][] seeds = { { "OLT001", "A" }, { "IRT001", "B" }, { "RGB001", "C" }, { "SBX001", "D" } };
		for (String[] s : seeds) {
			for (int i = 1; i <= 2; i++) {
				Device d = new Device(String.format("%s0000000000000000000000%d", s[1], i), s[0]);
				DEVICES.put(d.uid, d);
			}
		}
	}

	public static Device device(String uid) {
		return DEVICES.get(uid.toUpperCase());
	}

	/** The devices whose model starts with prefix (OLT, IRT, RGB, SBX). */
	public static List<Device> devices(String prefix) {
		List<Device> out = new ArrayList<Device>();
		synchronized (DEVICES) {
			for (Device d : DEVICES.values()) {
				if (d.model.startsWith(prefix)) {
					out.add(d);
				}
			}
		}
		return out;
	}

	/** Frames received with the command letters cmd (all when null), oldest first. */
	public static List<byte[]> received(String cmd) {
		List<byte[]> out = new ArrayList<byte[]>();
		synchronized (RECEIVED) {
			for (byte[] b : RECEIVED) {
				if (cmd == null || cmd.equals(command(b))) {
					out.add(b);
				}
			}
		}
		return out;
	}

	/** Waits up to ms for a frame cmd to the device uid; null when none came. */
	public static byte[] await(String cmd, String uid, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			for (byte[] b : received(cmd)) {
				if (uid == null || uid.equalsIgnoreCase(uidOf(b, cmd))) {
					return b;
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	// ---------------------------------------------------------------- device-side pushes

	/** The device reports its switch and night light ("dc"), as after a button press. */
	public static void pushSwitch(String uid, int status, int light) {
		Device d = device(uid);
		d.status = status;
		d.light = light;
		send(frame("dc", d.uid, 0, new byte[] { 0, (byte) status, (byte) light }), app);
	}

	/** The gateway reports the device off line (event 0) or back on line (1) ("dn"). */
	public static void pushNetStatus(String uid, boolean online) {
		Device d = device(uid);
		d.online = online;
		byte[] b = frame("dn", d.uid, 0, new byte[0]);
		b[18] = (byte) (online ? 1 : 0);
		send(b, app);
	}

	/** A YunDuo or Bamboo reports its whole JSON status ("jr" ResCloudStatus). */
	public static void pushStatus(String uid) {
		Device d = device(uid);
		send(json("jr", d, "ResCloudStatus", d.state), app);
	}

	/** A newly configured device announces itself ("ns": uid, model), as after the Wi-Fi setup. */
	public static void pushConfigured(String uid) {
		Device d = device(uid);
		byte[] b = frame("ns", d.uid, 0, new byte[2]);// the model stands where the session id would
		System.arraycopy(d.model.getBytes(StandardCharsets.US_ASCII), 0, b, 18, 6);
		send(b, app);
	}

	/** Any frame from the device uid (for example "df" play or list state). */
	public static void pushFrame(String cmd, String uid, byte[] data) {
		send(frame(cmd, device(uid).uid, 0, data), app);
	}

	// ---------------------------------------------------------------- receiving

	private static void loop() {
		byte[] buf = new byte[4096];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				byte[] b = new byte[p.getLength()];
				System.arraycopy(buf, 0, b, 0, b.length);
				if (b.length < 6 || b[0] != 'h' || b[1] != 'd') {
					continue;
				}
				RECEIVED.add(b);
				app = p.getSocketAddress();
				handle(b, p.getSocketAddress());
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	static void handle(byte[] b, SocketAddress from) {
		String cmd = command(b);
		if ("qa".equals(cmd)) {
			synchronized (DEVICES) {
				for (Device d : DEVICES.values()) {
					if (d.online) {
						send(query("qa", d), from);
					}
				}
			}
			return;
		}
		Device d = b.length >= 18 ? device(hex(b, 6, 12)) : null;
		if (d == null) {
			return;
		}
		if ("qg".equals(cmd)) {
			if (d.online) {
				send(query("qg", d), from);
			}
			return;
		}
		if (b.length < 22) {
			return;
		}
		int session = (int) le(b, 18, 4);
		if (!d.online) {
			// the gateway (a remote login, or a frame with a session) answers 8 for a device that
			// is off line; nothing answers on the LAN
			boolean gateway = "cl".equals(cmd) ? b.length > 22 && b[22] == 2 : session != 0;
			if (!gateway) {
				return;
			}
			byte[] r = frame(cmd, d.uid, session, new byte[] { 8, 2, 2 });
			send(r, from);
			return;
		}
		byte[] reply;
		synchronized (d) {
			reply = answer(cmd, b, d, session);
		}
		if (reply != null) {
			send(reply, from);
			if ("jn".equals(cmd) && new String(b, 22, b.length - 22, StandardCharsets.UTF_8).contains("\"ReqMusic")) {
				send(json("jr", d, "ResCloudStatus", d.state), from);// a YunDuo/Bamboo reports its new play state
			}
		}
		if ("lc".equals(cmd) && reply != null) {
			// the "lc" answer itself is not read: the device reports its new state with "dc"
			send(frame("dc", d.uid, session, new byte[] { 0, (byte) d.status, (byte) d.light }), from);
		}
	}

	private static byte[] answer(String cmd, byte[] b, Device d, int session) {
		byte[] data = new byte[b.length - 22];
		System.arraycopy(b, 22, data, 0, data.length);
		switch (cmd) {
		case "cl": {
			boolean remote = data.length > 0 && data[0] == 2;
			String pwd = remote ? ascii(data, 1, 12) : hex(data, 1, 12);
			boolean ok = remote ? pwd.equals(d.remotePwd) : pwd.equalsIgnoreCase(d.localPwd);
			if (ok && remote) {
				d.session = 0x1000 + (d.uid.hashCode() & 0xFFF);
			}
			return frame("cl", d.uid, ok && remote ? d.session : 0,
					new byte[] { (byte) (ok ? 0 : 1), (byte) d.status, (byte) d.light });
		}
		case "us":
			d.update(data);
			if (d.model.startsWith("OLT") || d.model.startsWith("IRT")) {
				// outlets and IR boxes accept (1), then announce the finished upgrade with "ua"
				TIMERS.schedule(() -> pushFrame("ua", d.uid, new byte[] { 0 }), 1, TimeUnit.SECONDS);
				return frame(cmd, d.uid, session, new byte[] { 1 });
			}
			return frame(cmd, d.uid, session, new byte[] { 0 });
		case "hb":
		case "cs":
		case "rs":
		case "ic":
		case "dm":
			if ("rs".equals(cmd)) {
				d.resetSettings();
			}
			return frame(cmd, d.uid, session, new byte[] { 0 });
		case "rt":
			readTable(d, b, data, session);
			return null;
		case "tm": {
			int table = (int) le(data, 0, 2);
			byte[] rec = new byte[data.length - 3];
			System.arraycopy(data, 3, rec, 0, rec.length);
			return frame("tm", d.uid, session, new byte[] { (byte) d.edit(table, data[2], rec) });
		}
		case "to": {// a transaction: all its edits or none
			Map<Integer, TreeMap<Integer, byte[]>> before = d.copyTables();
			Map<Integer, Integer> versionsBefore = new TreeMap<Integer, Integer>(d.versions);
			int count = data[0] & 0xFF, at = 1, status = 0;
			for (int i = 0; i < count && at + 5 <= data.length; i++) {
				int len = (int) le(data, at, 2);
				byte[] rec = new byte[len - 5];
				System.arraycopy(data, at + 5, rec, 0, rec.length);
				int s = d.edit((int) le(data, at + 2, 2), data[at + 4], rec);
				status = status == 0 ? s : status;
				at += len;
			}
			if (status != 0) {
				d.tables.clear();
				d.tables.putAll(before);
				d.versions.clear();
				d.versions.putAll(versionsBefore);
			}
			return frame("to", d.uid, session, new byte[] { (byte) status });
		}
		case "dc":
			d.status = data[0] & 0xFF;
			return frame("dc", d.uid, session, new byte[] { 0, (byte) d.status, (byte) d.light });
		case "lc":
			d.light = data[0] & 0xFF;
			return frame("lc", d.uid, session, new byte[] { 0, (byte) d.light });
		case "cd":
			return countdown(d, data, session);
		case "ls": {
			// a learnt code: length, code bytes (0x26 0x00, the box's last four uid bytes, how many
			// codes it has learnt), checksum of the length and the code bytes
			byte[] code = new byte[12];
			code[0] = (byte) code.length;
			code[1] = 0x26;
			System.arraycopy(unhex(d.uid, 12), 8, code, 3, 4);
			put(code, 7, ++d.learnt, 4);
			int sum = 0;
			for (int i = 0; i < code.length - 1; i++) {
				sum += code[i] & 0xFF;
			}
			code[code.length - 1] = (byte) sum;
			byte[] r = new byte[1 + code.length];
			System.arraycopy(code, 0, r, 1, code.length);
			return frame("ls", d.uid, session, r);
		}
		case "mp": {
			boolean ok = ascii(data, 0, 12).equals(d.remotePwd);
			if (ok) {
				d.remotePwd = ascii(data, 12, 12);
				d.touch(4);
			}
			return frame("mp", d.uid, session, new byte[] { (byte) (ok ? 0 : 1) });
		}
		case "ss": {// the base time of the energy count: year after 2000, month, day, hour
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(d.powerBase);
			return frame("ss", d.uid, session, new byte[] { 0, (byte) (c.get(Calendar.YEAR) - 2000),
					(byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY) });
		}
		case "ge":
			return power(d, data, session);
		case "md":
			d.setting(data);
			return frame("md", d.uid, session, new byte[] { 0 });
		case "df":
			return wifi(d, data, session);
		case "jn":
			return jn(d, new String(data, StandardCharsets.UTF_8), session);
		default:
			return frame(cmd, d.uid, session, new byte[] { 0 });
		}
	}

	/** "rt": table number, version, mode (0 whole table, 1 one packet), packet number. */
	private static void readTable(Device d, byte[] req, byte[] data, int session) {
		int table = (int) le(data, 0, 2);
		int mode = data.length > 4 ? data[4] : 0;
		int packetNo = data.length > 6 ? (int) le(data, 5, 2) : 0;
		List<byte[]> recs = d.records(table);
		List<ByteArrayOutputStream> packets = new ArrayList<ByteArrayOutputStream>();
		packets.add(new ByteArrayOutputStream());
		for (byte[] r : recs) {
			ByteArrayOutputStream last = packets.get(packets.size() - 1);
			if (last.size() > 0 && last.size() + r.length > PACKET_DATA) {
				packets.add(last = new ByteArrayOutputStream());
			}
			last.write(r, 0, r.length);
		}
		for (int i = 0; i < packets.size(); i++) {
			if (mode == 1 && packetNo != i + 1) {
				continue;
			}
			byte[] body = packets.get(i).toByteArray();
			byte[] out = new byte[6 + body.length];
			out[0] = 0;
			put(out, 1, table, 2);
			put(out, 3, i + 1, 2);
			out[5] = (byte) (i == packets.size() - 1 ? 0 : 1);
			System.arraycopy(body, 0, out, 6, body.length);
			send(frame("rt", d.uid, session, out), app);
		}
	}

	/** "cd": operation (0 set, 1 query, 2 cancel), command (1 off, 2 on), seconds, type. */
	private static byte[] countdown(Device d, byte[] data, int session) {
		int op = data[0] & 0xFF;
		if (op == 0 || op == 2) {
			if (d.countdownTask != null) {
				d.countdownTask.cancel(false);
				d.countdownTask = null;
			}
			int seconds = (int) le(data, 2, 2);
			d.cdCommand = op == 2 ? 255 : data[1] & 0xFF;
			d.cdSeconds = op == 2 || d.cdCommand == 255 ? 0 : seconds;
			d.cdType = data.length > 4 ? data[4] & 0xFF : 0;
			d.cdStart = System.currentTimeMillis();
			if (d.cdSeconds > 0) {
				final Device dev = d;
				d.countdownTask = TIMERS.schedule(() -> {
					synchronized (dev) {
						dev.status = dev.cdCommand == 2 ? 1 : 0;
						dev.cdCommand = 255;
						dev.cdSeconds = 0;
					}
					send(frame("dc", dev.uid, 0, new byte[] { 0, (byte) dev.status, (byte) dev.light }), app);
				}, d.cdSeconds, TimeUnit.SECONDS);
			}
		}
		int left = Math.max(0, d.cdSeconds - (int) ((System.currentTimeMillis() - d.cdStart) / 1000));
		byte[] out = new byte[5];
		out[1] = (byte) d.cdCommand;
		put(out, 2, left + 1, 2);
		out[4] = (byte) d.cdType;
		return frame("cd", d.uid, session, out);
	}

	/**
	 * "ge": begin, end, type (0 all, 1 hours, 2 days, 3 months after the base time, counted from its
	 * hour, its midnight, the 1st of its month); answer: status, begin, end, type, width code 2 (4
	 * bytes), count, the watt-hours of each step from begin to end.
	 */
	private static byte[] power(Device d, byte[] data, int session) {
		int type = data.length > 8 ? data[8] & 0xFF : 0;
		List<Long> values = new ArrayList<Long>();
		if (type == 0) {
			values.add(d.energy(Long.MIN_VALUE, Long.MAX_VALUE));
		} else {
			int unit = type == 1 ? Calendar.HOUR_OF_DAY : type == 2 ? Calendar.DAY_OF_MONTH : Calendar.MONTH;
			int begin = (int) le(data, 0, 4), end = (int) le(data, 4, 4);
			Calendar from = Calendar.getInstance();
			from.setTimeInMillis(d.powerBase);
			from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), type == 3 ? 1 : from.get(Calendar.DAY_OF_MONTH), type == 1 ? from.get(Calendar.HOUR_OF_DAY) : 0, 0, 0);
			from.set(Calendar.MILLISECOND, 0);
			from.add(unit, begin);
			for (int k = begin; k <= end && values.size() < 255; k++) {
				long start = from.getTimeInMillis();
				from.add(unit, 1);
				values.add(d.energy(start, from.getTimeInMillis()));
			}
		}
		byte[] out = new byte[12 + values.size() * 4];
		System.arraycopy(data, 0, out, 1, Math.min(8, data.length));
		out[9] = (byte) type;
		out[10] = 2;
		out[11] = (byte) values.size();
		for (int i = 0; i < values.size(); i++) {
			long v = values.get(i);
			for (int k = 0; k < 4; k++) {
				out[12 + i * 4 + k] = (byte) (v >> (8 * (3 - k)));
			}
		}
		return frame("ge", d.uid, session, out);
	}

	/**
	 * "df": 0, 1, type; type 5 the networks seen (length, quoted names), 6 the network joined (state
	 * 1 joined or 3 none set, name length, name), 7 the music lists asked for (count, then each list
	 * type with its version, 2 bytes); another type is refused (status 1).
	 */
	private static byte[] wifi(Device d, byte[] data, int session) {
		int type = data.length > 2 ? data[2] & 0xFF : 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(1);
		out.write(type);
		if (type == 5) {
			StringBuilder sb = new StringBuilder();
			for (String s : d.networks) {
				sb.append(sb.length() == 0 ? "" : " ").append('"').append(s).append('"');
			}
			byte[] n = sb.toString().getBytes(StandardCharsets.UTF_8);
			out.write(n.length);
			out.write(n.length >> 8);
			out.write(n, 0, n.length);
		} else if (type == 6) {
			byte[] n = d.ssid.getBytes(StandardCharsets.UTF_8);
			out.write(d.ssid.isEmpty() ? 3 : 1);
			out.write(n.length);
			out.write(n, 0, n.length);
		} else if (type == 7) {
			int count = data.length > 3 ? Math.min(data[3] & 0xFF, data.length - 4) : 0;
			out.write(count);
			for (int i = 0; i < count; i++) {
				int list = data[4 + i] & 0xFF;
				int version = d.musicVersions.containsKey(list) ? d.musicVersions.get(list) : 0;
				out.write(list);
				out.write(version);
				out.write(version >> 8);
			}
		} else {
			return frame("df", d.uid, session, new byte[] { 1, 1, (byte) type });
		}
		return frame("df", d.uid, session, out.toByteArray());
	}

	/** "jn": {"ReqX":{...}} answered {"ResX":{...}}; settings are kept, queries answer the state. */
	private static byte[] jn(Device d, String text, int session) {
		JSONObject req = JSON.parseObject(text);
		String type = req.keySet().iterator().next();
		JSONObject body = req.get(type) instanceof JSONObject ? req.getJSONObject(type) : null;
		String res = "Res" + type.substring(3);
		JSONObject out = new JSONObject(true);
		if ("ReqCloudStatus".equals(type) || "ReqProgressStatus".equals(type)) {
			return json("jn", d, res, d.state);
		}
		out.put("Status", "Success");
		if ("ReqCloudDiskStatus".equals(type) || "ReqFormatDisk".equals(type)) {
			out.put("IsEnable", "Enable");
			out.put("TotalCapacity", "8192");
			out.put("UsableCapacity", "ReqFormatDisk".equals(type) ? "8192" : "6144");
		} else if ("ReqStatus".equals(type)) {// DeviceOff: the power-off timer; ElectricQuantity: the battery
			JSONObject off = d.settings.get("DeviceOff");
			out.put("Argument", body == null ? "" : body.getString("Argument"));
			out.put("Payload", off == null ? false : off.get("Payload"));
			out.put("Time", off == null ? 0 : off.getIntValue("Time"));
			out.put("ElectricQuantity", "80");
		} else if ("ReqManageList".equals(type) && body != null) {
			d.manageList(body, out);
		} else if (body != null) {
			if ("ReqSetting".equals(type)) {
				d.settings.put(body.getString("Cmd"), body);
			} else if (type.startsWith("ReqSet")) {
				d.settings.put(type, body);
				d.dayNight(type.substring(6), body);
			} else {
				d.state.putAll(body);
				if ("ReqMusicPlayResource".equals(type)) {// the device starts playing what it is given
					d.state.put("PlayControl", "Playing");
				}
				if (body.containsKey("AlbumTrackId")) {// and reports the title of the catalogue's track
					d.state.put("AlbumTrackName", AudioContentStandIn.trackTitle(body.getString("AlbumTrackId")));
				}
				if (type.matches("Req(MoveSHL|MoveToLevel|Ambient|MoveHue|SHLMode)")) {// the light mode now in force
					d.state.put("LightType", type.substring(3));
				}
				if ("ReqModeControl".equals(type) && "Open".equals(body.getString("ModeOrder"))) {// a child or sleep mode plays its list
					d.state.put("PlayResource", body.getString("ModeType"));
				}
			}
			out.putAll(body);
		}
		return json("jn", d, res, out);
	}

	// ---------------------------------------------------------------- frames

	/** "hd", total length (big-endian), command, uid, session id (little-endian), data. */
	static byte[] frame(String cmd, String uid, int session, byte[] data) {
		byte[] b = new byte[22 + data.length];
		b[0] = 'h';
		b[1] = 'd';
		b[2] = (byte) (b.length >> 8);
		b[3] = (byte) b.length;
		b[4] = (byte) cmd.charAt(0);
		b[5] = (byte) cmd.charAt(1);
		System.arraycopy(unhex(uid, 12), 0, b, 6, 12);
		put(b, 18, session, 4);
		System.arraycopy(data, 0, b, 22, data.length);
		return b;
	}

	/** qa/qg answer: status, uid, local password, model, time, switch, night light. */
	static byte[] query(String cmd, Device d) {
		byte[] b = new byte[43];
		b[0] = 'h';
		b[1] = 'd';
		b[3] = 43;
		b[4] = (byte) cmd.charAt(0);
		b[5] = (byte) cmd.charAt(1);
		System.arraycopy(unhex(d.uid, 12), 0, b, 7, 12);
		System.arraycopy(unhex(d.localPwd, 12), 0, b, 19, 12);
		System.arraycopy(d.model.getBytes(StandardCharsets.US_ASCII), 0, b, 31, 6);
		long t = System.currentTimeMillis() / 1000 + 2208988800L;// seconds since 1900, big-endian
		for (int i = 0; i < 4; i++) {
			b[37 + i] = (byte) (t >> (8 * (3 - i)));
		}
		b[41] = (byte) d.status;
		b[42] = (byte) d.light;
		return b;
	}

	static byte[] json(String cmd, Device d, String head, JSONObject body) {
		JSONObject o = new JSONObject(true);
		o.put(head, body);
		// no "$ref" for a list sent twice (ListData and PageData)
		byte[] j = JSON.toJSONString(o, com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		if ("jn".equals(cmd)) {// a reply: status 0 (byte 22), then the JSON
			byte[] r = new byte[j.length + 1];
			System.arraycopy(j, 0, r, 1, j.length);
			j = r;
		}
		return frame(cmd, d.uid, d.session, j);
	}

	private static void send(byte[] b, SocketAddress to) {
		if (to == null || socket == null) {
			return;
		}
		try {
			socket.send(new DatagramPacket(b, b.length, to));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String command(byte[] b) {
		return b.length >= 6 ? new String(b, 4, 2, StandardCharsets.US_ASCII) : "";
	}

	private static String uidOf(byte[] b, String cmd) {
		if (b.length < 18) {
			return "";
		}
		return "qa".equals(cmd) ? "" : hex(b, 6, 12);
	}

	static String hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len && i < b.length; i++) {
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	static byte[] unhex(String s, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n && 2 * i + 1 < s.length(); i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static String ascii(byte[] b, int off, int len) {
		int end = off;
		while (end < off + len && end < b.length && b[end] != 0) {
			end++;
		}
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	static long le(byte[] b, int off, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xFF);
		}
		return v;
	}

	static void put(byte[] b, int off, long v, int n) {
		for (int i = 0; i < n; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	static byte[] bytes(String s, int n) {
		byte[] b = new byte[n];
		byte[] src = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(src, 0, b, 0, Math.min(n, src.length));
		return b;
	}

	// ---------------------------------------------------------------- device state

	/** One device: identity, switch state, tables (record number to record bytes) and settings. */
	public static class Device {
		public final String uid;
		public final String model;
		public String localPwd;
		public String remotePwd = "123456";
		public String name;
		public volatile int status = 0;
		public volatile int light = 0;
		public volatile boolean online = true;
		public int session;
		public String hardware = "2.0.0.1", firmware = "2.1.0.0", network = "2.0.0.1";
		public String ssid = "HomeWifi";
		public final List<String> networks = new ArrayList<String>();
		public final JSONObject state = new JSONObject(true);
		public final Map<String, JSONObject> settings = new LinkedHashMap<String, JSONObject>();
		public final Map<String, List<JSONObject>> lists = new LinkedHashMap<String, List<JSONObject>>();
		/** The table each song list was added to (ReqManageList AddList TableName), by ListIndex. */
		public final Map<String, String> listTables = new LinkedHashMap<String, String>();
		/** The version of each music list on the disk (1 music, 2 story, 3 sleep, 4 song). */
		public final Map<Integer, Integer> musicVersions = new TreeMap<Integer, Integer>();
		/** Power samples: watt-hours, seconds after powerBase, the base time of the energy count. */
		public final List<long[]> power = new ArrayList<long[]>();
		public long powerBase;
		/** How many IR codes the box has learnt. */
		int learnt;
		int cdCommand = 255, cdSeconds, cdType;
		long cdStart;
		java.util.concurrent.ScheduledFuture<?> countdownTask;
		private final Map<Integer, TreeMap<Integer, byte[]>> tables = new TreeMap<Integer, TreeMap<Integer, byte[]>>();
		private final Map<Integer, Integer> versions = new TreeMap<Integer, Integer>();
		private byte[] outlet;// table 4 record, when the app wrote one
		private final byte[] yunSet = new byte[61];

		Device(String uid, String model) {
			this.uid = uid;
			this.model = model;
			this.localPwd = "0102030405060708090A0B" + uid.substring(uid.length() - 2);
			this.name = model.substring(0, 3) + "-" + uid.substring(uid.length() - 1);
			int[] nos = model.startsWith("OLT") ? new int[] { 1, 2, 3, 4 }
					: model.startsWith("IRT") ? new int[] { 1, 4, 6 } : new int[] { 1, 3, 4, 7, 8, 9, 10, 11 };
			for (int no : nos) {
				tables.put(no, new TreeMap<Integer, byte[]>());
				versions.put(no, 1);
			}
			Calendar base = Calendar.getInstance();
			base.clear();
			base.set(2026, Calendar.JANUARY, 1);
			powerBase = base.getTimeInMillis();
			for (int i = 0; i < 3; i++) {
				power.add(new long[] { 1200 + 300 * i, 3600L * (i + 1) });
			}
			for (int i = 1; i <= 4; i++) {
				musicVersions.put(i, 1);
			}
			networks.add("HomeWifi");
			networks.add("Neighbour");
			resetSettings();
		}

		void resetSettings() {
			state.clear();
			String[][] s = { { "ListType", "Single" }, { "PlayControl", "Stop" }, { "CycleMode", "ListCycle" },
					{ "PlayResource", "Local" }, { "ResourceName", "" }, { "ResourcePath", "" }, { "LightType", "White" },
					{ "ModeOrder", "Normal" } };
			for (String[] kv : s) {
				state.put(kv[0], kv[1]);
			}
			String[] ints = { "VolumeValue", "Hue", "Saturation", "Light", "MoveHueRate", "Ambient", "AlbumTrackId",
					"AlbumTrackNo", "CurrentProgress", "TotalProgress" };
			for (String k : ints) {
				state.put(k, 0);
			}
			state.put("VolumeValue", 50);
			state.put("Light", 100);
			state.put("AlbumTrackName", "");
			settings.clear();
			put(yunSet, 0, 59, 2);
			put(yunSet, 2, 1, 2);
			yunSet[5] = (byte) 255;
			yunSet[6] = (byte) 255;
			yunSet[7] = (byte) 255;
			yunSet[17] = 1;// prompt tone on, DLNA off, hotspot off, play at power on
			yunSet[18] = 1;
			yunSet[19] = 2;
			yunSet[60] = 1;
		}

		/** ReqSetDay / ReqSetNight: colour (saturation, hue, light, white), night hours and switch into table 11. */
		void dayNight(String which, JSONObject b) {
			String[] keys = { "Saturation", "Hue", "Light", "WhiteLight" };
			int at = "Day".equals(which) ? 5 : "Night".equals(which) ? 9 : -1;
			if (at < 0) {
				return;
			}
			for (int i = 0; i < 4; i++) {
				yunSet[at + i] = (byte) b.getIntValue(which + keys[i]);
			}
			if (at == 9) {
				String[] t = { "NightModeStartHour", "NightModeStartMin", "NightModeEndHour", "NightModeEndMin" };
				for (int i = 0; i < 4; i++) {
					yunSet[13 + i] = (byte) b.getIntValue(t[i]);
				}
				yunSet[4] = (byte) ("Open".equals(b.getString("NightModeSwith")) ? 1 : 0);
			}
			touch(11);
		}

		/** The watt-hours of the samples taken from (inclusive) to (exclusive), in milliseconds. */
		long energy(long from, long to) {
			long sum = 0;
			for (long[] p : power) {
				long at = powerBase + p[1] * 1000;
				if (at >= from && at < to) {
					sum += p[0];
				}
			}
			return sum;
		}

		Map<Integer, TreeMap<Integer, byte[]>> copyTables() {
			Map<Integer, TreeMap<Integer, byte[]>> m = new TreeMap<Integer, TreeMap<Integer, byte[]>>();
			for (Map.Entry<Integer, TreeMap<Integer, byte[]>> e : tables.entrySet()) {
				m.put(e.getKey(), new TreeMap<Integer, byte[]>(e.getValue()));
			}
			return m;
		}

		/** Counts a change of table no. */
		void touch(int no) {
			versions.put(no, (versions.containsKey(no) ? versions.get(no) : 0) + 1);
		}

		/** "tm"/"to" operation on a table: 0 add, 1 update, 2 delete; the status the device answers. */
		public int edit(int no, int type, byte[] rec) {
			if (no == 4) {
				if (type != 1 || rec.length < 58) {
					return 1;
				}
				outlet = rec;
				byte[] n = new byte[16];
				System.arraycopy(rec, 42, n, 0, 16);
				name = ascii(n, 0, 16);
				remotePwd = ascii(rec, 30, 12);
				touch(4);
				return 0;
			}
			if (no == 2) {// power samples: watts, seconds (no record number)
				if (type == 2) {
					int i = (int) le(rec, 0, 2) - 1;
					if (i < 0 || i >= power.size()) {
						return 250;
					}
					power.remove(i);
				} else if (rec.length >= 10) {
					power.add(new long[] { le(rec, 2, 4), le(rec, 6, 4) });
				}
				touch(2);
				return 0;
			}
			TreeMap<Integer, byte[]> t = tables.get(no);
			if (t == null) {
				return 253;
			}
			if (type == 2) {
				if (t.remove((int) le(rec, 0, 2)) == null) {
					return 250;
				}
			} else {
				int key = (int) le(rec, 2, 2);
				if (type == 0 && t.containsKey(key)) {
					return 251;
				}
				if (type == 1 && !t.containsKey(key)) {
					return 250;
				}
				t.put(key, rec);
			}
			touch(no);
			return 0;
		}

		/** "us": type (1 software, else firmware), timeout, port, then version, address, path; the device takes the version. */
		void update(byte[] d) {
			int at = 5, type = d[0] & 0xFF;
			String version = new String(d, at + 1, d[at] & 0xFF, StandardCharsets.UTF_8);
			if (version.split("\\.").length == 4) {
				if (type == 1) {
					firmware = version;
				} else {
					hardware = version;
				}
				touch(4);
			}
		}

		/** "md": 0x01 name(16), 0x05 ssid and password, 0x06 setting, 0x07 hotspot name. */
		void setting(byte[] d) {
			int op = d[0] & 0xFF;
			if (op == 0x01) {
				name = ascii(d, 1, 16);
				touch(4);
			} else if (op == 0x05) {
				ssid = new String(d, 2, d[1] & 0xFF, StandardCharsets.UTF_8);
			} else if (op == 0x06 && d.length >= 4) {
				int item = d[1] & 0xFF;
				int[] at = { 0, 17, 18, 19, 60 };
				if (item >= 1 && item <= 4) {// prompt tone 1 on 2 off, DLNA 3 on 1 off, hotspot, play at power on
					yunSet[at[item]] = d[3];
					touch(11);
				}
			} else if (op == 0x07) {
				byte[] n = bytes(new String(d, 2, d[1] & 0xFF, StandardCharsets.UTF_8), 40);
				System.arraycopy(n, 0, yunSet, 20, 40);
				touch(11);
			}
		}

		/**
		 * ReqManageList: song lists by ListIndex (songs {R,N,P,T}); Add, Delete (All or Single by P),
		 * Query (page of CurrentPage/DataCount, TotalCount -1 when the list is missing), QueryPath,
		 * and the lists themselves in their table (TableName): AddList, DelList, ModifyList, QueryList ({L,T}).
		 */
		void manageList(JSONObject body, JSONObject out) {
			String op = body.getString("OperateType");
			String index = body.getString("ListIndex");
			List<JSONObject> songs = index == null ? null : lists.get(index);
			List<JSONObject> page = new ArrayList<JSONObject>();
			out.put("Status", "Success");
			out.put("OperateType", op);
			out.put("ListIndex", index);
			if ("Add".equals(op) || "AddList".equals(op)) {
				if (songs == null) {
					lists.put(index, songs = new ArrayList<JSONObject>());
				}
				if ("AddList".equals(op)) {
					listTables.put(index, body.getString("TableName"));
				}
				Object data = body.get("Data");
				if (data instanceof List) {
					for (Object o : (List<?>) data) {
						JSONObject song = (JSONObject) JSON.toJSON(o);
						songs.removeIf(x -> String.valueOf(x.get("P")).equals(song.getString("P")));
						songs.add(song);
					}
				}
			} else if ("Delete".equals(op) && songs != null) {
				if ("All".equals(body.getString("DeleteType"))) {
					songs.clear();
				} else if (body.get("Data") instanceof List) {
					for (Object o : (List<?>) body.get("Data")) {
						String path = ((JSONObject) JSON.toJSON(o)).getString("P");
						songs.removeIf(x -> String.valueOf(x.get("P")).equals(path));
					}
				}
			} else if ("DelList".equals(op)) {
				lists.remove(index);
				listTables.remove(index);
			} else if ("ModifyList".equals(op) && lists.containsKey(body.getString("ListIndexOld"))) {
				lists.put(body.getString("ListIndexNew"), lists.remove(body.getString("ListIndexOld")));
				listTables.put(body.getString("ListIndexNew"), listTables.remove(body.getString("ListIndexOld")));
			} else if ("QueryPath".equals(op) && songs != null) {
				for (JSONObject x : songs) {
					if (String.valueOf(x.get("P")).equals(body.getString("P"))) {
						page.add(x);
					}
				}
			} else if ("Query".equals(op) || "QueryList".equals(op)) {
				List<JSONObject> all = new ArrayList<JSONObject>();
				if ("QueryList".equals(op)) {
					for (Map.Entry<String, List<JSONObject>> e : lists.entrySet()) {
						if (!String.valueOf(body.getString("TableName")).equals(listTables.get(e.getKey()))) {
							continue;
						}
						JSONObject l = new JSONObject(true);
						l.put("L", e.getKey());
						l.put("T", String.valueOf(e.getValue().size()));
						all.add(l);
					}
				} else if (songs != null) {
					all = songs;
				}
				int count = Math.max(1, body.getIntValue("DataCount"));
				int from = Math.max(0, body.getIntValue("CurrentPage") - 1) * count;
				page.addAll(all.subList(Math.min(from, all.size()), Math.min(from + count, all.size())));
				out.put("ListData", page);
				out.put("TotalCount", "Query".equals(op) && songs == null ? -1 : all.size());
				out.put("TotalPage", (all.size() + count - 1) / count);
				out.put("CurrentPage", body.getIntValue("CurrentPage"));
			}
			out.put("PageData", page);
		}

		/** The records an "rt" answer carries, each starting with its length. */
		public List<byte[]> records(int no) {
			List<byte[]> out = new ArrayList<byte[]>();
			if (no == 1) {
				int i = 1;
				for (Map.Entry<Integer, Integer> e : versions.entrySet()) {
					byte[] r = new byte[8];
					put(r, 0, 6, 2);
					put(r, 2, i++, 2);
					put(r, 4, e.getKey(), 2);
					put(r, 6, e.getValue(), 2);
					out.add(r);
				}
			} else if (no == 4) {
				out.add(outletRecord());
			} else if (no == 2) {
				for (long[] p : power) {
					byte[] r = new byte[10];
					put(r, 0, 8, 2);
					put(r, 2, p[0], 4);
					put(r, 6, p[1], 4);
					out.add(r);
				}
			} else if (no == 11) {
				out.add(yunSet.clone());
			} else if (tables.containsKey(no)) {
				out.addAll(tables.get(no).values());
			}
			return out;
		}

		/** Table 4: the device's own record (140 bytes; 136 for IRT). */
		byte[] outletRecord() {
			boolean irt = model.startsWith("IRT");
			byte[] r = new byte[irt ? 136 : 140];
			if (outlet != null) {
				System.arraycopy(outlet, 0, r, 0, Math.min(r.length, outlet.length));
			} else {
				r[58] = 1;// icon
				put(r, 72, PORT, 2);
				System.arraycopy(new byte[] { 127, 0, 0, 2 }, 0, r, 74, 4);
				put(r, 78, PORT, 2);
				System.arraycopy(bytes("msgw.ioby.cc", 40), 0, r, 80, 40);
				r[132] = 1;// DHCP
			}
			put(r, 0, r.length - 2, 2);
			put(r, 2, 1, 2);
			System.arraycopy(unhex(uid, 12), 0, r, 6, 12);
			System.arraycopy(unhex(localPwd, 12), 0, r, 18, 12);
			System.arraycopy(bytes(remotePwd, 12), 0, r, 30, 12);
			System.arraycopy(bytes(name, 16), 0, r, 42, 16);
			String[] v = { hardware, firmware, network };
			for (int i = 0; i < 3; i++) {
				String[] p = v[i].split("\\.");
				for (int k = 0; k < 4; k++) {// byte order reversed
					r[60 + 4 * i + k] = (byte) Integer.parseInt(p[3 - k]);
				}
			}
			if (!irt && outlet == null) {
				r[136] = 0;
				r[137] = (byte) 255;
			}
			return r;
		}
	}
}
