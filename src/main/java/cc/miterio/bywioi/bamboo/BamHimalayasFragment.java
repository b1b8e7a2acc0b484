/*
 * Builds an audio-catalog home screen inside a device control app, using the Ximalaya open SDK's
 * CommonRequest to fetch categories, hot tracks, featured albums and top announcers. onCreateView
 * reads its arguments, loads the device record and its followed announcers from local DAOs, sizes
 * the views in initLayout and starts the four requests. Each SDK callback copies results into
 * local beans and posts a Message whose arg1 code tells one of two Handlers which view to fill:
 * handler builds the category grid and the hot-track carousel, and handleres fills the album and
 * announcer grids and collapses the category grid. Taps replace the content area R.id.id_content
 * with detail fragments, passing uid, type, deviceType and FLAG. The title back icon and the
 * hardware back key choose between a saved music list screen and popping the back stack.
 */
package cc.miterio.bywioi.bamboo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.bo.BambooList;
import cc.miterio.bywioi.bamboo.dao.BambooListDao;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.fragment.RbgAndMusicFragment;
import cc.miterio.bywioi.yun.himalayas.adapter.CategoriesAdapter;
import cc.miterio.bywioi.yun.himalayas.adapter.MyGallery;
import cc.miterio.bywioi.yun.himalayas.adapter.SpecialAdapter;
import cc.miterio.bywioi.yun.himalayas.adapter.ZhubosAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.Attention;
import cc.miterio.bywioi.yun.himalayas.bo.HotVoice;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.bo.Zhuboes;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;
import cc.miterio.bywioi.yun.util.AsyncBitmapLoader;
import cc.miterio.bywioi.yun.util.ImageCallBack;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * One onClick switch serves every view that initLayout registers with this, including the title
 * icons and both "more" headers.
 */
