/*
 * Shows the home screen for an audio catalogue: a looping banner gallery, a category grid that
 * expands and collapses, a row of recommended albums and a row of recommended announcers. Tapping
 * any of these opens a detail fragment. onCreateView loads the device record and the followed
 * announcers from local DAOs, measures the screen, builds the views in initLayout and then fires
 * three asynchronous CommonRequest calls. Each callback turns SDK models into local beans and
 * posts a Message whose arg1 picks an update on one of two main-thread Handlers, which bind or
 * refresh grid adapters and resize the category grid. Most heights are scaled from the screen
 * height against a reference of 1138 or 1136 pixels.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import cc.miterio.bywioi.bamboo.AttentionFragment;
import cc.miterio.bywioi.bamboo.HimalayasSearchFragment;
import cc.miterio.bywioi.bamboo.SubscibeFragment;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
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
 * 喜马拉雅主页
 */
public class YunHimalayasFragment extends Fragment implements View.OnClickListener {

	private Context context;
	/**
	 * Holds up to the first seven categories plus a trailing "more" entry with id -1. The grid
	 * shows this list while collapsed.
	 */
	private List<Category> list;
	private List<SpecialCount> specialCounts;
	/**
	 * Holds every category plus a trailing "pack up" entry with id -2. The grid shows this list
	 * while expanded.
	 */
	private List<Category> listAll;
	private MicroSmartApplication wa;
	private WifiDevicesDao wifiDevicesDao;
	private HimalayasAttentionDao himalayasAttentionDao;
	private WifiDevices wifiDevice;
	private AsyncBitmapLoader asyncBitmapLoader;
	private List<HotVoice> hotVoices;
	private CategoriesAdapter adapter;
	private SpecialAdapter specialAdapter;
	private ZhubosAdapter zhubosAdapter;
	private ImageAdapter imageAdapter;
	private ImageView specialImage, hotzhuboImage;
	private TextView specialmore, hotzhubo;
	/**
	 * True while the category grid shows listAll. Message 1 on handler sets it and message 0 on
	 * handleres clears it. It is separate from the local of the same name in openUrl.
	 */
	private boolean isOpen = false;
	private GridView gridView, specialgrid, zhubosgrid;
	private int phonewidth, phoneheight;
	private ImageView title_back, title_more;
	private TextView title_content;
	private ScrollView wifi;
	private LinearLayout nowifi;

	private String tmDevice, tmSerial, androidId, uniqueId, tmPhone;
	/**
	 * Type 7 hides the banner and the more menu in initLayout. Arguments replace this value
	 * whenever they are present.
	 */
	private int type = 7;

	private FrameLayout lunbotu;
	private LinearLayout specialTitle, zhubo;
	private List<Zhuboes> zhubos;
	private LinearLayout musictop;
	private View view;
	private PopupWindow popupwindow;
	private View customView;
	private String uid, frag;
	private String listtype;
	private int width, arg2;// 记录选中专辑 获取声音的索引位置
	private List<Attention> attentionlist = new ArrayList<Attention>();// 收藏列表记录，关注需此收藏的主播
	private MyGallery gallery = null;
	private LinearLayout ll_focus_indicator_container = null;
	private ArrayList<Drawable> imgList = new ArrayList<Drawable>();
	private int preSelImgIndex = 0;// 上一频道图片显示的图片索引

