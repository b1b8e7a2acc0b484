/*
 * Stand-in for the audio content server (http://3rd.ximalaya.com, mapped to 127.0.0.3 by stubs/hosts):
 * its own small HTTP server on 127.0.0.3:80 answering the requests of the audio SDK replacement
 * (stubs/java/com/ximalaya/...) and the screens' direct calls (HimalayasConstant paths, anchor
 * search) from stubs/data/audio.json: categories, tags, albums, announcers and tracks, filtered by
 * the request's parameters, paged by page and per_page, searched by q. /img/RRGGBB.png answers a
 * small solid picture of that colour for the covers.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves the audio catalogue from audio.json over the JDK HttpServer. start parses the data once
 * and binds the address; the handler sends /img/ paths to image and every other path to answer,
 * which matches the path segments and builds the reply. Each request works on fresh copies of the
 * rows from all, so albums, zhubos, tracks and covered can add and remove fields without altering
 * the loaded data. Lists are narrowed by where, inCategory or matching, ordered by byPlays or
 * sorted, and cut by page into the total_count, total_page, current_page and items shape.
 */
public class AudioContentStandIn {
	public static final String HOST = "127.0.0.3";
	public static final int PORT = 80;
	private static final String URL = "http://3rd.ximalaya.com";
	private static HttpServer server;
	/**
	 * Also serves as the started flag: it is set before binding, so after a BindException later
	 * calls still return early, and trackTitle can reuse it.
	 */
	private static JSONObject data;
	/** The last request's path and parameters, for tests. */
	public static volatile String lastPath;
	/**
	 * The same map answer may add a computed page to.
	 */
	public static volatile Map<String, String> lastParams;

