/*
 * Stand-in for the IR code server (the *.example:8888 hosts of the IR screens): brands by remote
 * type, models by brand, the test codes of a brand's models, all codes of a model, and code
 * sharing. Data from stubs/data/ircodes.json; shared remotes are kept in memory and served
 * like the others.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IrCodeStandIn {
	private static JSONObject data;
	/** shared remotes: model id -> (key -> code) */
	private static final Map<String, Map<String, String>> shared = new LinkedHashMap<String, Map<String, String>>();
	/** the last share request's parameters, for tests */
	public static volatile Map<String, String> lastShare;

	public static void register() {
		data = JSON.parseObject(HttpStandIn.data("ircodes.json"));
		for (String path : new String[] { "/enterainment/getEqu", "/enterainment//getEqu" }) {
			HttpStandIn.handle(path, (p, q) -> brands(q));
		}
		for (String path : new String[] { "/enterainment/getEquVer", "/enterainment//getEquVer" }) {
			HttpStandIn.handle(path, (p, q) -> models(q));
		}
		for (String path : new String[] { "/enterainment/getOnAndOffRemoteRed", "/enterainment//getOnAndOffRemoteRed" }) {
			HttpStandIn.handle(path, (p, q) -> testCodes(q));
		}
		for (String path : new String[] { "/enterainment/getTvRemoteRed", "/enterainment//getTvRemoteRed" }) {
			HttpStandIn.handle(path, (p, q) -> modelCodes(q));
		}
		HttpStandIn.handle("/share/control", (p, q) -> share(q));
	}

	/** A parameter the app sent as null arrives as "null" or empty. */
	private static String param(Map<String, String> q, String name) {
		String v = q.get(name);
		return v == null || v.isEmpty() || "null".equals(v) ? null : v;
	}

	private static List<JSONObject> brandList() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : data.getJSONArray("brands")) {
			list.add((JSONObject) o);
		}
		return list;
	}

	private static JSONObject brand(String id) {
		for (JSONObject b : brandList()) {
			if (b.getString("id").equals(id)) {
				return b;
			}
		}
		return null;
	}

	static String brands(Map<String, String> q) {
		String type = param(q, "equNo");
		String name = param(q, "name");
		JSONArray e = new JSONArray();
		for (JSONObject b : brandList()) {
			if ((type == null || type.equals(b.getString("type")))
					&& (name == null || b.getString("name").toLowerCase().contains(name.toLowerCase()))) {
				JSONObject item = new JSONObject();
				item.put("e1", b.getString("name"));
				item.put("e2", b.getString("id"));
				e.add(item);
			}
		}
		JSONObject out = new JSONObject();
		out.put("e", e);
		return out.toJSONString();
	}

	static String models(Map<String, String> q) {
		JSONObject b = brand(String.valueOf(param(q, "equId")));
		String name = param(q, "name");
		JSONArray ev = new JSONArray();
		if (b != null) {
			for (Object o : b.getJSONArray("models")) {
				JSONObject m = (JSONObject) o;
				if (name == null || m.getString("name").toLowerCase().contains(name.toLowerCase())) {
					JSONObject item = new JSONObject();
					item.put("ev1", m.getString("name"));
					item.put("ev2", m.getString("id"));
					ev.add(item);
				}
			}
		}
		JSONObject out = new JSONObject();
		out.put("ev", ev);
		return out.toJSONString();
	}

	/** Every key of a remote type. */
	static List<String> keys(String type) {
		JSONObject spec = data.getJSONObject("keys").getJSONObject(type);
		List<String> keys = new ArrayList<String>();
		if (spec == null) {
			return keys;
		}
		if (spec.containsKey("prefix")) {
			for (int i = spec.getIntValue("from"); i <= spec.getIntValue("to"); i++) {
				keys.add(spec.getString("prefix") + String.format("%02d", i));
			}
		} else {
			for (char m : spec.getString("modes").toCharArray()) {
				for (char w : spec.getString("winds").toCharArray()) {
					for (char d : spec.getString("directions").toCharArray()) {
						for (int t = spec.getIntValue("tempFrom"); t <= spec.getIntValue("tempTo"); t++) {
							keys.add("2" + m + w + d + t);
						}
					}
				}
			}
		}
		return keys;
	}

	/** The code of one key of a model: its seed and the key, as hex digits (even length). */
	static String code(JSONObject model, String key) {
		return model.getString("seed") + "00" + key;
	}

	/** The test keys of each model of the brand, in model order. */
	static String testCodes(Map<String, String> q) {
		JSONObject b = brand(String.valueOf(param(q, "equId")));
		JSONArray r = new JSONArray();
		if (b != null) {
			JSONArray test = data.getJSONObject("test").getJSONArray(b.getString("type"));
			for (Object o : b.getJSONArray("models")) {
				JSONObject m = (JSONObject) o;
				for (Object k : test) {
					JSONObject item = new JSONObject();
					item.put("k", k);
					item.put("v", code(m, (String) k));
					item.put("equVerId", m.getString("id"));
					r.add(item);
				}
			}
		}
		JSONObject out = new JSONObject();
		out.put("r", r);
		return out.toJSONString();
	}

	/** All codes of one model. */
	static String modelCodes(Map<String, String> q) {
		String id = param(q, "equVerId");
		JSONArray r = new JSONArray();
		synchronized (shared) {
			if (id != null && shared.containsKey(id)) {
				for (Map.Entry<String, String> e : shared.get(id).entrySet()) {
					JSONObject item = new JSONObject();
					item.put("k", e.getKey());
					item.put("v", e.getValue());
					r.add(item);
				}
			}
		}
		for (JSONObject b : brandList()) {
			for (Object o : b.getJSONArray("models")) {
				JSONObject m = (JSONObject) o;
				if (m.getString("id").equals(id)) {
					for (String k : keys(b.getString("type"))) {
						JSONObject item = new JSONObject();
						item.put("k", k);
						item.put("v", code(m, k));
						r.add(item);
					}
				}
			}
		}
		JSONObject out = new JSONObject();
		out.put("r", r);
		return out.toJSONString();
	}

	/**
	 * Sharing a remote's codes: code 1 without a user, 3 when the codes are not a list of
	 * order/remoteRed pairs, else 0 and the codes are kept under a new model id.
	 */
	static String share(Map<String, String> q) {
		lastShare = new LinkedHashMap<String, String>(q);
		JSONObject out = new JSONObject();
		if (param(q, "u_id") == null) {
			out.put("code", 1);
			return out.toJSONString();
		}
		Map<String, String> codes = new LinkedHashMap<String, String>();
		try {
			for (Object o : JSON.parseArray(q.get("remoteData"))) {
				JSONObject c = (JSONObject) o;
				if (c.getString("order") == null || c.getString("remoteRed") == null) {
					throw new IllegalArgumentException();
				}
				codes.put(c.getString("order"), c.getString("remoteRed"));
			}
		} catch (RuntimeException e) {
			out.put("code", 3);
			return out.toJSONString();
		}
		synchronized (shared) {
			shared.put("s" + (shared.size() + 1), codes);
		}
		out.put("code", 0);
		return out.toJSONString();
	}
}