	/**
	 * The hosting activity is kept as context, and later code casts it to Activity to read screen
	 * metrics.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.bamhimalayas, null);
		// If arguments exist but lack "type", Bundle.getInt yields 0, not the default 7, so the
		// banner and more menu stay visible.
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			type = bundle.getInt("type");
		}
		// The popup menu is built once at full width and height. The title_more click shows it and
		// wires its entries.
		customView = LayoutInflater.from(context).inflate(R.layout.popup_himalaya, null);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only the gallery's ImageAdapter receives this raw pixel width.
		width = dm.widthPixels;
		asyncBitmapLoader = new AsyncBitmapLoader();
		wifiDevicesDao = new WifiDevicesDao(context);
		// The device record has to be loaded here: the attention query below and every navigation
		// click read its username or uid.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		himalayasAttentionDao = new HimalayasAttentionDao(context);
		attentionlist = himalayasAttentionDao.queryAllAttention(wifiDevice.getUsername(), wifiDevice.getUid());
		// Screen size must be known before initLayout, which scales the title rows, grids, banner
		// and dots from phonewidth and phoneheight.
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		// Each identifier is prefixed with "" so a null value becomes the text "null" and hashCode
		// never meets null.
		TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// androidId's hash fills the high 64 bits of the UUID. The low 64 bits take tmDevice's
		// hash shifted into the upper half, OR'd with tmSerial's hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uniqueId = deviceUuid.toString();
		// Views are built before the requests are sent, so the grids and gallery exist when the
		// Handler messages arrive.
		initLayout();
		getCategories();
		getAlbums();
		getAnnouncerList();
		// This view belongs to the activity layout, not this fragment, and onDestroyView hides it
		// again.
		musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
		return view;
	}

	/**
	 * Guards getCategories against a second request. It is set before sending and cleared only by
	 * onError, so after a success later calls do nothing, while after a failure the next call
	 * retries.
	 */
	private boolean cLoading = false;
	