public class BamHimalayasFragment extends Fragment implements View.OnClickListener{
	private Context context;
	private PopupWindow popupwindow;
	private View view, customView;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private String uid;
	private MicroSmartApplication app;
	private ImageView title_more;
	private FrameLayout lunbotu;
	private GridView gridView;
	private TextView hotzhubo, title_content, specialmore;
	private LinearLayout specialTitle, zhubo;
	private ImageView hotzhuboImage, title_back, specialImage;
	private GridView specialgrid, zhubosgrid;
	/**
	 * True while the category grid shows listAll. handler code 1 sets it and handleres code 0
	 * clears it. The grid click listener reads it to decide whether the "more" slot expands the
	 * grid or opens a category.
	 */
	private boolean isOpen = false;
	private CategoriesAdapter adapter;
	/**
	 * Collapsed grid data: up to seven real categories followed by a sentinel with id -1. It is
	 * rebuilt only when getCategories succeeds.
	 */
	private List<Category> list;
	/**
	 * Expanded grid data: every category followed by a sentinel with id -2 that collapses the grid
	 * again.
	 */
	private List<Category> listAll;
	private AsyncBitmapLoader asyncBitmapLoader;
	private int width;
	private SpecialAdapter specialAdapter;
	private ZhubosAdapter zhubosAdapter;
	private List<SpecialCount> specialCounts;
	private List<Zhuboes> zhubos;
	/**
	 * A value of 7 hides the carousel and the menu icon in initLayout. onCreateView overwrites it
	 * with Bundle.getInt, which gives 0 for a missing key, so 7 survives only when there is no
	 * arguments bundle.
	 */
	private int type = 7;
	private String listtype;
	private String frag;
	/**
	 * Announcers the user follows for this device. getAnnouncerList compares ids against it to
	 * mark each announcer.
	 */
	private List<Attention> attentionlist = new ArrayList<Attention>();
	private BambooListDao bambooListDao;
	private HimalayasAttentionDao himalayasAttentionDao;
	private String FLAG;
	private String deviceType;
	private MyGallery gallery = null;
	private LinearLayout ll_focus_indicator_container = null;
	/**
	 * Placeholder drawables for the carousel. When hotVoices is empty, its size is also the
	 * modulus used to map gallery positions to indicators.
	 */
	private ArrayList<Drawable> imgList = new ArrayList<Drawable>();
	private ImageAdapter imageAdapter;
	/**
	 * View id of the indicator dot that is currently highlighted. It starts at 0, matching the
	 * first carousel item.
	 */
	private int preSelImgIndex = 0;
	private List<HotVoice> hotVoices = new ArrayList<HotVoice>();
	/**
	 * Index of the last clicked hot track, passed to the player under the key "arg2".
	 */
	private int arg2;
	/**
	 * Popup menu state: 0 means hidden and 1 means shown. onClick and the popup's own listeners
	 * flip it.
	 */
	private int popwindow = 0;
	/**
	 * Set before the category request and cleared only in onError. After one success, later
	 * getCategories calls send nothing.
	 */
	private boolean cLoading = false;
	/**
	 * Screen size from PhoneTool. Every height in this class is scaled as phoneheight * n / 1138,
	 * or / 1136 in the carousel code.
	 */
	private int phonewidth, phoneheight;
	private LinearLayout nowifi;
	private ScrollView wifi;
	private String tmDevice, tmSerial, androidId;
	private String uniqueId;
	/**
	 * The hosting activity is kept as context. Later code casts it to Activity and uses it for
	 * resources and DAOs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's own layout_ attributes are not
		// applied from a container.
		view = inflater.inflate(R.layout.bamhimalayas, null);
		Bundle bundle = getArguments();
		// Without arguments, uid, listtype, frag, deviceType and FLAG stay null and type keeps 7.
		if (bundle != null) {
			uid = bundle.getString("uid");
			listtype = bundle.getString("listtype");
			frag = bundle.getString("frag");
			type = bundle.getInt("type");
			deviceType = bundle.getString("deviceType");
			FLAG = bundle.getString("FLAG");
		}
		// The popup menu is built once here and reused each time the menu icon is tapped.
		customView = LayoutInflater.from(context).inflate(
				R.layout.popup_himalaya, null);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full display width in pixels, handed to ImageAdapter.
		width = dm.widthPixels;
		asyncBitmapLoader = new AsyncBitmapLoader();
		wifiDevicesDao = new WifiDevicesDao(context);
		// The device is looked up by the uid argument together with the logged-in user id.
		// Navigation bundles and both DAO queries read its uid and username.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, app.getU_id());
		bambooListDao = new BambooListDao(context);
		himalayasAttentionDao = new HimalayasAttentionDao(context);
		// Followed announcers must be loaded before the announcer callback runs, because that
		// callback reads this list.
		attentionlist = himalayasAttentionDao.queryAllAttention(wifiDevice.getUsername(), wifiDevice.getUid());
		
		// These must be set before initLayout runs, since it sizes every header and grid from
		// them.
		phonewidth = PhoneTool.getViewWandH((Activity)context)[0];
	 	 phoneheight = PhoneTool.getViewWandH((Activity)context)[1];
	 	TelephonyManager tm = (TelephonyManager)getActivity().getBaseContext().
			      getSystemService(Context.TELEPHONY_SERVICE);
			      // The "" + prefix turns a null id into the text "null", so the hashCode calls
			      // below cannot fail on null.
			      tmDevice = "" + tm.getDeviceId();
			      tmSerial = "" + tm.getSimSerialNumber();
			      androidId = "" + android.provider.Settings.Secure.getString(getActivity().getContentResolver(), 
			                        android.provider.Settings.Secure.ANDROID_ID);
			                         
			      // The high 64 bits come from the Android id's hash. The low 64 bits put the
			      // device-id hash in the upper half and OR in the SIM serial hash.
			      UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			      uniqueId = deviceUuid.toString();
		// Requests go out before initLayout. Their results touch views only through handler
		// messages, which are processed after this method returns on the main thread.
		getHotTracks();

	
		initLayout();
		getCategories();
		getAlbums();
		getAnnouncerList();
		return view;
	}

	/**
	 * Asks the SDK for all categories and derives both grid lists from one answer. It then posts
	 * code 0 to handler to show the collapsed list.
	 */
	private void getCategories() {
		if (!cLoading) {
			cLoading = true;
			Map<String, String> map = new HashMap<>();
			CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {
				@Override
				public void onError(int i, String s) {
					cLoading = false;
				}

				@Override
				public void onSuccess(CategoryList result) {
					if (getActivity() == null) return;// an answer that arrives after the screen was closed
					List<Category> categories = result.getCategories();
					// A null or empty answer posts nothing, so the grid stays empty and cLoading
					// stays true.
					if (categories != null && categories.size() > 0) {
						list = new ArrayList<Category>();
						listAll = new ArrayList<Category>();
						// Collapsed view holds the first seven categories (all of them when there
						// are fewer) plus a "more" entry with id -1.
						for (int i = 0; i < Math.min(7, categories.size()); i++) {
							list.add(categories.get(i));
						}
						// Sentinel "more" entry with empty cover URLs. The grid click listener
						// recognises it by id -1.
						Category category = new Category();
						category.setId(-1);
						category.setCategoryName(getActivity().getString(R.string.more));
						category.setCoverUrlLarge("");
						category.setCoverUrlMiddle("");
						category.setCoverUrlSmall("");
						list.add(category);
						// Example: with 10 categories, list holds 8 entries (7 plus "more") and
						// listAll holds 11 (10 plus "pack up").
						for (int i = 0; i < categories.size(); i++) {
							listAll.add(categories.get(i));
						}
						Category category1 = new Category();
						category1.setId(-2);
						category1.setCategoryName(getActivity().getString(R.string.packUp));
						category1.setCoverUrlLarge("");
						category1.setCoverUrlMiddle("");
						category1.setCoverUrlSmall("");
						listAll.add(category1);
						// Code 0 on handler creates the category adapter the first time. Later it
						// only refreshes the existing adapter.
						Message message = new Message();
						message.arg1 = 0;
						handler.sendMessage(message);
					}
				}
			});
		}
	}

	/**
	 * Fetches the first page of albums for category 0 as featured specials. On a non-empty result
	 * it posts code 1 to handleres.
	 */
	private void getAlbums() {
		Map<String, String> map = new HashMap<>();
		map.put("category_id", "0");
		map.put("page", "1");
		// The page size lives on the shared request instance and the other loaders set 5 and 6. It
		// is therefore set right before each request.
		CommonRequest.getInstanse().setDefaultPagesize(4);
		CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {

			@Override
			public void onError(int code, String message) {

			}

			@Override
			public void onSuccess(AlbumList result) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if (result != null) {
					List<Album> albumList = result.getAlbums();
					// The list is replaced on every non-null answer. A message is posted only when
					// albums came back.
					specialCounts = new ArrayList<SpecialCount>();
					if (albumList != null && albumList.size() > 0) {
						for (Album album : albumList) {
							SpecialCount specialCount = new SpecialCount();
							// Numbers are stored as strings because SpecialCount keeps its counts
							// and id as text.
							String id = album.getId() + "";
							specialCount.setId(id);
							specialCount.setTitle(album.getAlbumTitle());
							specialCount.setPlays_count(album.getPlayCount() + "");
							// The update time is converted from milliseconds to a display string
							// by DateUtil.
							specialCount.setLast_uptrack_at(DateUtil.millisecondToDateStr1(album.getUpdatedAt()));
							specialCount.setTracksCount(album.getIncludeTrackCount() + "");
							specialCount.setCoverurlLarge(album.getCoverUrlLarge());
							specialCounts.add(specialCount);
						}
						Message message = new Message();
						message.arg1 = 1;
						handleres.sendMessage(message);
					}
				}
			}

		});
	}

	/**
	 * Fetches six top announcers for category 0 and flags those the user follows. It then posts
	 * code 2 to handleres.
	 */
	private void getAnnouncerList() {
		Map<String, String> map = new HashMap<>();
		map.put("vcategory_id", "0");
		map.put("calc_dimension", "1");
		CommonRequest.getInstanse().setDefaultPagesize(6);
		CommonRequest.getAnnouncerList(map, new IDataCallBack<AnnouncerList>() {

			@Override
			public void onError(int code, String message) {

			}

			@Override
			public void onSuccess(AnnouncerList result) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if (result != null) {
					zhubos = new ArrayList<Zhuboes>();
					List<Announcer> announcers = result.getAnnouncerList();
					if (announcers != null &&  announcers.size() > 0) {
						for (Announcer announcer : announcers) {
							Zhuboes zhuboes = new Zhuboes();
							zhuboes.setUid(announcer.getAnnouncerId() + "");
							zhuboes.setNickname(announcer.getNickname());
							zhuboes.setAvatar_url_middle(announcer.getAvatarUrl());
							zhuboes.setPerson_describe(announcer.getAnnouncerPosition());
							zhuboes.setTracks_count(announcer.getReleasedTrackCount() + "");
							// Starts as not followed (0) and becomes 1 when any attention entry's
							// id string equals the announcer id. For example, announcer 123
							// matches an entry with id "123". Duplicate matches still give 1.
							zhuboes.setValue(0);
							for (int j = 0; j < attentionlist.size(); j++) {
								if (attentionlist.get(j).getId().equals(announcer.getAnnouncerId() + "")) {
									zhuboes.setValue(1);
								}
							}
							zhubos.add(zhuboes);
						}
						// Code 2 on handleres rebuilds the announcer grid. The same code on
						// handler builds the carousel, so the target Handler matters.
						Message message = new Message();
						message.arg1 = 2;
						handleres.sendMessage(message);
					}
				}
			}

		});
	}

	/**
	 * Fetches five hot tracks for the carousel and copies title, cover, 64-kbps play URL, date,
	 * id, play count and duration into HotVoice beans.
	 */
	private void getHotTracks() {
		Map<String, String> map = new HashMap<>();
		map.put("category_id", "0");
		map.put("page", "1");
		CommonRequest.getInstanse().setDefaultPagesize(5);
		CommonRequest.getHotTracks(map, new IDataCallBack<TrackHotList>() {
			@Override
			public void onError(int code, String message) {
				// On failure the carousel is still built: code 2 with an empty hotVoices makes it
				// use five placeholder images.
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				Message message1 = new Message();
				message1.arg1 = 2;
				handler.sendMessage(message1);
			}

			@Override
			public void onSuccess(TrackHotList result) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if (result != null) {
					// Replaced on every non-null answer. If no tracks arrive, no message is sent
					// and the carousel is not built.
					hotVoices = new ArrayList<HotVoice>();
					List<Track> tracks = result.getTracks(); 
					if (tracks != null && tracks.size() > 0) {
						for (int i = 0; i < tracks.size(); i++) {
							HotVoice hotVoice = new HotVoice();
							hotVoice.setTitle(tracks.get(i).getTrackTitle());
							hotVoice.setCoverurlLarge(tracks.get(i)
									.getCoverUrlLarge());
							hotVoice.setPlay_url_64(tracks.get(i)
									.getPlayUrl64());
							hotVoice.setCreated_at(DateUtil
									.millisecondToDateStr1(tracks.get(i)
											.getCreatedAt()));
							// The track's data id is kept as a string and later passed to the
							// player as AlbumTrackId.
							hotVoice.setId(tracks.get(i).getDataId()+"");
							hotVoice.setPlays_count(tracks.get(i).getPlayCount()+"");
							hotVoice.setDuration(tracks.get(i).getDuration());
							hotVoices.add(hotVoice);
						}
						Message message = new Message();
						message.arg1 = 2;
						handler.sendMessage(message);
					}
				}
			}
		});
	}

	
	/**
	 * Handles only code 8, which swaps the scrolling content for the no-network panel. NetPing
	 * posts it.
	 */
	private Handler handled = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 8) {
				nowifi.setVisibility(View.VISIBLE);
				wifi.setVisibility(View.GONE);
			} 
		}
		
	};
	/**
	 * 判断网络是否已连接并且能够访问外网
	 * 
	 * @param cont
	 * @return
	 */
	public static boolean getNetWorkInfo(Context cont) {
		try {
			ConnectivityManager cm = (ConnectivityManager) cont
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			// No connectivity service means the check reports no access.
			if (cm == null) {
				return false;
			}

			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			// A null active network means nothing is connected. A network that is not available is
			// treated the same way.
			if (networkinfo == null || !networkinfo.isAvailable()) {
				return false;
			} else {
				boolean netSataus = false;
				// Only a connected or connecting network is probed. The probe's result becomes the
				// answer, and it blocks for up to its timeouts, so NetPing calls this from
				// doInBackground.
				if (networkinfo.isConnectedOrConnecting()) {
					netSataus = openUrl();
				}
				return netSataus;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Fetches a fixed page and returns true only if the body contains the expected marker text, so
	 * a page that loads with other content counts as no access. Any failure, including the
	 * 1.5-second connect or read timeout, returns false.
	 */
	public static boolean openUrl() {
		boolean navalue = false;
		StringBuilder myBuilder = null;
		InputStream is = null;
		try {
			// A fixed page address. Only its body content decides the result, not just a
			// successful connection.
			URL myurl = new URL("HTTP://www.baidu.com/index.html");
			URLConnection ucon = myurl.openConnection();
			ucon.setConnectTimeout(1500);
			ucon.setReadTimeout(1500);
			is = ucon.getInputStream();
			BufferedInputStream bufferinstream = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			// The body is read byte by byte into a growable buffer that starts at 50 bytes. The
			// loop ends at end of stream.
			while ((current = bufferinstream.read()) != -1) {
				baf.append((byte) current);
			}
			// The whole body is decoded as UTF-8 only after all bytes are read, so the multi-byte
			// marker cannot be split across reads.
			myBuilder = new StringBuilder(EncodingUtils.getString(
					baf.toByteArray(), "UTF-8"));
			bufferinstream.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return navalue;
		} finally {
			// Closes the stream on both the success and the exception path. Errors from a second
			// close are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		if (myBuilder != null) {
			String value = myBuilder.toString();
			// Any occurrence of the marker text anywhere in the page counts as access.
			int i = value.indexOf("百度一下");
			if (i > -1) {
				navalue = true;
			}
		}
		return navalue;
	}
	
	/**
	 * Returns exactly what getNetWorkInfo returns for any active network type, or false for a null
	 * context.
	 */
	public boolean isWifiConnected(Context context) {
		if (context != null)
			return getNetWorkInfo(context);
		return false;
	}
	/**
	 * Code 0 collapses the category grid back to list and its original height. Every navigation in
	 * this class sends it first, so the grid is collapsed when the user returns. Code 1 fills the
	 * album grid and code 2 the announcer grid.
	 */
	private Handler handleres = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				// The adapter is null until categories arrive. The height is reset either way.
				if (adapter != null) {
					adapter.setList(list);
				}
				// Example: phoneheight 2276 gives a grid height of 2276 * 250 / 1138 = 500 px.
				android.widget.LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(phonewidth, phoneheight * 250 / 1138);
				testtvlp.gravity = Gravity.CENTER;
				gridView.setLayoutParams(testtvlp);
				isOpen = false;
			} else if (msg.arg1 == 1) {
				// The first album result creates the adapter. Later results only ask it to
				// refresh.
				if (specialAdapter == null) {
					specialAdapter = new SpecialAdapter(context, specialCounts);
					specialgrid.setAdapter(specialAdapter);
				} else {
					specialAdapter.notifyDataSetChanged();
				}

			} else if (msg.arg1 == 2) {
				// zhubos is a new list on every load, so the adapter is rebuilt around it.
				zhubosAdapter = new ZhubosAdapter(context, zhubos);
				// Setting a new adapter replaces the grid's contents at once.
				zhubosgrid.setAdapter(zhubosAdapter);
			}
		}
	};

	/**
	 * Code 0 shows categories, code 1 expands the category grid to listAll, and code 2 builds the
	 * hot-track carousel with its indicator dots.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				if (adapter == null) {
					// The adapter starts on list, the collapsed view.
					adapter = new CategoriesAdapter(context, list);
					gridView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 == 1) {
				// Code 1 is sent only from a grid tap, so the adapter already exists here.
				isOpen = true;
				adapter.setList(listAll);
				// Rows of four are assumed, with a partial row rounded up. Example: 21 entries
				// give value 5 and number 1, so 6 rows and a height of phoneheight * 780 / 1138.
				// Twenty entries give exactly 5 rows.
				int number = listAll.size() % 4;
				int value = listAll.size() / 4;
				if (number == 0) {
					android.widget.LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(phonewidth, phoneheight * 130 * value / 1138);
					testtvlp.gravity = Gravity.CENTER;
					gridView.setLayoutParams(testtvlp);
				} else {
					android.widget.LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(phonewidth, phoneheight * 130 * (value+1) / 1138);
					testtvlp.gravity = Gravity.CENTER;
					gridView.setLayoutParams(testtvlp);
				}
			} else if (msg.arg1 == 2) {
				// Order matters: placeholders first, then indicator dots sized to the same count,
				// then the gallery whose selection listener looks those dots up by id.
				InitImgList();
				ll_focus_indicator_container = (LinearLayout) view
						.findViewById(R.id.ll_focus_indicator_container);
				InitFocusIndicatorContainer();
				gallery = (MyGallery) view.findViewById(R.id.banner_gallery);
				imageAdapter = new ImageAdapter(context, width);
				gallery.setAdapter(imageAdapter);
				gallery.setFocusable(true);
				// The carousel height is phoneheight * 300 / 1138, centred in its FrameLayout.
				android.widget.FrameLayout.LayoutParams testmyPager = new FrameLayout.LayoutParams(phonewidth, phoneheight * 300 / 1138);
				testmyPager.gravity = Gravity.CENTER;
				gallery.setLayoutParams(testmyPager);
				gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View itemView, int selIndex, long id) {
						// The gallery reports huge positions because ImageAdapter is endless, so
						// they are folded back into the dot range. Example: selIndex 12 with 5
						// tracks gives dot 2.
						int i = 0;
						if (hotVoices.size() > 0) {
							i = selIndex % hotVoices.size();
						} else {
							i = selIndex % imgList.size();
						}
						// Indicator images use their index as view id

						// disable preSel img
						ImageView preSelImg = (ImageView) ll_focus_indicator_container
								.findViewById(preSelImgIndex);
						preSelImg.setImageDrawable(context
								.getResources().getDrawable(
										R.drawable.ic_focus));

						// enable current Sel img
						ImageView curSelImg = (ImageView) ll_focus_indicator_container
								.findViewById(i);
						curSelImg.setImageDrawable(context
								.getResources()
								.getDrawable(R.drawable.ic_focus_select));

						preSelImgIndex = i;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int selIndex, long arg3) {
						// Taps are ignored while the carousel shows only placeholders.
						if (hotVoices != null && hotVoices.size() > 0) {
							// Repeated subtraction has the same effect as selIndex % size.
							// Example: 12 with 5 tracks goes 12 → 7 → 2.
							if (selIndex > (hotVoices.size() - 1)) {
								while (true) {
									selIndex = selIndex - hotVoices.size();
									if (selIndex > (hotVoices.size() - 1)) {

									} else {
										break;
									}
								}
							}
							arg2 = selIndex;
							HotVoice hotVoice = hotVoices.get(selIndex);
							// For the "yunduo" device the player is RbgAndMusicFragment, and its
							// bundle also carries FLAG and TYPE 2. Device types other than yunduo
							// and bamboo open nothing.
							if (deviceType.equals("yunduo")) {
								Message message = new Message();
								message.arg1 = 0;
								handleres.sendMessage(message);
								RbgAndMusicFragment musicPlayerFragment = new RbgAndMusicFragment();
								Bundle musicBundle = new Bundle();
								musicBundle.putString("uid", wifiDevice.getUid());
								musicBundle.putString("name",
										hotVoice.getTitle());
								musicBundle.putString("url",
										hotVoice.getPlay_url_64());
								musicBundle.putInt("arg2", arg2);
								musicBundle.putInt("Album", 0);
								musicBundle.putInt("duration",
										hotVoice.getDuration());
								musicBundle.putString("FLAG", FLAG);
								musicBundle.putInt("TYPE", 2);
								musicBundle
										.putString("AlbumTrackId", hotVoice.getId());
								musicPlayerFragment.setArguments(musicBundle);
								FragmentManager musicfragmentManager = getActivity()
										.getSupportFragmentManager();
								FragmentTransaction musicTransaction = musicfragmentManager
										.beginTransaction();
								musicTransaction.setCustomAnimations(
										R.anim.fragment_in, 0, 0,
										R.anim.fragment_out);
								// add rather than replace keeps this fragment's view underneath.
								// Popping the back stack removes only the player.
								musicTransaction.add(R.id.id_content,
										musicPlayerFragment);
								musicTransaction
										.addToBackStack("RbgAndMusicFragment");
								musicTransaction.commit();
							} else if (deviceType.equals("bamboo")) {
								Message message = new Message();
								message.arg1 = 0;
								handleres.sendMessage(message);
								BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
								Bundle musicBundle = new Bundle();
								musicBundle.putString("uid", wifiDevice.getUid());
								musicBundle.putString("name",
										hotVoice.getTitle());
								musicBundle.putString("url",
										hotVoice.getPlay_url_64());
								musicBundle.putInt("arg2", arg2);
								musicBundle.putInt("Album", 0);
								musicBundle.putInt("duration",
										hotVoice.getDuration());
								musicBundle
								.putString("AlbumTrackId", hotVoice.getId());
								musicPlayerFragment.setArguments(musicBundle);
								FragmentManager musicfragmentManager = getActivity()
										.getSupportFragmentManager();
								FragmentTransaction musicTransaction = musicfragmentManager
										.beginTransaction();
								musicTransaction.setCustomAnimations(
										R.anim.fragment_in, 0, 0,
										R.anim.fragment_out);
								musicTransaction.add(R.id.id_content,
										musicPlayerFragment);
								musicTransaction
										.addToBackStack("BamMusicPlayerFragment");
								musicTransaction.commit();
							}


						}
					}
				});

				// The adapter keeps a reference to hotVoices and is refreshed so the covers start
				// loading.
				imageAdapter.setList(hotVoices);

			}
		}
	};

	/**
	 * Looks up every view, installs the click listeners and gives each strip and grid a height
	 * scaled from phoneheight. It runs before any request result is shown.
	 */
	private void initLayout() {
		title_more = (ImageView) view.findViewById(R.id.title_more);
		title_more.setVisibility(View.VISIBLE);
		title_more.setOnClickListener(this);

		lunbotu = (FrameLayout) view.findViewById(R.id.lunbotu);
		// Type 7 removes the carousel frame from layout. The menu icon becomes INVISIBLE, so it
		// still takes its space.
		if (type == 7) {
			lunbotu.setVisibility(View.GONE);
			title_more.setVisibility(View.INVISIBLE);
		}
		nowifi = (LinearLayout) view.findViewById(R.id.nowifi);
		wifi = (ScrollView) view.findViewById(R.id.wifi);
		specialTitle = (LinearLayout) view.findViewById(R.id.specialTitle);
		// The album and announcer header strips are each phoneheight * 69 / 1138 tall.
		android.widget.LinearLayout.LayoutParams tspecial = new LinearLayout.LayoutParams(phonewidth, phoneheight * 69 / 1138);
		tspecial.gravity = Gravity.CENTER;
		specialTitle.setLayoutParams(tspecial);
		zhubo = (LinearLayout) view.findViewById(R.id.zhubo);
		android.widget.LinearLayout.LayoutParams tzhubo = new LinearLayout.LayoutParams(phonewidth, phoneheight * 69 / 1138);
		tzhubo.gravity = Gravity.CENTER;
		zhubo.setLayoutParams(tzhubo);
		hotzhuboImage = (ImageView) view.findViewById(R.id.hotzhuboImage);
		hotzhuboImage.setOnClickListener(this);
		hotzhubo = (TextView) view.findViewById(R.id.hotzhubo);
		hotzhubo.setOnClickListener(this);
		specialImage = (ImageView) view.findViewById(R.id.specialImage);
		specialImage.setOnClickListener(this);
		specialmore = (TextView) view.findViewById(R.id.specialmore);
		specialmore.setOnClickListener(this);
		title_content = (TextView) view.findViewById(R.id.title_content);
		title_content.setText(R.string.himalayaes);
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.back_head);
		title_back.setOnClickListener(this);
		gridView = (GridView) view.findViewById(R.id.cate);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Indexes 0 to 7 cover the whole collapsed grid and the first eight cells of the
				// expanded grid. list and listAll start with the same categories, so listAll can
				// be indexed for those cells.
				if (position <= 7) {
					if (list.get(position).getId() == -1) {
						// When expanded, the index of the -1 sentinel in list holds a real
						// category in listAll, so it navigates. For example, index 7 is the eighth
						// category. When collapsed, the same cell asks handler to expand.
						if (isOpen) {
							ClassifyLabelFragment second = new ClassifyLabelFragment();
							Bundle bundle = new Bundle();
							bundle.putString("uid", wifiDevice.getUid());
							bundle.putString("id", listAll.get(position)
									.getId() + "");
							bundle.putString("titleName", listAll.get(position)
									.getCategoryName());
							bundle.putInt("type", type);
							bundle.putString("deviceType", deviceType);
							bundle.putString("FLAG", FLAG);
							second.setArguments(bundle);
							FragmentManager fm = getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.replace(R.id.id_content, second);
							ft.addToBackStack("ClassifyLabelFragment");
							ft.commit();
						} else {
							Message message = new Message();
							message.arg1 = 1;
							handler.sendMessage(message);
						}

					} else {
						// An ordinary category collapses the grid and then replaces the content
						// with its label list. The category id is passed as a string.
						Message message = new Message();
						message.arg1 = 0;
						handleres.sendMessage(message);
						ClassifyLabelFragment second = new ClassifyLabelFragment();
						Bundle bundle = new Bundle();
						bundle.putString("uid", wifiDevice.getUid());
						bundle.putString("id", listAll.get(position).getId()
								+ "");
						bundle.putString("titleName", listAll.get(position)
								.getCategoryName());
						bundle.putInt("type", type);
						bundle.putString("deviceType", deviceType);
						bundle.putString("FLAG", FLAG);
						second.setArguments(bundle);
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.id_content, second);
						ft.addToBackStack("ClassifyLabelFragment");
						ft.commit();
					}
				} else {
					// Indexes above 7 exist only in the expanded grid. The -2 sentinel just
					// collapses it. Example: with 10 categories, the sentinel is at index 10.
					if (listAll.get(position).getId() == -2) {
						Message message = new Message();
						message.arg1 = 0;
						handleres.sendMessage(message);
					} else {
						Message message = new Message();
						message.arg1 = 0;
						handleres.sendMessage(message);
						ClassifyLabelFragment second = new ClassifyLabelFragment();
						Bundle bundle = new Bundle();
						bundle.putString("uid", wifiDevice.getUid());
						bundle.putString("id", listAll.get(position).getId()
								+ "");
						bundle.putString("titleName", listAll.get(position)
								.getCategoryName());
						bundle.putInt("type", type);
						bundle.putString("deviceType", deviceType);
						bundle.putString("FLAG", FLAG);
						second.setArguments(bundle);
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.id_content, second);
						ft.addToBackStack("ClassifyLabelFragment");
						ft.commit();
					}
				}
			}

		});
		// The initial collapsed height, the same value handleres code 0 restores.
		android.widget.LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(phonewidth, phoneheight * 250 / 1138);
		testtvlp.gravity = Gravity.CENTER;
		gridView.setLayoutParams(testtvlp);
		specialgrid = (GridView) view.findViewById(R.id.special);
		// The album and announcer grids share a height of phoneheight * 150 / 1138.
		android.widget.LinearLayout.LayoutParams testspecial = new LinearLayout.LayoutParams(phonewidth, phoneheight * 150 / 1138);
		testspecial.gravity = Gravity.CENTER;
		specialgrid.setLayoutParams(testspecial);
		specialgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The clicked album bean is passed whole, serialized into the bundle.
				SpecialCount specialCount = specialCounts.get(position);
				Message message = new Message();
				message.arg1 = 0;
				handleres.sendMessage(message);
				SpecialListFragment second = new SpecialListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("specialCount", specialCount);
				bundle.putInt("type", type);
				bundle.putString("deviceType", deviceType);
				bundle.putString("FLAG", FLAG);
				second.setArguments(bundle);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.id_content, second);
				ft.addToBackStack("SpecialListFragment");
				ft.commit();
			}

		});
		zhubosgrid = (GridView) view.findViewById(R.id.zhubos);
		android.widget.LinearLayout.LayoutParams testzhubo = new LinearLayout.LayoutParams(phonewidth, phoneheight * 150 / 1138);
		testzhubo.gravity = Gravity.CENTER;
		zhubosgrid.setLayoutParams(testzhubo);
		zhubosgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The clicked announcer bean, including its followed flag, is passed serialized.
				Zhuboes zhuboes = zhubos.get(position);
				Message message = new Message();
				message.arg1 = 0;
				handleres.sendMessage(message);
				HotZhuBoListFragment second = new HotZhuBoListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("zhuboes", zhuboes);
				bundle.putInt("type", type);
				bundle.putString("deviceType", deviceType);
				bundle.putString("FLAG", FLAG);
				second.setArguments(bundle);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.id_content, second);
				ft.addToBackStack("HotZhuBoListFragment");
				ft.commit();
			}

		});
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_more:
			// The first tap shows the menu 5 px below the icon. Its item listeners are set again
			// on each opening.
			if (popwindow == 0) {
				popupwindow.showAsDropDown(v, 0, 5);
				popwindow = 1;
				// Any touch reaching the popup's root closes it and resets the state. Returning
				// false leaves the event unconsumed.
				customView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
							popwindow = 0;
						}
						return false;
					}
				});
				// Each menu entry collapses the grid, replaces the content with its screen, then
				// closes the popup and resets popwindow.
				LinearLayout attention = (LinearLayout) customView
						.findViewById(R.id.attention);
				attention.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.arg1 = 0;
						handleres.sendMessage(message);
						AttentionFragment first = new AttentionFragment();
						Bundle bundles = new Bundle();
						bundles.putString("uid", wifiDevice.getUid());
						bundles.putInt("type", type);
						bundles.putString("deviceType", deviceType);
						bundles.putString("FLAG", FLAG);
						first.setArguments(bundles);
						FragmentManager manager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fTransaction = manager
								.beginTransaction();
						fTransaction.replace(R.id.id_content, first);
						fTransaction.addToBackStack("AttentionFragment");
						fTransaction.commit();
						popupwindow.dismiss();
						popwindow = 0;
					}
				});
				LinearLayout subcibe = (LinearLayout) customView
						.findViewById(R.id.subcibe);
				subcibe.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.arg1 = 0;
						handleres.sendMessage(message);
						SubscibeFragment first = new SubscibeFragment();
						Bundle bundles = new Bundle();
						bundles.putString("uid", wifiDevice.getUid());
						bundles.putInt("type", type);
						bundles.putString("deviceType", deviceType);
						bundles.putString("FLAG", FLAG);
						first.setArguments(bundles);
						FragmentManager manager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fTransaction = manager
								.beginTransaction();
						fTransaction.replace(R.id.id_content, first);
						fTransaction.addToBackStack("SubscibeFragment");
						fTransaction.commit();
						popupwindow.dismiss();
						popwindow = 0;
					}
				});
				LinearLayout himalayassearch = (LinearLayout) customView
						.findViewById(R.id.himalayassearch);
				himalayassearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.arg1 = 0;
						handleres.sendMessage(message);
						HimalayasSearchFragment first = new HimalayasSearchFragment();
						Bundle bundles = new Bundle();
						bundles.putString("uid", wifiDevice.getUid());
						bundles.putInt("type", type);
						bundles.putString("deviceType", deviceType);
						bundles.putString("FLAG", FLAG);
						first.setArguments(bundles);
						FragmentManager manager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction fTransaction = manager
								.beginTransaction();
						fTransaction.replace(R.id.id_content, first);
						fTransaction.addToBackStack("HimalayasSearchFragment");
						fTransaction.commit();
						popupwindow.dismiss();
						popwindow = 0;
					}
				});
			} else if (popwindow == 1) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popwindow = 0;
				}
			}
			break;
		// The announcer header image and text both open the full announcer list.
		case R.id.hotzhuboImage:
		case R.id.hotzhubo:
			Message message = new Message();
			message.arg1 = 0;
			handleres.sendMessage(message);
			HotZhuboFragment first = new HotZhuboFragment();
			Bundle bundles = new Bundle();
			bundles.putString("uid", wifiDevice.getUid());
			bundles.putInt("type", type);
			bundles.putString("deviceType", deviceType);
			bundles.putString("FLAG", FLAG);
			first.setArguments(bundles);
			FragmentTransaction fTransaction =  getActivity()
					.getSupportFragmentManager().beginTransaction();
			fTransaction.replace(R.id.id_content, first);
			fTransaction.addToBackStack("HotZhuboFragment");
			fTransaction.commit();
			break;
		case R.id.specialImage:
		case R.id.specialmore:
			Message message2 = new Message();
			message2.arg1 = 0;
			handleres.sendMessage(message2);
			SpecialsFragment second = new SpecialsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			// The album list screen always gets type 2 here, not this fragment's type field.
			bundle.putInt("type", 2);
			bundle.putString("deviceType", deviceType);
			bundle.putString("FLAG", FLAG);
			second.setArguments(bundle);
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.id_content, second);
			ft.addToBackStack("SpecialsFragment");
			ft.commit();
			break;
		case R.id.title_back:
			// If this device has saved bamboo lists, the back icon opens the music list screen
			// with the listtype and frag received as arguments. Otherwise it pops the back stack.
			List<BambooList> bambooLists = bambooListDao.queryAllBambooList(wifiDevice.getUsername(), wifiDevice.getUid());
			if (bambooLists.size() > 0) {
				ModelMusicListFragment three = new ModelMusicListFragment();
				Bundle bundled = new Bundle();
				bundled.putString("uid", wifiDevice.getUid());
				bundled.putString("listtype", listtype);
				bundled.putString("frag", frag);
				three.setArguments(bundled);
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.id_content, three);
				transaction.addToBackStack("ModelMusicListFragment");
				transaction.commit();
			} else {
				getFragmentManager().popBackStack();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On return from the back stack, onCreateView makes new grids. These calls put the adapters
	 * kept in fields back on them. After one successful category load cLoading stays true, so the
	 * category grid gets its data only from this call.
	 */
	@Override
	public void onResume() {
		super.onResume();
		gridView.setAdapter(adapter);
		specialgrid.setAdapter(specialAdapter);
		zhubosgrid.setAdapter(zhubosAdapter);
		// 加这个才可以监听到返回键
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_UP handles each back press once.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// 跳转界面
						List<BambooList> bambooLists = bambooListDao.queryAllBambooList(wifiDevice.getUsername(), wifiDevice.getUid());
						// The back press is consumed only when saved lists exist. Otherwise false
						// lets the activity's normal back handling run.
						if (bambooLists.size() > 0) {
							ModelMusicListFragment second = new ModelMusicListFragment();
							Bundle bundle = new Bundle();
							bundle.putString("uid", wifiDevice.getUid());
							bundle.putString("listtype", listtype);
							bundle.putString("frag", frag);
							second.setArguments(bundle);
							FragmentManager fm = getActivity()
									.getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.replace(R.id.id_content, second);
							ft.addToBackStack("ModelMusicListFragment");
							ft.commit();
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * An open popup menu is closed when the view it was anchored to is torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		}
	}

	/**
	 * Clears every pending message on the three handlers and drops them.
	 * removeCallbacksAndMessages(null) alone already removes all messages.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handled != null) {
			handled.removeMessages(8);
			handled.removeCallbacksAndMessages(null);
			handled = null;
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (handleres != null) {
			handleres.removeMessages(0);
			handleres.removeMessages(1);
			handleres.removeMessages(2);
			handleres.removeCallbacksAndMessages(null);
			handleres = null;
		}
		// Only asks the VM for a collection; it does not force one.
		System.gc();
	}

	/**
	 * Endless carousel adapter: it reports Integer.MAX_VALUE items and maps each position to a hot
	 * track or placeholder with modulo.
	 */
	public class ImageAdapter extends BaseAdapter {

		private List<HotVoice> hotVoices;
		private int width;
		private Context _context;
		private int phonewidth, phoneheight;
		public ImageAdapter(Context context, int width) {
			this._context = context;
			this.width = width;
			// Item size comes from PhoneTool rather than the width passed in.
			phonewidth = PhoneTool.getViewWandH((Activity)context)[0];
		 	 phoneheight = PhoneTool.getViewWandH((Activity)context)[1];
		}

		
		/**
		 * Shares the caller's list and redraws the visible items.
		 */
		public void setList(List<HotVoice> hotVoices) {
			this.hotVoices = hotVoices;
			this.notifyDataSetChanged();
		}


		@Override
		public int getCount() {
			// A near-infinite count lets the gallery scroll forward without reaching an end.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			// Item and id are simply the raw gallery position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewHolder;
			// New views are full-width ImageViews, phoneheight * 300 / 1136 tall and stretched
			// with FIT_XY. Recycled views reuse the holder's ImageView.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				ImageView imageView = new ImageView(_context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				int i = width * 300 / 500;
				imageView.setLayoutParams(new Gallery.LayoutParams(phonewidth, phoneheight * 300 / 1136));
				view = imageView;
				viewHolder.imageView = (ImageView) view;
				view.setTag(viewHolder);

			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			if (hotVoices != null && hotVoices.size() > 0) {
				// The loader may return a ready drawable, or null and call imageLoad once the
				// download finishes. Meanwhile the empty placeholder is shown. Example: position 7
				// with 5 tracks shows track 2's cover.
				BitmapDrawable bitmapDrawable = asyncBitmapLoader
						.loadBitmap(
								hotVoices.get(position % hotVoices.size())
										.getCoverurlLarge(),
								viewHolder.imageView, new ImageCallBack() {

									@Override
									public void imageLoad(ImageView imageView,
											BitmapDrawable bitmap) {
										if (bitmap != null) {
											Bitmap bitmap1 = bitmap.getBitmap();
											imageView.setImageBitmap(bitmap1);
										}
									}
								});
				if (bitmapDrawable != null) {
					Bitmap bitmap = bitmapDrawable.getBitmap();
					viewHolder.imageView.setImageBitmap(bitmap);
				} else {
					viewHolder.imageView.setImageResource(R.drawable.empty);
				}
			} else {
				// Without hot tracks, the five placeholders repeat. Position 7 shows placeholder
				// 2.
				viewHolder.imageView.setImageDrawable(imgList.get(position
						% imgList.size()));
			}
			return view;
		}

	}

	/**
	 * Caches the single ImageView so recycled views skip the cast and lookup.
	 */
	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * The list is cleared first, then filled with one placeholder per hot track, or five when
	 * there are none.
	 */
	private void InitImgList() {
		imgList.clear();
		if (hotVoices.size() > 0) {
			for (int i = 0; i < hotVoices.size(); i++) {
				imgList.add(context.getResources().getDrawable(
						R.drawable.empty));
			}
		} else {
			imgList.add(context.getResources().getDrawable(R.drawable.empty));
			imgList.add(context.getResources().getDrawable(R.drawable.empty));
			imgList.add(context.getResources().getDrawable(R.drawable.empty));
			imgList.add(context.getResources().getDrawable(R.drawable.empty));
			imgList.add(context.getResources().getDrawable(R.drawable.empty));
		}
	}

	/**
	 * Adds one dot per hot track, or five, matching imgList's size. Each dot's view id is its
	 * index, which onItemSelected relies on.
	 */
	private void InitFocusIndicatorContainer() {
		int number = 5;
		if (hotVoices.size() > 0) {
			number = hotVoices.size();
		}
		// Init Indicator LinearLayout
		for (int i = 0; i < number; i++) {
			ImageView localImageView = new ImageView(getActivity());
			localImageView.setId(i);
			localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
					phoneheight * 24 / 1136, phoneheight * 24 / 1136);
			localImageView.setLayoutParams(localLayoutParams);
			localImageView.setPadding(5, 5, 5, 5);
			localImageView.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(localImageView);
		}
	}
	
	/**
	 * Runs the blocking network check on a background thread. It posts code 8 to handled when
	 * there is no access and returns an empty string.
	 */
	private class NetPing extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String status = "";
			boolean netstata = getNetWorkInfo(context);
			if (!netstata) {
				Message message = new Message();
				message.arg1 = 8;
				handled.sendMessage(message);
			}
			return status;
		}

	}
}
