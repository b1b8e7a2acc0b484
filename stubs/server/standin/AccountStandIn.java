/*
 * Stand-in for the app's account and backup server (Constant.WEB user/..., backup/..., opinion/submit),
 * its version file (update.Global.VERSION_URL) and its error-log upload (SendErrorLog). Written from
 * what the app's screens send and parse: it stores users and checks their passwords (sent
 * AES-encoded, as AESutil writes them), issues captchas that tests read with captcha(phone), keeps
 * backups per user and hands them back by date, and records feedback and error logs.
 * Seed users and the version file come from stubs/data/accounts.json.
 */
package standin;

import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.util.AESutil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Answers the app's account, backup, feedback, error-log and version requests from in-memory maps.
 * register loads the seed users and the version text, then routes paths under the web base's user/
 * and backup/ to user and backup. Those pick the operation from the last path segment and reply
 * with a small JSON code object, changing shared state under the class lock. Captchas are keyed by
 * kind and phone: each *Captcha operation issues one, and its matching operation checks it and
 * removes it. The public static helpers read the same maps, so they see what the requests changed.
 */
public class AccountStandIn {
	/** A captcha stays valid this long; asking again meanwhile is answered "still valid". */
	static final long CAPTCHA_MS = 30000;

	/**
	 * Filled field by field by fastjson in load; frontia holds "type:uid" for third-party
	 * accounts, and smsId holds the one-time token issued by recover and spent by alterPassword.
	 */
	public static class User {
		public String u_id, name = "", password = "", uOtherName = "", phoneNumber = "", birthday = "", gender = "";
		public String frontia = "", smsId;
	}

	/**
	 * Keyed by u_id, in insertion order, so find and the loginFrontia scan meet the seed users
	 * first.
	 */
	static final Map<String, User> users = new LinkedHashMap<String, User>();
	/** kind + ":" + phone -> {captcha, issued at} */
	static final Map<String, Object[]> captchas = new HashMap<String, Object[]>();
	/** u_id -> backups, oldest first */
	static final Map<String, List<JSONObject>> backups = new HashMap<String, List<JSONObject>>();
	public static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	public static final List<Map<String, String>> errorLogs = new ArrayList<Map<String, String>>();
	static String version;
	/**
	 * One counter for both new user ids and new backup ids, so no two ids from it are equal.
	 */
	static int nextId = 2000;
	static final Random random = new Random();

	public static void register() {
		load();
		// Only the path part of Constant.WEB is used, because HttpStandIn routes requests by path.
		String base = URI.create(Constant.WEB).getPath();
		HttpStandIn.handle(base + "user/", AccountStandIn::user);
		HttpStandIn.handle(base + "backup/", AccountStandIn::backup);
		HttpStandIn.handle(base + Constant.SUBMITOPINION, (path, p) -> {
			synchronized (AccountStandIn.class) {
				feedback.add(p);
			}
			return "1";
		});
		HttpStandIn.handle("/appErrorLog/errorUpLoad", (path, p) -> {
			synchronized (AccountStandIn.class) {
				errorLogs.add(p);
			}
			return "0";
		});
		HttpStandIn.handle(URI.create(cc.miterio.bywioi.update.Global.VERSION_URL).getPath(), (path, p) -> version);
	}

	static synchronized void load() {
		// Loading again re-puts the same u_ids, so seed users are replaced rather than duplicated;
		// a file without users or version throws.
		JSONObject data = JSONObject.parseObject(HttpStandIn.data("accounts.json"));
		for (Object o : data.getJSONArray("users")) {
			JSONObject j = (JSONObject) o;
			User u = j.toJavaObject(User.class);
			users.put(u.u_id, u);
		}
		version = data.getJSONObject("version").toJSONString();
	}

	/** The captcha last issued to phone for kind (registerCaptcha, recoverCaptcha, bindPhoneCaptcha, updataPhoneCaptcha). */
	public static synchronized String captcha(String kind, String phone) {
		// Still returns a code after it has expired; it gives null once checkCaptcha has used the
		// code up.
		Object[] c = captchas.get(kind + ":" + phone);
		return c == null ? null : (String) c[0];
	}

	/** The stored user whose login name or phone is name, or null. */
	public static synchronized User find(String name) {
		for (User u : users.values()) {
			// For each user the login name is tried before the phone, and the first user in
			// insertion order wins; a null name never matches.
			if (name != null && (name.equals(u.name) || name.equals(u.phoneNumber))) {
				return u;
			}
		}
		return null;
	}

	/** Whether user u_id came from a third-party login. */
	public static synchronized boolean isFrontia(String u_id) {
		User u = users.get(u_id);
		return u != null && !empty(u.frontia);
	}

	/** Adds a user (password in plain text); returns its u_id. */
	public static synchronized String addUser(String name, String password) {
		User u = new User();
		u.u_id = String.valueOf(nextId++);
		u.name = name;
		u.password = password;
		users.put(u.u_id, u);
		return u.u_id;
	}