	/** Starts the server once in this JVM; later calls return at once. */
	public static synchronized void start() throws IOException {
		if (data != null) {
			return;
		}
		data = JSON.parseObject(HttpStandIn.data("audio.json"));
		try {
			// 50 is the connection backlog.
			server = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
		} catch (java.net.BindException e) {
			// another build on this machine runs the same stand-in (same data, no state): use it
			System.err.println("audio content stand-in: " + HOST + ":" + PORT + " in use, using the running one");
			return;
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> params = HttpStandIn.params(exchange);
				byte[] out;
				String type = "application/json; charset=utf-8";
				int code = 200;
				try {
					// For example "/img/336699.png" becomes "336699"; image requests do not update
					// lastPath.
					if (path.startsWith("/img/")) {
						out = image(path.substring(5).replace(".png", ""));
						type = "image/png";
					} else {
						lastPath = path;
						lastParams = params;
						JSONObject answer = answer(path, params);
						if (answer == null) {
							// An unmatched path gets 404 and a body with ret 404 and the path.
							code = 404;
							answer = error(404, "no such path: " + path);
						}
						out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					// Any runtime failure in answer or image becomes a 500 reply with the
					// exception text.
					code = 500;
					out = error(500, e.toString()).toJSONString().getBytes(StandardCharsets.UTF_8);
				}
				exchange.getResponseHeaders().add("Content-Type", type);
				// The body is built in full first, so its exact length can go in the headers.
				exchange.sendResponseHeaders(code, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	static JSONObject answer(String path, Map<String, String> params) {
		// Leading and trailing slashes are trimmed first, so "/albums/12/tracks/" gives ["albums",
		// "12", "tracks"].
		String[] p = path.replaceAll("^/+|/+$", "").split("/");
		String category = params.get("category_id");
		if (p.length == 1 && p[0].equals("categories")) {
			JSONObject o = ok();
			// Each category's single cover is copied under all three size keys.
			o.put("categories", covered(all("categories"), "cover_url_small", "cover_url_middle", "cover_url_large"));
			return o;
		}
		if (p.length == 3 && p[0].equals("categories") && p[2].equals("tags")) {
			JSONObject o = ok();
			o.put("tags", covered(where(all("tags"), "category_id", p[1]), "cover_url_small"));
			return o;
		}
		if (p.length == 3 && p[0].equals("categories") && p[2].equals("hot_albums")) {
			List<JSONObject> list = where(all("albums"), "category_id", p[1]);
			// Without tag_name every album of the category stays.
			list = where(list, "tag_name", params.get("tag_name"));
			return page(albums(byPlays(list)), "albums", params);
		}
		if (p.length == 3 && p[0].equals("zhubo_categories") && p[2].equals("hot_zhubos")) {
			return page(zhubos(where(all("zhubos"), "category_id", p[1])), "zhubos", params);
		}
		if (p.length == 3 && p[0].equals("zhubo") && p[2].equals("albums")) {
			return page(albums(byPlays(where(all("albums"), "uid", p[1]))), "albums", params);
		}
		if (p.length == 3 && p[0].equals("zhubo") && p[2].equals("tracks")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			// The announcer's tracks are grouped by album in file order, and each group is sorted
			// by time on its own.
			for (JSONObject album : where(all("albums"), "uid", p[1])) {
				list.addAll(sorted(where(all("tracks"), "album_id", album.getString("id")), params.get("sort")));
			}
			return page(tracks(list), "tracks", params);
		}
		if (p.length == 3 && p[0].equals("albums") && p[2].equals("tracks")) {
			List<JSONObject> list = sorted(where(all("tracks"), "album_id", p[1]), params.get("sort"));
			String trackId = params.get("track_id");
			// Only when no page was asked for: with per_page 20 and the track at index 45, page
			// becomes 45 / 20 + 1 = 3.
			if (trackId != null && !params.containsKey("page")) {
				// the page that holds the track
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getString("id").equals(trackId)) {
						params.put("page", String.valueOf(i / perPage(params) + 1));
					}
				}
			}
			return page(tracks(list), "tracks", params);
		}
		if (p.length == 1 && p[0].equals("tracks")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			String ids = params.get("ids");
			// Ids are comma-separated and trimmed; unknown ids add nothing, a repeated id repeats
			// its track, and the result is not paged.
			for (String id : ids == null ? new String[0] : ids.split(",")) {
				list.addAll(where(all("tracks"), "id", id.trim()));
			}
			JSONObject o = ok();
			o.put("tracks", tracks(list));
			return o;
		}
		if (p.length == 2 && p[0].equals("explore") && p[1].equals("tracks")) {
			// Without category_id every track whose album exists is ranked.
			return page(byPlays(tracks(inCategory(all("tracks"), category))), "tracks", params);
		}
		if (p.length == 2 && p[0].equals("search")) {
			// An empty q matches every row whose field is present, since every string contains "".
			String q = params.get("q") == null ? "" : params.get("q").toLowerCase(Locale.ROOT);
			if (p[1].equals("tracks")) {
				return page(tracks(matching(inCategory(all("tracks"), category), q, "title")), "tracks", params);
			}
			if (p[1].equals("albums")) {
				// the album search gives its times in seconds
				List<JSONObject> found = albums(byPlays(matching(where(all("albums"), "category_id", category), q, "title", "tag_name")));
				for (JSONObject a : found) {
					// For example 1500000000000 becomes 1500000000.
					a.put("created_at", a.getLongValue("created_at") / 1000);
					a.put("updated_at", a.getLongValue("updated_at") / 1000);
				}
				return page(found, "albums", params);
			}
			if (p[1].equals("zhubos")) {
				return page(zhubos(matching(all("zhubos"), q, "nickname", "person_describe")), "zhubos", params);
			}
		}
		return null;
	}

	/** The title of the track id, "" when there is none; also while the server is not started. */
	static String trackTitle(String id) {
		// Parses the file on each call when the server has not been started.
		JSONObject d = data != null ? data : JSON.parseObject(HttpStandIn.data("audio.json"));
		for (Object t : d.getJSONArray("tracks")) {
			if (((JSONObject) t).getString("id").equals(id)) {
				return ((JSONObject) t).getString("title");
			}
		}
		return "";
	}

	private static JSONObject ok() {
		// The true flag keeps keys in insertion order, so ret comes first in every reply.
		JSONObject o = new JSONObject(true);
		o.put("ret", 0);
		return o;
	}

	private static JSONObject error(int ret, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("ret", ret);
		o.put("msg", msg);
		return o;
	}

	private static List<JSONObject> all(String key) {
		JSONArray array = data.getJSONArray(key);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.size(); i++) {
			// A top-level copy of each row, so put and remove on it leave the loaded data
			// unchanged.
			list.add(array.getJSONObject(i).clone());
		}
		return list;
	}

	/** Rows whose field equals value; no value, "0" or "null" for an id keeps all. */
	private static List<JSONObject> where(List<JSONObject> list, String field, String value) {
		// The "0" and "null" exemption applies only to fields ending in "_id", so "id" or
		// "tag_name" with "0" still filters.
		if (value == null || value.isEmpty() || (field.endsWith("_id") && (value.equals("0") || value.equals("null")))) {
			return list;
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			// Compared through getString, so a numeric 12 in the data matches the parameter "12".
			if (value.equals(o.getString(field))) {
				out.add(o);
			}
		}
		return out;
	}

	private static List<JSONObject> matching(List<JSONObject> list, String q, String... fields) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			for (String f : fields) {
				String v = o.getString(f);
				// q arrives lower-cased; the break adds a row once even when several fields match.
				if (v != null && v.toLowerCase(Locale.ROOT).contains(q)) {
					out.add(o);
					break;
				}
			}
		}
		return out;
	}

	/** Tracks whose album is in the category. */
	private static List<JSONObject> inCategory(List<JSONObject> tracks, String category) {
		List<String> ids = new ArrayList<String>();
		// A null category keeps every album, so only tracks whose album_id names no album are
		// dropped.
		for (JSONObject album : where(all("albums"), "category_id", category)) {
			ids.add(album.getString("id"));
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : tracks) {
			if (ids.contains(t.getString("album_id"))) {
				out.add(t);
			}
		}
		return out;
	}

	private static List<JSONObject> byPlays(List<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				// Most plays first; a missing count reads as 0, and the stable sort keeps file
				// order on ties.
				return Long.compare(b.getLongValue("plays_count"), a.getLongValue("plays_count"));
			}
		});
		return list;
	}

	/** Tracks by time, oldest first unless sort is desc. */
	private static List<JSONObject> sorted(List<JSONObject> list, final String sort) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(a.getLongValue("created_at"), b.getLongValue("created_at"));
				// Any sort other than "desc", null included, gives oldest first.
				return "desc".equals(sort) ? -c : c;
			}
		});
		return list;
	}

	private static List<JSONObject> covered(List<JSONObject> list, String... keys) {
		for (JSONObject o : list) {
			// The single cover moves to each key; a row without one gets null values, which
			// toJSONString leaves out by default.
			Object cover = o.remove("cover");
			for (String k : keys) {
				o.put(k, cover);
			}
		}
		return list;
	}

	private static List<JSONObject> albums(List<JSONObject> list) {
		for (JSONObject a : list) {
			// tracks_count counts the album's tracks; the embedded zhubo is the first announcer
			// with the album's uid, itself given its own tracks_count and avatar.
			a.put("tracks_count", where(all("tracks"), "album_id", a.getString("id")).size());
			List<JSONObject> zhubo = zhubos(where(all("zhubos"), "uid", a.getString("uid")));
			if (!zhubo.isEmpty()) {
				a.put("zhubo", zhubo.get(0));
			}
		}
		return covered(list, "cover_url_small", "cover_url_large");
	}

	private static List<JSONObject> zhubos(List<JSONObject> list) {
		for (JSONObject z : list) {
			int count = 0;
			// An announcer's count is the sum over all of their albums.
			for (JSONObject album : where(all("albums"), "uid", z.getString("uid"))) {
				count += where(all("tracks"), "album_id", album.getString("id")).size();
			}
			z.put("tracks_count", count);
		}
		return covered(list, "avatar_url_middle");
	}

	private static List<JSONObject> tracks(List<JSONObject> list) {
		for (JSONObject t : list) {
			List<JSONObject> album = where(all("albums"), "id", t.getString("album_id"));
			if (!album.isEmpty()) {
				t.put("uid", album.get(0).get("uid"));
				t.put("cover_url_small", album.get(0).get("cover"));
				t.put("cover_url_large", album.get(0).get("cover"));
			}
			t.put("play_url_64", URL + "/audio/" + t.getString("id") + ".mp3");
		}
		return list;
	}

	private static int perPage(Map<String, String> params) {
		try {
			// A missing or non-numeric per_page gives 20, and anything below 1 gives 1.
			return Math.max(1, Integer.parseInt(params.get("per_page")));
		} catch (NumberFormatException e) {
			return 20;
		}
	}

	/** One page of the list with its counts. */
	private static JSONObject page(List<JSONObject> list, String key, Map<String, String> params) {
		int per = perPage(params);
		int page;
		try {
			page = Math.max(1, Integer.parseInt(params.get("page")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		JSONObject o = ok();
		o.put("total_count", list.size());
		// Rounded up: 45 rows at 20 per page give 3 pages, and no rows give 0.
		o.put("total_page", (list.size() + per - 1) / per);
		o.put("current_page", page);
		// A page past the end starts at the list's end and comes out empty: page 4 of 45 rows
		// starts at 45.
		int from = Math.min(list.size(), (page - 1) * per);
		// Copied so the reply holds a plain list rather than a view of the source list.
		o.put(key, new ArrayList<JSONObject>(list.subList(from, Math.min(list.size(), from + per))));
		return o;
	}

	private static byte[] image(String colour) {
		int rgb;
		try {
			rgb = Integer.parseInt(colour, 16);
		} catch (NumberFormatException e) {
			// A colour that is not hexadecimal gives grey.
			rgb = 0x888888;
		}
		// A 48 by 48 picture filled row by row with the one colour.
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[48];
		Arrays.fill(row, rgb);
		for (int y = 0; y < 48; y++) {
			img.setRGB(0, y, 48, 1, row, 0, 48);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", bos);
		} catch (IOException e) {
			// Rethrown unchecked so the handler's RuntimeException branch answers 500.
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}
}