	/**
	 * @Description: 获取所有分类信息
	 * @return void
	 */
	private void getCategories() {
		if (cLoading == false) {
			cLoading = true;
			Map<String, String> map = new HashMap<String, String>();
			CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {

				@Override
				public void onSuccess(CategoryList categorys) {
					if (getActivity() == null) return;// an answer that arrives after the screen was closed
					List<Category> lists = categorys.getCategories();
					// A null or empty answer posts nothing, and the grid stays empty. Example: 20
					// categories give list = 7 categories + "more" (8 entries) and listAll = 20 +
					// "pack up" (21 entries).
					if (lists != null && lists.size() > 0) {
						list = new ArrayList<Category>();
						listAll = new ArrayList<Category>();
						for (int i = 0; i < Math.min(7, lists.size()); i++) {
							list.add(lists.get(i));
						}
						// This sentinel has empty cover URLs. The grid click recognises it by id
						// -1.
						Category category = new Category();
						category.setId(-1);
						category.setCategoryName(getString(R.string.more));
						category.setCoverUrlLarge("");
						category.setCoverUrlMiddle("");
						category.setCoverUrlSmall("");
						list.add(category);
						for (int i = 0; i < lists.size(); i++) {
							listAll.add(lists.get(i));
						}
						// This sentinel closes listAll. The grid click recognises it by id -2 and
						// collapses the grid.
						Category category1 = new Category();
						category1.setId(-2);
						category1.setCategoryName(getString(R.string.packUp));
						category1.setCoverUrlLarge("");
						category1.setCoverUrlMiddle("");
						category1.setCoverUrlSmall("");
						listAll.add(category1);
						// Message 0 goes to handler, which creates the category adapter on first
						// arrival.
						Message message = new Message();
						message.arg1 = 0;
						handler.sendMessage(message);
					}
				}

				@Override
				public void onError(int code, String message) {
					cLoading = false;
				}
			});
		}
	}

	/**
	 * @Description: 获取推荐专辑
	 * @return void
	 */
	private void getAlbums() {
		// Asks for page 1 with category_id "0".
		Map<String, String> map = new HashMap<String, String>();
		map.put("category_id", "0");
		map.put("page", "1");
		// The default page size is set on the instance from getInstanse() right before each
		// request: 4 here and 6 in getAnnouncerList.
		CommonRequest.getInstanse().setDefaultPagesize(4);
		CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {

			@Override
			public void onSuccess(AlbumList albumlists) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if (albumlists != null) {
					List<Album> albumList = albumlists.getAlbums();
					// specialCounts is replaced even when the answer has no albums, but only a
					// non-empty answer posts an update.
					specialCounts = new ArrayList<SpecialCount>();
					if (albumList != null && albumList.size() > 0) {
						for (Album albums : albumList) {
							SpecialCount specialCount = new SpecialCount();
							String id = albums.getId() + "";
							specialCount.setId(id);
							specialCount.setTitle(albums.getAlbumTitle());
							specialCount.setPlays_count(albums.getPlayCount() + "");
							// Counts are stored as text, and the update time is formatted by
							// DateUtil from the album's millisecond value.
							specialCount.setLast_uptrack_at(DateUtil.millisecondToDateStr1(albums.getUpdatedAt()));
							specialCount.setTracksCount(albums.getIncludeTrackCount() + "");
							specialCount.setCoverurlLarge(albums.getCoverUrlLarge());
							specialCounts.add(specialCount);
						}
						Message message = new Message();
						message.arg1 = 1;
						// This goes to handleres, where arg1 1 binds the album grid. On handler
						// the same value would expand the categories.
						handleres.sendMessage(message);
					}
				}
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	/**
	 * @Description: 获取推荐主播
	 * @return void
	 */
	private void getAnnouncerList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("vcategory_id", "0");
		map.put("calc_dimension", "1");
		CommonRequest.getInstanse().setDefaultPagesize(6);
		CommonRequest.getAnnouncerList(map, new IDataCallBack<AnnouncerList>() {

			@Override
			public void onSuccess(AnnouncerList announcers) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if (announcers != null) {
					// zhubos is replaced as soon as any answer object arrives. The grid is only
					// updated for a non-empty list.
					zhubos = new ArrayList<Zhuboes>();
					List<Announcer> list = announcers.getAnnouncerList();
					if (list != null && list.size() > 0) {
						for (Announcer announcer : list) {
							Zhuboes zhuboes = new Zhuboes();
							zhuboes.setUid(announcer.getAnnouncerId() + "");
							zhuboes.setNickname(announcer.getNickname());
							zhuboes.setAvatar_url_middle(announcer.getAvatarUrl());
							zhuboes.setPerson_describe(announcer.getAnnouncerPosition());
							zhuboes.setTracks_count(announcer.getReleasedTrackCount() + "");
							zhuboes.setValue(0);
							// Each announcer starts at value 0 and becomes 1 when its id, as text,
							// equals the id of any saved Attention. For example, announcer 1234
							// matches an Attention whose id is "1234".
							for (int j = 0; j < attentionlist.size(); j++) {
								if (attentionlist.get(j).getId().equals(announcer.getAnnouncerId() + "")) {
									zhuboes.setValue(1);
								}
							}
							zhubos.add(zhuboes);
						}
						Message message = new Message();
						message.arg1 = 2;
						handleres.sendMessage(message);
					}
				}
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	/**
	 * 判断当前是否有网络
	 * @param cont
	 * @return
	 */
	public static boolean getNetWorkInfo(Context cont) {
		// Returns true only when an active network of any kind is available and connected or
		// connecting, and openUrl then reads the expected page. Any exception yields false. It
		// performs blocking network I/O, so it is run off the main thread, as NetPing does.
		boolean networkstate = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) cont.getApplicationContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
			if (manager != null) {
				// 判断当前网络的连接状态
				NetworkInfo networkinfo = manager.getActiveNetworkInfo();
				// 判断网络连接状态 ,有线无线全部判断了
				// 再根据实际情况进一步操作
				if (networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnectedOrConnecting()) {
					if (openUrl()) {
						networkstate = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkstate;
	}

	/**
	 * Returns true only when a fixed page can be fetched and contains a fixed marker text. This
	 * tells real internet access apart from a link that is merely up.
	 */
	public static boolean openUrl() {
		boolean isOpen = false;
		try {
			// Connecting and each read are limited to 1500 ms. The whole page is read byte by
			// byte, and the buffer grows past its initial 50 bytes as needed.
			URL url = new URL("HTTP://www.baidu.com/index.html");
			URLConnection con;
			con = url.openConnection();
			con.setConnectTimeout(1500);
			con.setReadTimeout(1500);
			InputStream is = con.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			String s;
			// Bytes are read until end of stream. The finally block closes both streams whether or
			// not reading succeeds.
			try {
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				/* Convert the Bytes read to a String. */
				s = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
			} finally {
				bis.close();
				is.close();
			}
			// A reply without the marker text leaves isOpen false. Any exception from connecting,
			// reading or decoding also leaves it false.
			if (s.indexOf("百度一下") > -1) {
				isOpen = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	/**
	 * Handles only arg1 8, posted by NetPing on failure: it swaps the scrolling content for the
	 * no-network layout.
	 */
	private Handler handled = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 8) {
				nowifi.setVisibility(View.VISIBLE);
				wifi.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * 检测网络是否可用，不可用时显示无网络界面
	 */
	private class NetPing extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String ping = "";
			boolean status = getNetWorkInfo(context);
			if (status == false) {
				Message message = new Message();
				message.arg1 = 8;
				handled.sendMessage(message);
			}
			return ping;
		}
	}

	/**
	 * @Description: 判断网络是否可用
	 * @param context
	 * @return boolean
	 */
	public boolean isWifiConnected(Context context) {
		// A null context gives false. Otherwise this returns getNetWorkInfo's result, which checks
		// any active network and not only Wi-Fi.
		if (context != null) {
			boolean isConnected = getNetWorkInfo(context);
			if (isConnected) {
				return true;
			}
		}
		return false;
	}

	/**
	 * On this Handler, arg1 0 binds or refreshes the collapsed category grid, 1 expands it to
	 * listAll, and 2 hands hotVoices to the banner. handleres gives the same numbers other
	 * meanings, so the target Handler matters.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				// The first arrival creates the adapter. Later arrivals only notify it, because it
				// already holds the list reference.
				if (adapter == null) {
					adapter = new CategoriesAdapter(context, list);
					gridView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 == 1) {
				isOpen = true;
				// Message 1 assumes the adapter and listAll already exist. It is only posted from
				// a tap on the "more" entry, which exists only after message 0.
				adapter.setList(listAll);
				// The height grows with rows of four: rows = size / 4, plus one when size % 4 is
				// not 0. Example: 21 entries give 5 with remainder 1, so 6 rows and phoneheight *
				// 780 / 1138, i.e. 780 px on a 1138 px screen.
				int number = listAll.size() % 4;
				int value = listAll.size() / 4;
				if (number == 0) {
					LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(phonewidth, phoneheight * 130 * (value) / 1138);
					testtvlp.gravity = Gravity.CENTER;
					gridView.setLayoutParams(testtvlp);
				} else {
					LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(phonewidth, phoneheight * 130 * (value + 1) / 1138);
					testtvlp.gravity = Gravity.CENTER;
					gridView.setLayoutParams(testtvlp);
				}
			} else if (msg.arg1 == 2) {
				imageAdapter.setList(hotVoices);
			}
		};
	};

	/**
	 * On this Handler, arg1 0 collapses the category grid back to list, and 1 and 2 bind or
	 * refresh the album and announcer grids.
	 */
	private Handler handleres = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				adapter.setList(list);
				// The collapsed height matches the one set in initLayout, phoneheight * 250 /
				// 1138, so collapsing restores the original size.
				LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(phonewidth, phoneheight * 250 / 1138);
				testtvlp.gravity = Gravity.CENTER;
				gridView.setLayoutParams(testtvlp);
				isOpen = false;
			} else if (msg.arg1 == 1) {
				if (specialAdapter == null) {
					specialAdapter = new SpecialAdapter(context, specialCounts);
					specialgrid.setAdapter(specialAdapter);
				} else {
					specialAdapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 == 2) {
				if (zhubosAdapter == null) {
					zhubosAdapter = new ZhubosAdapter(context, zhubos);
					zhubosgrid.setAdapter(zhubosAdapter);
				} else {
					zhubosAdapter.notifyDataSetChanged();
				}
			}
		};
	};

	/**
	 * 初始化UI
	 */
	private void initLayout() {
		title_more = (ImageView) view.findViewById(R.id.title_more);
		title_more.setVisibility(View.VISIBLE);
		title_more.setOnClickListener(this);
		lunbotu = (FrameLayout) view.findViewById(R.id.lunbotu);
		if (type == 7) {// 类型7不显示轮播和更多菜单
			lunbotu.setVisibility(View.GONE);
			title_more.setVisibility(View.INVISIBLE);
		}
		nowifi = (LinearLayout) view.findViewById(R.id.nowifi);
		wifi = (ScrollView) view.findViewById(R.id.wifi);
		specialTitle = (LinearLayout) view.findViewById(R.id.specialTitle);
		// Title rows are 69/1138 of the screen height: 69 px on a 1138 px screen, 116 px on a 1920
		// px one.
		LinearLayout.LayoutParams tspecial = new LinearLayout.LayoutParams(phonewidth, phoneheight * 69 / 1138);
		tspecial.gravity = Gravity.CENTER;
		specialTitle.setLayoutParams(tspecial);
		zhubo = (LinearLayout) view.findViewById(R.id.zhubo);
		LinearLayout.LayoutParams tzhubo = new LinearLayout.LayoutParams(phonewidth, phoneheight * 69 / 1138);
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
		// The placeholder drawables and the five indicator dots must exist before the gallery
		// adapter draws or reports a selection.
		InitImgList();
		ll_focus_indicator_container = (LinearLayout) view.findViewById(R.id.ll_focus_indicator_container);
		InitFocusIndicatorContainer();
		gallery = (MyGallery) view.findViewById(R.id.banner_gallery);
		imageAdapter = new ImageAdapter(context, width);
		gallery.setAdapter(imageAdapter);
		gallery.setFocusable(true);
		// The banner height is 300/1138 of the screen height at full screen width.
		FrameLayout.LayoutParams testmyPager = new FrameLayout.LayoutParams(phonewidth, phoneheight * 300 / 1138);
		testmyPager.gravity = Gravity.CENTER;
		gallery.setLayoutParams(testmyPager);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {
				// Gallery positions run up to Integer.MAX_VALUE, so they are reduced modulo 5 to
				// one of the dots whose ids 0 to 4 were set in InitFocusIndicatorContainer. For
				// example, position 12 lights dot 2 and resets the dot lit before.
				selIndex = selIndex % 5;
				// 把上一索引的图片更新为未选中
				ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
				preSelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_focus));
				// 把当前选中的图片更新为选中
				ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(selIndex);
				curSelImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_focus_select));
				preSelImgIndex = selIndex;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int selIndex, long id) {
				// Subtracting 5 until the index is at most 4 gives the same result as position % 5
				// for these non-negative positions. For example, 13 becomes 3.
				if (selIndex > 4) {
					while (selIndex > 4) {
						selIndex = selIndex - 5;
					}
				}
				arg2 = selIndex;
				// Without banner data the tap does nothing. Otherwise the player fragment gets the
				// device uid, title, stream URL, index and duration, and is added over id_content
				// with animations and a back-stack entry.
				if (hotVoices != null) {
					HotVoice hotVoice = hotVoices.get(selIndex);
					RbgAndMusicFragment musicPlayerFragment = new RbgAndMusicFragment();
					Bundle musicBundle = new Bundle();
					musicBundle.putString("uid", wifiDevice.getUid());// 设备uid
					musicBundle.putString("name", hotVoice.getTitle());
					musicBundle.putString("url", hotVoice.getPlay_url_64());
					musicBundle.putInt("arg2", arg2);
					musicBundle.putInt("Album", 0);
					musicBundle.putInt("duration", hotVoice.getDuration());
					musicPlayerFragment.setArguments(musicBundle);
					FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
					musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);
					musicTransaction.add(R.id.id_content, musicPlayerFragment);
					musicTransaction.addToBackStack("RbgAndMusicFragment");
					musicTransaction.commit();
				}
			}
		});

		gridView = (GridView) view.findViewById(R.id.cate);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While collapsed, the grid shows list, whose positions never pass 7, so every
				// collapsed tap lands in this branch. Positions above 7 exist only in the expanded
				// listAll.
				if (position <= 7) {// 点击选择 分类标签
					// The "more" entry expands the grid the first time. When isOpen is already
					// true, the same tap opens a category screen instead.
					if (list.get(position).getId() == -1) {// 点击 更多
						if (isOpen) {// 判断状态 是 true 已经展开全部
							YunClassifyLabelFragment second = new YunClassifyLabelFragment();
							Bundle bundle = new Bundle();
							bundle.putString("uid", wifiDevice.getUid());
							bundle.putString("id", listAll.get(position).getId() + "");
							bundle.putString("titleName", listAll.get(position).getCategoryName());
							bundle.putInt("type", type);
							second.setArguments(bundle);
							FragmentManager fm = getActivity().getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.add(R.id.set_content, second);
							ft.addToBackStack("YunClassifyLabelFragment");
							ft.commit();
						} else {
							// Expanding is posted to handler rather than done inline, so it runs
							// through the same code path as other grid updates.
							Message message = new Message();
							message.arg1 = 1;// 选择 展开全部
							handler.sendMessage(message);
						}
					} else {
						// For positions before the "more" entry, listAll holds the same category
						// at the same index as list, because both were copied from the answer in
						// the same order.
						YunClassifyLabelFragment second = new YunClassifyLabelFragment();
						Bundle bundle = new Bundle();
						bundle.putString("uid", wifiDevice.getUid());
						bundle.putString("id", listAll.get(position).getId() + "");
						bundle.putString("titleName", listAll.get(position).getCategoryName());
						bundle.putInt("type", type);
						second.setArguments(bundle);
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.add(R.id.set_content, second);
						ft.addToBackStack("YunClassifyLabelFragment");
						ft.commit();
					}
				} else {// listAll列表上的标签 跳转到新的标签详情页
					// "Pack up" only collapses the grid back to list.
					if (listAll.get(position).getId() == -2) {// 点击 收起全部
						Message message = new Message();
						message.arg1 = 0;
						handleres.sendMessage(message);
					} else {
						// The grid is collapsed before the category screen opens, so it shows list
						// again when the user comes back.
						Message message = new Message();
						message.arg1 = 0;
						handleres.sendMessage(message);
						YunClassifyLabelFragment second = new YunClassifyLabelFragment();
						Bundle bundle = new Bundle();
						bundle.putString("uid", wifiDevice.getUid());
						bundle.putString("id", listAll.get(position).getId() + "");
						bundle.putString("titleName", listAll.get(position).getCategoryName());
						bundle.putInt("type", type);
						second.setArguments(bundle);
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.add(R.id.set_content, second);
						ft.addToBackStack("YunClassifyLabelFragment");
						ft.commit();
					}
				}
			}
		});
		// Initial collapsed height, also restored by handleres message 0.
		LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(phonewidth, phoneheight * 250 / 1138);
		testtvlp.gravity = Gravity.CENTER;
		gridView.setLayoutParams(testtvlp);

		specialgrid = (GridView) view.findViewById(R.id.special);
		// The album and announcer rows are each 150/1138 of the screen height.
		LinearLayout.LayoutParams testspecial = new LinearLayout.LayoutParams(phonewidth, phoneheight * 150 / 1138);
		testspecial.gravity = Gravity.CENTER;
		specialgrid.setLayoutParams(testspecial);
		specialgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole SpecialCount bean is passed as a Serializable, so the detail screen
				// needs no second lookup.
				SpecialCount specialCount = specialCounts.get(position);
				YunSpecialListFragment second = new YunSpecialListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("specialCount", specialCount);
				bundle.putInt("type", type);
				second.setArguments(bundle);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.set_content, second);
				ft.addToBackStack("YunSpecialListFragment");
				ft.commit();
			}
		});

		zhubosgrid = (GridView) view.findViewById(R.id.zhubos);
		LinearLayout.LayoutParams testzhubo = new LinearLayout.LayoutParams(phonewidth, phoneheight * 150 / 1138);
		testzhubo.gravity = Gravity.CENTER;
		zhubosgrid.setLayoutParams(testzhubo);
		zhubosgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bean passed on includes its followed flag, value 0 or 1, computed in
				// getAnnouncerList.
				Zhuboes zhuboe = zhubos.get(position);
				YunHotZhuBoListFragment second = new YunHotZhuBoListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("zhuboes", zhuboe);
				bundle.putInt("type", type);
				second.setArguments(bundle);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.set_content, second);
				ft.addToBackStack("YunHotZhuBoListFragment");
				ft.commit();
			}
		});
	}

	/**
	 * Five placeholders are shown until hotVoices is set. The adapter cycles through them by
	 * position % 5.
	 */
	private void InitImgList() {// 默认显示空白图片
		imgList.add(getResources().getDrawable(R.drawable.empty));
		imgList.add(getResources().getDrawable(R.drawable.empty));
		imgList.add(getResources().getDrawable(R.drawable.empty));
		imgList.add(getResources().getDrawable(R.drawable.empty));
		imgList.add(getResources().getDrawable(R.drawable.empty));
	}

	private void InitFocusIndicatorContainer() {
		for (int i = 0; i < 5; i++) {
			ImageView localImageView = new ImageView(getActivity());
			localImageView.setId(i);
			ImageView.ScaleType localScaleType = ImageView.ScaleType.FIT_XY;
			localImageView.setScaleType(localScaleType);
			// Each dot is 24/1136 of the screen height on both sides. For example, 24 px at 1136
			// and 40 px at 1920.
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(24 * phoneheight / 1136, 24 * phoneheight / 1136);
			localImageView.setLayoutParams(localLayoutParams);
			localImageView.setPadding(5, 5, 5, 5);
			localImageView.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(localImageView);
		}
	}

	@Override
	public void onClick(View v) {
		// Album and announcer entries add screens over set_content and keep this fragment
		// underneath. The popup menu entries instead replace the content of id_content.
		switch (v.getId()) {
			case R.id.specialImage:
			case R.id.specialmore:
				YunSpecialsFragment second = new YunSpecialsFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putInt("type", type);
				second.setArguments(bundle);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.set_content, second);
				ft.addToBackStack("YunSpecialsFragment");
				ft.commit();
				break;
			case R.id.hotzhuboImage:
			case R.id.hotzhubo:
				YunHotZhuboFragment first = new YunHotZhuboFragment();
				Bundle bundles = new Bundle();
				bundles.putString("uid", wifiDevice.getUid());
				bundles.putInt("type", type);
				first.setArguments(bundles);
				FragmentManager manager = getActivity().getSupportFragmentManager();
				FragmentTransaction fTransaction = manager.beginTransaction();
				fTransaction.add(R.id.set_content, first);
				fTransaction.addToBackStack("YunHotZhuboFragment");
				fTransaction.commit();
				break;
			case R.id.title_back:
				// Removes the top entry of the back stack, which returns to the previous screen.
				getFragmentManager().popBackStack();
				break;
			case R.id.title_more:
				// The popup's listeners are set each time the menu opens, replacing the earlier
				// ones. A touch on the popup's own view dismisses it and returns false, so the
				// event continues to normal handling.
				popupwindow.showAsDropDown(v, 0, 5);
				customView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						}
						return false;
					}
				});
				LinearLayout attention = (LinearLayout) customView.findViewById(R.id.attention);
				attention.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AttentionFragment first = new AttentionFragment();
						Bundle bundles = new Bundle();
						bundles.putString("uid", wifiDevice.getUid());
						bundles.putInt("type", type);
						first.setArguments(bundles);
						FragmentManager manager = getActivity().getSupportFragmentManager();
						FragmentTransaction fTransaction = manager.beginTransaction();
						fTransaction.replace(R.id.id_content, first);
						fTransaction.addToBackStack("AttentionFragment");
						fTransaction.commit();
						popupwindow.dismiss();
					}
				});
				LinearLayout subcibe = (LinearLayout) customView.findViewById(R.id.subcibe);
				subcibe.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SubscibeFragment first = new SubscibeFragment();
						Bundle bundles = new Bundle();
						bundles.putString("uid", wifiDevice.getUid());
						bundles.putInt("type", type);
						first.setArguments(bundles);
						FragmentManager manager = getActivity().getSupportFragmentManager();
						FragmentTransaction fTransaction = manager.beginTransaction();
						fTransaction.replace(R.id.id_content, first);
						fTransaction.addToBackStack("SubscibeFragment");
						fTransaction.commit();
						popupwindow.dismiss();
					}
				});

				LinearLayout himalayassearch = (LinearLayout) customView.findViewById(R.id.himalayassearch);
				himalayassearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HimalayasSearchFragment first = new HimalayasSearchFragment();
						Bundle bundles = new Bundle();
						bundles.putString("uid", wifiDevice.getUid());
						bundles.putInt("type", type);
						first.setArguments(bundles);
						FragmentManager manager = getActivity().getSupportFragmentManager();
						FragmentTransaction fTransaction = manager.beginTransaction();
						fTransaction.replace(R.id.id_content, first);
						fTransaction.addToBackStack("HimalayasSearchFragment");
						fTransaction.commit();
						popupwindow.dismiss();
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		// Rebinds the three grids to whatever adapters exist. Each adapter stays null until its
		// data has arrived, which leaves that grid empty.
		super.onResume();
		gridView.setAdapter(adapter);
		specialgrid.setAdapter(specialAdapter);
		zhubosgrid.setAdapter(zhubosAdapter);
		// Gives the root view focus, so key events reach this fragment's view after it resumes.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	public void onDestroyView() {
		// Hides the activity-level view looked up in onCreateView when this screen's view goes
		// away.
		super.onDestroyView();
		musictop.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending messages on all three Handlers and nulls them, so no queued update runs
		// against destroyed views.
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
		System.gc();
	}

	/**
	 * Feeds the banner gallery an endless-looking list. getCount returns Integer.MAX_VALUE, and
	 * each position wraps to a real item by modulo, so swiping never reaches an end.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context _context;
		private int width;
		private List<HotVoice> hotVoices;
		private int phonewidth, phoneheight;

		public ImageAdapter(Context context, int width) {
			_context = context;
			this.width = width;
			phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
			phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		}

		/**
		 * Replacing the list redraws the gallery. A null list falls back to the placeholder
		 * drawables.
		 */
		public void setList(List<HotVoice> plists) {
			hotVoices = plists;
			notifyDataSetChanged();
		}

		/**
		 * Because the count is Integer.MAX_VALUE, getItem and getItemId return the position itself
		 * rather than a data item.
		 */
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				ImageView imageView = new ImageView(_context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				int height = width * 300 / 500;
				// Each banner image fills the screen width and is 300/1136 of the screen height,
				// matching the gallery's own height.
				imageView.setLayoutParams(new Gallery.LayoutParams(phonewidth, 300 * phoneheight / 1136));
				convertView = imageView;
				viewHolder.imageView = (ImageView) convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (hotVoices != null) {
				// loadBitmap may hand back a drawable at once. Otherwise the empty drawable shows
				// until the callback sets the image. With 3 hot voices, position 7 shows item 7 %
				// 3 = 1.
				BitmapDrawable bitmapDrawable = asyncBitmapLoader.loadBitmap(hotVoices.get(position % hotVoices.size()).getCoverurlLarge(), viewHolder.imageView, new ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, BitmapDrawable bitmap) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap.getBitmap());
						}
					}
				});
				if (bitmapDrawable != null) {
					viewHolder.imageView.setImageBitmap(bitmapDrawable.getBitmap());
				} else {
					viewHolder.imageView.setImageResource(R.drawable.empty);
				}
			} else {
				viewHolder.imageView.setImageDrawable(imgList.get(position % imgList.size()));
			}
			return convertView;
		}
	}

	/**
	 * Stored as the view's tag, so a recycled banner view reuses its ImageView instead of building
	 * a new one.
	 */
	private static class ViewHolder {
		ImageView imageView;
	}
}
