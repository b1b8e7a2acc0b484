/*
 * Stand-in for the TV guide server (the *.example:8888 hosts of the TV guide screens): areas
 * (provinces and cities), TV providers by city, a provider's channels with their numbers, what is
 * on now (by channel category, by genre, top lists, favourites), a channel's programmes of one
 * day, programme detail, and the channel logos and programme posters as small PNGs. Data from
 * stubs/data/tvguide.json: each channel's daily schedule (slots may be limited to weekdays);
 * "now" is this machine's clock. A programme id is "channel-yyyyMMdd-HHmm".
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class TvGuideStandIn {
	/** Image paths as the app appends them to its image hosts (which carry no port). */
	static final String IMG = ":" + HttpStandIn.PORT + "/tvguide/img/";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static JSONObject data;

	public static void register() {
		data = JSON.parseObject(HttpStandIn.data("tvguide.json"));
		HttpStandIn.handle("/position/getSupPosition", (p, q) -> positions(q, false));
		HttpStandIn.handle("/enterainment/getPostion", (p, q) -> positions(q, true));
		HttpStandIn.handle("/sup/getComSupByCityId", (p, q) -> providers(q));
		HttpStandIn.handle("/sup/getTvChannelBySupId", (p, q) -> providerChannels(q, false));
		HttpStandIn.handle("/sup/getOtherTvChannelBySupId", (p, q) -> providerChannels(q, true));
		HttpStandIn.handle("/enterainment/getTopChannelPro", (p, q) -> channelsNow(q, 0));
		HttpStandIn.handle("/enterainment/getTvProCurrByTvType", (p, q) -> channelsNow(q, intParam(q, "type", 0)));
		HttpStandIn.handle("/enterainment/getTopChannelCurrPro", (p, q) -> contentNow(q, 0));
		HttpStandIn.handle("/enterainment/getTvCurrByProByFtType", (p, q) -> contentNow(q, intParam(q, "type", 0)));
		HttpStandIn.handle("/enterainment/getLoveChannelCurrPro", (p, q) -> loveNow(q));
		HttpStandIn.handle("/enterainment/getTvProWeekByChannel", (p, q) -> dayProgrammes(q));
		HttpStandIn.handle("/enterainment/getTvByPro", (p, q) -> programme(q));
		HttpStandIn.handleBytes("/tvguide/img/", TvGuideStandIn::image);
	}

	/** A parameter the app sent as null arrives as "null" or empty. */
	private static String param(Map<String, String> q, String name) {
		String v = q.get(name);
		return v == null || v.isEmpty() || "null".equals(v) ? null : v;
	}

	private static int intParam(Map<String, String> q, String name, int def) {
		String v = param(q, name);
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static List<JSONObject> list(String name) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : data.getJSONArray(name)) {
			list.add((JSONObject) o);
		}
		return list;
	}

	private static JSONObject find(String list, String id) {
		for (JSONObject o : list(list)) {
			if (o.getString("id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The comma list of channel ids the app sends ("0" when it has none), in its order. */
	private static Set<String> ids(String csv) {
		Set<String> set = new LinkedHashSet<String>();
		if (csv != null) {
			for (String s : csv.split(",")) {
				if (!s.trim().isEmpty() && find("channels", s.trim()) != null) {
					set.add(s.trim());
				}
			}
		}
		return set;
	}

	private static String answer(String field, JSONArray items) {
		JSONObject out = new JSONObject();
		out.put(field, items);
		return out.toJSONString();
	}

	/** Without cityId the provinces (getPostion) or all cities (getSupPosition); with it, the cities of that province. */
	static String positions(Map<String, String> q, boolean provinces) {
		String province = param(q, "cityId");
		JSONArray position = new JSONArray();
		List<JSONObject> from = province == null && provinces ? list("provinces") : list("cities");
		for (JSONObject c : from) {
			if (province == null || province.equals(c.getString("province"))) {
				JSONObject item = new JSONObject();
				item.put("positionId", c.getString("id"));
				item.put("positionName", c.getString("name"));
				position.add(item);
			}
		}
		return answer("position", position);
	}

	static String providers(Map<String, String> q) {
		String city = param(q, "cityId");
		JSONArray sup = new JSONArray();
		for (JSONObject p : list("providers")) {
			if (city != null && p.getJSONArray("cities").contains(city)) {
				JSONObject item = new JSONObject();
				item.put("supId", p.getString("id"));
				item.put("supName", p.getString("name"));
				sup.add(item);
			}
		}
		return answer("sup", sup);
	}

	/** The provider's channels with its numbers; "other" leaves out those of controlChannels. */
	static String providerChannels(Map<String, String> q, boolean other) {
		JSONObject p = find("providers", String.valueOf(param(q, "supId")));
		Set<String> control = other ? ids(param(q, "controlChannels")) : Collections.<String> emptySet();
		JSONArray channel = new JSONArray();
		if (p != null) {
			JSONObject numbers = p.getJSONObject("numbers");
			for (JSONObject c : list("channels")) {
				String id = c.getString("id");
				if (numbers.containsKey(id) && !control.contains(id)) {
					JSONObject item = new JSONObject();
					item.put("channelId", id);
					item.put("channelName", c.getString("name"));
					item.put("channelLogo", IMG + "c" + id + ".png");
					item.put("channelNo", numbers.getString(id));
					channel.add(item);
				}
			}
		}
		return answer("channel", channel);
	}

	/** One slot of a channel's day: start time, name (episode filled in from the date), genre, id. */
	static final class Slot {
		String channel, time, name, id;
		int genre;
		LocalDate day;
	}

	/** The programmes of a channel on a day, by start time. */
	static List<Slot> day(String channel, LocalDate day) {
		JSONObject schedules = data.getJSONObject("schedules");
		JSONArray slots = schedules.containsKey(channel) ? schedules.getJSONArray(channel) : schedules.getJSONArray("default");
		String weekday = String.valueOf(day.getDayOfWeek().getValue());
		List<Slot> list = new ArrayList<Slot>();
		for (Object o : slots) {
			JSONObject s = (JSONObject) o;
			if (s.containsKey("days") && !s.getString("days").contains(weekday)) {
				continue;
			}
			Slot slot = new Slot();
			slot.channel = channel;
			slot.time = s.getString("t");
			slot.name = s.getString("name").replace("{ep}", String.valueOf(day.getDayOfYear()));
			slot.genre = s.getIntValue("genre");
			slot.day = day;
			slot.id = channel + "-" + day.format(DAY) + "-" + slot.time.replace(":", "");
			list.add(slot);
		}
		list.sort((a, b) -> a.time.compareTo(b.time));
		return list;
	}

	/** Index of the programme on now in a day's list (the last one started). */
	private static int nowIndex(List<Slot> slots, LocalDateTime now) {
		String hm = String.format("%02d:%02d", now.getHour(), now.getMinute());
		int index = 0;
		for (int i = 0; i < slots.size(); i++) {
			if (slots.get(i).time.compareTo(hm) <= 0) {
				index = i;
			}
		}
		return index;
	}

	private static Slot nowOn(String channel) {
		LocalDateTime now = LocalDateTime.now();
		List<Slot> slots = day(channel, now.toLocalDate());
		return slots.get(nowIndex(slots, now));
	}

	private static String poster(Slot s) {
		return IMG + "p" + s.channel + "-" + s.time.replace(":", "") + ".png";
	}

	/** The remote's channels (controlChannels) of a category (0 all), by rank. */
	private static List<JSONObject> channels(Set<String> control, int type) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : list("channels")) {
			if (control.contains(c.getString("id")) && (type == 0 || c.getIntValue("type") == type)) {
				list.add(c);
			}
		}
		list.sort((a, b) -> a.getIntValue("rank") - b.getIntValue("rank"));
		return list;
	}

	/** The top list (at most top, then paged) or all of one page range. */
	private static <T> List<T> page(List<T> list, Map<String, String> q) {
		int top = intParam(q, "top", 0);
		if (top > 0 && list.size() > top) {
			list = list.subList(0, top);
		}
		int rows = intParam(q, "rows", 0);
		if (rows <= 0) {
			return list;
		}
		int from = (Math.max(intParam(q, "page", 1), 1) - 1) * rows;
		return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(from + rows, list.size()));
	}

	/** Now and next programme of the remote's channels: all by rank (type 0, top list) or of one category. */
	static String channelsNow(Map<String, String> q, int type) {
		LocalDateTime now = LocalDateTime.now();
		JSONArray p = new JSONArray();
		for (JSONObject c : page(channels(ids(param(q, "controlChannels")), type), q)) {
			String id = c.getString("id");
			List<Slot> slots = day(id, now.toLocalDate());
			int i = nowIndex(slots, now);
			Slot cur = slots.get(i);
			Slot next = i + 1 < slots.size() ? slots.get(i + 1) : day(id, now.toLocalDate().plusDays(1)).get(0);
			JSONObject item = new JSONObject();
			item.put("c1", id);
			item.put("pId1", cur.id);
			item.put("p1", cur.name);
			item.put("t1", cur.time);
			item.put("pId2", next.id);
			item.put("p2", next.name);
			item.put("t2", next.time);
			item.put("channelLogo", IMG + "c" + id + ".png");
			p.add(item);
		}
		return answer("p", p);
	}

	private static JSONObject content(JSONObject c, Slot s) {
		JSONObject item = new JSONObject();
		item.put("c1", c.getString("id"));
		item.put("c2", c.getString("name"));
		item.put("p1", s.name);
		item.put("p2", String.valueOf(s.day.getDayOfWeek().getValue()));
		item.put("t1", s.time);
		item.put("channelLogo", IMG + "c" + c.getString("id") + ".png");
		item.put("purl", poster(s));
		return item;
	}

	/** What is on now on the remote's channels: by channel rank (genre 0, top list) or of one genre, paged. */
	static String contentNow(Map<String, String> q, int genre) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject c : channels(ids(param(q, "controlChannels")), 0)) {
			Slot s = nowOn(c.getString("id"));
			if (genre == 0 || s.genre == genre) {
				items.add(content(c, s));
			}
		}
		return answer("p", new JSONArray(new ArrayList<Object>(page(items, q))));
	}

	/** What is on now on the favourite channels, in the order sent. */
	static String loveNow(Map<String, String> q) {
		JSONArray p = new JSONArray();
		for (String id : ids(param(q, "loveChannels"))) {
			p.add(content(find("channels", id), nowOn(id)));
		}
		return answer("p", p);
	}

	private static LocalDate date(String s) {
		if (s == null) {
			return null;
		}
		try {
			String[] d = s.trim().split("-");
			return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A channel's programmes on the day asked for (yyyy-MM-dd). */
	static String dayProgrammes(Map<String, String> q) {
		String channel = param(q, "channel");
		LocalDate day = date(param(q, "date"));
		JSONArray p = new JSONArray();
		if (channel != null && day != null && find("channels", channel) != null) {
			for (Slot s : day(channel, day)) {
				JSONObject item = new JSONObject();
				item.put("p1", s.name);
				item.put("p2", s.id);
				item.put("t1", s.time);
				item.put("purl", poster(s));
				p.add(item);
			}
		}
		return answer("p", p);
	}

	/** Detail of the programme with that id; its other showings on the channel this week in c. */
	static String programme(Map<String, String> q) {
		String[] id = String.valueOf(param(q, "pId")).split("-");
		if (id.length != 3 || find("channels", id[0]) == null) {
			return "{}";
		}
		JSONObject c = find("channels", id[0]);
		LocalDate day;
		try {
			day = LocalDate.parse(id[1], DAY);
		} catch (RuntimeException e) {
			return "{}";
		}
		for (Slot s : day(id[0], day)) {
			if (s.time.replace(":", "").equals(id[2])) {
				JSONObject out = new JSONObject();
				out.put("pname", s.name);
				out.put("purl", poster(s));
				out.put("pinfo", s.name + " - " + c.getString("name") + " " + day + " " + s.time);
				JSONArray other = new JSONArray();
				for (int i = 0; i < 7; i++) {
					for (Slot o : day(id[0], day.plusDays(i))) {
						if (o.name.equals(s.name)) {
							JSONObject item = new JSONObject();
							item.put("c1", id[0]);
							item.put("w", String.valueOf(o.day.getDayOfWeek().getValue()));
							item.put("cname", c.getString("name"));
							item.put("t", o.time);
							other.add(item);
						}
					}
				}
				out.put("c", other);
				return out.toJSONString();
			}
		}
		return "{}";
	}

	/** A small PNG of one colour made from the image's name. */
	static byte[] image(String path) {
		if (!path.endsWith(".png")) {
			return null;
		}
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", bos);
		} catch (IOException e) {
			return null;
		}
		return bos.toByteArray();
	}
}