	/** The backups of user u_id, oldest first. */
	public static synchronized List<JSONObject> backups(String u_id) {
		List<JSONObject> list = backups.get(u_id);
		// Returns the stored list itself when there is one; the fresh empty list is not stored, so
		// adding to it keeps nothing.
		return list == null ? new ArrayList<JSONObject>() : list;
	}

	static String code(int code) {
		// For example code(4) gives {"code":4}.
		return "{\"code\":" + code + "}";
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String plain(String encoded) {
		// Passwords arrive encoded with AESutil and are kept and compared in plain text after this
		// decoding.
		return AESutil.Decode2str(encoded, "");
	}

	static JSONObject login(User u) {
		JSONObject j = new JSONObject();
		j.put("code", 0);
		// The u_id is sent back encoded, while incoming u_id parameters are looked up exactly as
		// sent.
		j.put("u_id", AESutil.Encode2str(u.u_id, ""));
		j.put("uOtherName", u.uOtherName);
		j.put("phoneNumber", u.phoneNumber);
		return j;
	}

	/** Issues a captcha unless one is still valid: 0 sent, 4 still valid. */
	static String issue(String kind, String phone) {
		Object[] old = captchas.get(kind + ":" + phone);
		// Example: issued at 0 ms, a new request at 20000 ms gets code 4; at 31000 ms a fresh code
		// replaces the old one.
		if (old != null && System.currentTimeMillis() - (Long) old[1] < CAPTCHA_MS) {
			return code(4);
		}
		// Always six digits, zero-padded, so 42 becomes "000042".
		captchas.put(kind + ":" + phone, new Object[] { String.format("%06d", random.nextInt(1000000)), System.currentTimeMillis() });
		return code(0);
	}

	/** Checks and uses up a captcha. */
	static boolean checkCaptcha(String kind, String phone, String captcha) {
		Object[] c = captchas.get(kind + ":" + phone);
		// A wrong code leaves the entry in place for another try; a right one removes it, so the
		// same code never passes twice.
		if (c == null || captcha == null || !captcha.equals(c[0]) || System.currentTimeMillis() - (Long) c[1] > 10 * CAPTCHA_MS) {
			return false;
		}
		captchas.remove(kind + ":" + phone);
		return true;
	}

	static synchronized String user(String path, Map<String, String> p) {
		// For example ".../user/login" gives "login".
		String op = path.substring(path.lastIndexOf('/') + 1);
		String phone = p.get("phoneNumber");
		User u = p.containsKey("u_id") ? users.get(p.get("u_id")) : null;
		switch (op) {
		case "login": {
			User found = find(p.get("name"));
			if (found == null) {
				// Code 2 means no user by that name or phone, code 1 a wrong password.
				return code(2);
			}
			if (!found.password.equals(plain(p.get("password")))) {
				return code(1);
			}
			return login(found).toJSONString();
		}
		case "loginFrontia": {
			if (empty(p.get("frontiaUid"))) {
				return code(3);
			}
			// The loop keeps the last user with this key; with none, a user with empty name and
			// password is created and its profile taken from the request.
			String key = p.get("frontiaType") + ":" + p.get("frontiaUid");
			User found = null;
			for (User x : users.values()) {
				if (key.equals(x.frontia)) {
					found = x;
				}
			}
			if (found == null) {
				found = users.get(addUser("", ""));
				found.frontia = key;
				found.uOtherName = p.get("uOtherName") == null ? "" : p.get("uOtherName");
				found.gender = p.get("gender") == null ? "" : p.get("gender");
			}
			return login(found).toJSONString();
		}
		case "registerCaptcha":
			if (empty(phone)) {
				return code(-1);
			}
			// Code 2 when the phone already belongs to a user, so no captcha is issued for it.
			return find(phone) != null ? code(2) : issue(op, phone);
		case "register":
			if (empty(phone) || empty(p.get("password"))) {
				return code(-1);
			}
			if (find(phone) != null) {
				return code(2);
			}
			if (!checkCaptcha("registerCaptcha", phone, p.get("captcha"))) {
				return code(1);
			}
			// The new user's login name and phone are both the phone.
			User n = users.get(addUser(phone, plain(p.get("password"))));
			n.phoneNumber = phone;
			return code(0);
		case "recoverCaptcha":
			if (empty(phone)) {
				return code(3);
			}
			return find(phone) == null ? code(5) : issue(op, phone);
		case "recover": {
			User found = find(phone);
			if (found == null) {
				return code(5);
			}
			if (!checkCaptcha("recoverCaptcha", phone, p.get("captcha"))) {
				return code(1);
			}
			// A six-digit token from 100000 to 999999 that lets alterPassword change the password
			// without the old one.
			found.smsId = String.valueOf(100000 + random.nextInt(900000));
			JSONObject j = new JSONObject();
			j.put("code", 0);
			j.put("u_id", AESutil.Encode2str(found.u_id, ""));
			j.put("smsId", found.smsId);
			return j.toJSONString();
		}
		case "alterPassword":
			if (u == null || empty(p.get("newPassword"))) {
				return code(1);
			}
			// With smsId the token must match and is then cleared, so it works once; without it
			// the decoded old password must match.
			if (p.containsKey("smsId")) {
				if (u.smsId == null || !u.smsId.equals(p.get("smsId"))) {
					return code(1);
				}
				u.smsId = null;
			} else if (!u.password.equals(plain(p.get("oldPassword")))) {
				return code(1);
			}
			u.password = plain(p.get("newPassword"));
			return code(0);
		case "getUserInfo": {
			if (u == null) {
				return code(1);
			}
			JSONObject j = new JSONObject();
			j.put("code", 0);
			j.put("uOtherName", u.uOtherName);
			j.put("birthday", u.birthday);
			j.put("gender", u.gender);
			j.put("phoneNumber", u.phoneNumber);
			return j.toJSONString();
		}
		case "saveUserInfo":
			if (u == null) {
				return code(1);
			}
			// Fields missing from the request are stored as "".
			u.uOtherName = p.get("uOtherName") == null ? "" : p.get("uOtherName");
			u.birthday = p.get("birthday") == null ? "" : p.get("birthday");
			u.gender = p.get("gender") == null ? "" : p.get("gender");
			return code(0);
		case "bindPhoneCaptcha":
		case "updataPhoneCaptcha":
			if (empty(phone)) {
				return code(-1);
			}
			// issue keys by op, so bind and change captchas for the same phone are kept apart.
			return find(phone) != null ? code(2) : issue(op, phone);
		case "bindPhone":
			if (u == null || empty(phone) || empty(p.get("captcha"))) {
				return code(3);
			}
			// Code 6 when the user already has a phone; updataPhone is the way to change one.
			if (!empty(u.phoneNumber)) {
				return code(6);
			}
			if (find(phone) != null) {
				return code(2);
			}
			if (!checkCaptcha("bindPhoneCaptcha", phone, p.get("captcha"))) {
				return code(1);
			}
			u.phoneNumber = phone;
			// The password is optional here; an empty login name, as third-party accounts have,
			// becomes the phone.
			if (!empty(p.get("password"))) {
				u.password = plain(p.get("password"));
			}
			if (empty(u.name)) {
				u.name = phone;
			}
			return code(0);
		case "updataPhone":
			if (u == null || empty(phone)) {
				return code(-1);
			}
			if (find(phone) != null) {
				return code(2);
			}
			if (!checkCaptcha("updataPhoneCaptcha", phone, p.get("captcha"))) {
				return code(1);
			}
			u.phoneNumber = phone;
			// Changing the phone also changes the login name to it.
			u.name = phone;
			return code(0);
		default:
			return null;
		}
	}

	static synchronized String backup(String path, Map<String, String> p) {
		String op = path.substring(path.lastIndexOf('/') + 1);
		String u_id = p.get("u_id");
		switch (op) {
		case "backups": {
			if (u_id == null || !users.containsKey(u_id)) {
				return code(1);
			}
			String data = p.get("data");
			// Data not ending in "$$" is refused with code 3.
			if (data == null || !data.endsWith("$$")) {
				return code(3);
			}
			JSONObject b = new JSONObject();
			b.put("cloudBackupId", String.valueOf(nextId++));
			// Formatted in the JVM's default time zone.
			b.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			b.put("type", p.get("type"));
			b.put("device", p.get("device"));
			b.put("remark", p.get("remark"));
			b.put("data", data);
			List<JSONObject> list = backups.get(u_id);
			if (list == null) {
				list = new ArrayList<JSONObject>();
				backups.put(u_id, list);
			}
			list.add(b);
			return code(0);
		}
		case "createDate": {
			// newest first, without the data itself
			JSONArray list = new JSONArray();
			// An unknown or missing u_id gives code 0 with an empty list; clone keeps the removal
			// of data off the stored backup.
			List<JSONObject> mine = backups(u_id);
			for (int i = mine.size() - 1; i >= 0; i--) {
				JSONObject b = mine.get(i).clone();
				b.remove("data");
				list.add(b);
			}
			JSONObject j = new JSONObject();
			j.put("code", 0);
			j.put("backupList", list);
			return j.toJSONString();
		}
		case "reduction": {
			String id = p.get("cloudBackupId");
			if (empty(u_id) || empty(id)) {
				return code(3);
			}
			// Only the caller's own backups are searched, so another user's id gives code 1.
			for (JSONObject b : backups(u_id)) {
				if (id.equals(b.getString("cloudBackupId"))) {
					JSONObject j = new JSONObject();
					j.put("code", 0);
					j.put("data", b.getString("data"));
					return j.toJSONString();
				}
			}
			return code(1);
		}
		default:
			return null;
		}
	}
}
