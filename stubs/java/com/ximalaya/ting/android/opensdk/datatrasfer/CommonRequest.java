/*
 * Replacement of the audio SDK's request client, written for this project from its callers: the
 * SDK and its content service can't be had here. Each call sends one HTTP GET to the content
 * server (http://3rd.ximalaya.com, mapped to the stand-in by the hosts file) on a background
 * thread, parses its JSON into the model classes and answers the callback on the main thread.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.LastPlayTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonRequest {
	/** The content server. */
	public static final String HOST = "http://3rd.ximalaya.com";
	/** Error code of a request that got no answer from the server. */
	public static final int ERROR_NETWORK = 604;
	/** Error code of an answer that can't be read. */
	public static final int ERROR_PARSE = 605;

	private static CommonRequest instance;
	private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "audio-sdk-request");
		t.setDaemon(true);
		return t;
	});
	private Context context;
	private String appSecret;
	private int defaultPagesize = 20;

	public static synchronized CommonRequest getInstanse() {
		if (instance == null) {
			instance = new CommonRequest();
		}
		return instance;
	}

	/**
	 * The app secret is stored here but no request reads it, so every call is sent without a
	 * signature; the SDK's own init uses this secret to sign the requests it sends.
	 */
	public void init(Context context, String appSecret) {
		this.context = context.getApplicationContext();
		this.appSecret = appSecret;
	}

	/** The page size of the following paged calls. */
	public void setDefaultPagesize(int size) {
		defaultPagesize = size;
	}

	public int getDefaultPagesize() {
		return defaultPagesize;
	}

	/** All categories. */
	public static void getCategories(Map<String, String> params, final IDataCallBack<CategoryList> callBack) {
		send("/categories", params, false, callBack, new Parser<CategoryList>() {
			@Override
			public CategoryList parse(JSONObject json) {
				CategoryList list = new CategoryList();
				for (JSONObject o : items(json, "categories")) {
					Category category = new Category();
					category.setId(o.getLongValue("id"));
					category.setCategoryName(o.getString("name"));
					category.setCoverUrlSmall(o.getString("cover_url_small"));
					category.setCoverUrlMiddle(o.getString("cover_url_middle"));
					category.setCoverUrlLarge(o.getString("cover_url_large"));
					list.getCategories().add(category);
				}
				return list;
			}
		});
	}

	/** Tags of a category: category_id, type. */
	public static void getTags(Map<String, String> params, final IDataCallBack<TagList> callBack) {
		send("/categories/" + params.get("category_id") + "/tags", params, false, callBack, new Parser<TagList>() {
			@Override
			public TagList parse(JSONObject json) {
				TagList list = new TagList();
				for (JSONObject o : items(json, "tags")) {
					Tag tag = new Tag();
					tag.setTagName(o.getString("name"));
					tag.setCoverUrlSmall(o.getString("cover_url_small"));
					list.getTagList().add(tag);
				}
				return list;
			}
		});
	}

	/** Hot albums of a category, of one tag when tag_name is given: category_id, tag_name, page. */
	public static void getAlbums(Map<String, String> params, final IDataCallBack<AlbumList> callBack) {
		send("/categories/" + params.get("category_id") + "/hot_albums", params, true, callBack, new Parser<AlbumList>() {
			@Override
			public AlbumList parse(JSONObject json) {
				AlbumList list = new AlbumList();
				list.setTotalCount(json.getIntValue("total_count"));
				list.setTotalPage(json.getIntValue("total_page"));
				list.setCurrentPage(json.getIntValue("current_page"));
				list.setAlbums(albums(json));
				return list;
			}
		});
	}

	/** Albums found by a query: q, category_id, page. */
	public static void getSearchedAlbums(Map<String, String> params, final IDataCallBack<SearchAlbumList> callBack) {
		send("/search/albums", params, true, callBack, new Parser<SearchAlbumList>() {
			@Override
			public SearchAlbumList parse(JSONObject json) {
				SearchAlbumList list = new SearchAlbumList();
				list.setTotalCount(json.getIntValue("total_count"));
				list.setTotalPage(json.getIntValue("total_page"));
				list.setCurrentPage(json.getIntValue("current_page"));
				list.setAlbums(albums(json));
				return list;
			}
		});
	}

	/** Albums of an announcer: aid, page. */
	public static void getAlbumsByAnnouncer(Map<String, String> params, final IDataCallBack<AlbumList> callBack) {
		send("/zhubo/" + params.get("aid") + "/albums", params, true, callBack, new Parser<AlbumList>() {
			@Override
			public AlbumList parse(JSONObject json) {
				AlbumList list = new AlbumList();
				list.setTotalCount(json.getIntValue("total_count"));
				list.setTotalPage(json.getIntValue("total_page"));
				list.setCurrentPage(json.getIntValue("current_page"));
				list.setAlbums(albums(json));
				return list;
			}
		});
	}

	/** Hot announcers of a category: vcategory_id, calc_dimension, page. */
	public static void getAnnouncerList(Map<String, String> params, final IDataCallBack<AnnouncerList> callBack) {
		send("/zhubo_categories/" + params.get("vcategory_id") + "/hot_zhubos", params, true, callBack, new Parser<AnnouncerList>() {
			@Override
			public AnnouncerList parse(JSONObject json) {
				AnnouncerList list = new AnnouncerList();
				list.setTotalCount(json.getIntValue("total_count"));
				list.setTotalPage(json.getIntValue("total_page"));
				list.setCurrentPage(json.getIntValue("current_page"));
				for (JSONObject o : items(json, "zhubos")) {
					list.getAnnouncerList().add(announcer(o));
				}
				return list;
			}
		});
	}

	/** Tracks of an album: album_id, page, sort (asc or desc). */
	public static void getTracks(Map<String, String> params, final IDataCallBack<TrackList> callBack) {
		send("/albums/" + params.get("album_id") + "/tracks", params, true, callBack, new Parser<TrackList>() {
			@Override
			public TrackList parse(JSONObject json) {
				return trackPage(new TrackList(), json);
			}
		});
	}

	/** The page of an album's tracks that holds a track: album_id, track_id. */
	public static void getLastPlayTracks(Map<String, String> params, final IDataCallBack<LastPlayTrackList> callBack) {
		send("/albums/" + params.get("album_id") + "/tracks", params, true, callBack, new Parser<LastPlayTrackList>() {
			@Override
			public LastPlayTrackList parse(JSONObject json) {
				return trackPage(new LastPlayTrackList(), json);
			}
		});
	}

	/** Tracks by id: ids, comma separated. */
	public static void getBatchTracks(Map<String, String> params, final IDataCallBack<BatchTrackList> callBack) {
		send("/tracks", params, false, callBack, new Parser<BatchTrackList>() {
			@Override
			public BatchTrackList parse(JSONObject json) {
				BatchTrackList list = new BatchTrackList();
				list.setTracks(tracks(json));
				list.setTotalCount(list.getTracks().size());
				return list;
			}
		});
	}

	/** Hot tracks of a category: category_id, page. */
	public static void getHotTracks(Map<String, String> params, final IDataCallBack<TrackHotList> callBack) {
		send("/explore/tracks", params, true, callBack, new Parser<TrackHotList>() {
			@Override
			public TrackHotList parse(JSONObject json) {
				return trackPage(new TrackHotList(), json);
			}
		});
	}

	/** Tracks found by a query: q, category_id, page. */
	public static void getSearchedTracks(Map<String, String> params, final IDataCallBack<SearchTrackList> callBack) {
		send("/search/tracks", params, true, callBack, new Parser<SearchTrackList>() {
			@Override
			public SearchTrackList parse(JSONObject json) {
				return trackPage(new SearchTrackList(), json);
			}
		});
	}

	private interface Parser<T> {
		T parse(JSONObject json);
	}

	/** Sends the request off the main thread and answers on it. */
	private static <T> void send(final String path, Map<String, String> params, boolean paged,
			final IDataCallBack<T> callBack, final Parser<T> parser) {
		final Map<String, String> query = new LinkedHashMap<String, String>();
		if (params != null) {
			query.putAll(params);
		}
		if (paged && !query.containsKey("per_page")) {
			query.put("per_page", String.valueOf(getInstanse().defaultPagesize));
		}
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code = ERROR_NETWORK;
				String message;
				T result = null;
				try {
					String body = get(HOST + path + "?" + encode(query));
					code = ERROR_PARSE;
					JSONObject json = JSON.parseObject(body);
					if (json.getIntValue("ret") != 0) {
						code = json.getIntValue("ret");
						throw new IllegalStateException(json.getString("msg"));
					}
					result = parser.parse(json);
					message = null;
				} catch (Exception e) {
					message = e.getMessage() == null ? e.toString() : e.getMessage();
				}
				final T answer = result;
				final int errorCode = code;
				final String errorMessage = message;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callBack == null) {
							return;
						}
						if (errorMessage == null) {
							callBack.onSuccess(answer);
						} else {
							callBack.onError(errorCode, errorMessage);
						}
					}
				});
			}
		});
	}

	private static String encode(Map<String, String> query) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : query.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != 200) {
				throw new IllegalStateException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** Fills a page of tracks: its counts and the tracks of the answer. */
	private static <T extends TrackList> T trackPage(T list, JSONObject json) {
		list.setTotalCount(json.getIntValue("total_count"));
		list.setTotalPage(json.getIntValue("total_page"));
		list.setCurrentPage(json.getIntValue("current_page"));
		list.setTracks(tracks(json));
		return list;
	}

	private static List<JSONObject> items(JSONObject json, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = json.getJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				list.add(array.getJSONObject(i));
			}
		}
		return list;
	}

	private static List<Album> albums(JSONObject json) {
		List<Album> list = new ArrayList<Album>();
		for (JSONObject o : items(json, "albums")) {
			Album album = new Album();
			album.setId(o.getLongValue("id"));
			album.setAlbumTitle(o.getString("title"));
			album.setCoverUrlSmall(o.getString("cover_url_small"));
			album.setCoverUrlLarge(o.getString("cover_url_large"));
			album.setPlayCount(o.getLongValue("plays_count"));
			album.setIncludeTrackCount(o.getLongValue("tracks_count"));
			album.setCreatedAt(o.getLongValue("created_at"));
			album.setUpdatedAt(o.getLongValue("updated_at"));
			if (o.getJSONObject("zhubo") != null) {
				album.setAnnouncer(announcer(o.getJSONObject("zhubo")));
			}
			list.add(album);
		}
		return list;
	}

	private static Announcer announcer(JSONObject o) {
		Announcer announcer = new Announcer();
		announcer.setAnnouncerId(o.getLongValue("uid"));
		announcer.setNickname(o.getString("nickname"));
		announcer.setAvatarUrl(o.getString("avatar_url_middle"));
		announcer.setAnnouncerPosition(o.getString("person_describe"));
		announcer.setReleasedTrackCount(o.getLongValue("tracks_count"));
		return announcer;
	}

	private static List<Track> tracks(JSONObject json) {
		List<Track> list = new ArrayList<Track>();
		for (JSONObject o : items(json, "tracks")) {
			Track track = new Track();
			track.setDataId(o.getLongValue("id"));
			track.setTrackTitle(o.getString("title"));
			track.setPlayUrl64(o.getString("play_url_64"));
			track.setCoverUrlSmall(o.getString("cover_url_small"));
			track.setCoverUrlLarge(o.getString("cover_url_large"));
			track.setDuration(o.getIntValue("duration"));
			track.setPlayCount(o.getLongValue("plays_count"));
			track.setCreatedAt(o.getLongValue("created_at"));
			track.setAlbumId(o.getLongValue("album_id"));
			track.setAnnouncerId(o.getLongValue("uid"));
			list.add(track);
		}
		return list;
	}
}
