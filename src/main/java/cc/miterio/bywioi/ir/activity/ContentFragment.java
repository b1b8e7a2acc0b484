/*
 * Shows a paged grid of TV programme listings fetched over HTTP for the current remote control,
 * grouped into category tabs that can be tapped or switched by horizontal fling. Tapping a grid
 * item looks up the learned IR code for each digit of that item's channel number and sends them
 * one after another through IrAction. A broadcast receiver then reports the device's reply for
 * that remote as toasts. A long press toggles the channel's favourite flag in the local database.
 * The contents list and the channel list are shared between the request callback, the adapter and
 * the click handlers, so they must be filled by load before any grid item is clicked.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.ir.adapter.ContentAdapter;
import cc.miterio.bywioi.ir.bo.ContentJson;
import cc.miterio.bywioi.ir.bo.ContentJsonItem;
import cc.miterio.bywioi.ir.bo.ControlChannelSort;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.bo.DBVideoType;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentFragment extends Fragment implements Handler.Callback {
	@ViewInject(R.id.content_gridview_)
	private GridView gridview;
	@ViewInject(R.id.content_ranking)
	private TextView rbRanking;
	@ViewInject(R.id.content_recreation)
	private TextView rbRecreation;
	@ViewInject(R.id.content_movie)
	private TextView rbMovie;
	@ViewInject(R.id.content_child)
	private TextView rbChild;
	@ViewInject(R.id.content_sport)
	private TextView rbSport;
	@ViewInject(R.id.content_life)
	private TextView rbLife;
	@ViewInject(R.id.content_finance)
	private TextView rbFinance;
	@ViewInject(R.id.content_news)
	private TextView rbNews;
	@ViewInject(R.id.content_other)
	private TextView rbOther;
	@ViewInject(R.id.content_scrollview)
	private HorizontalScrollView scrollview;


	private List<DBVideoType> contentTypes;
	private List<DBIrChannelNo> irChannelNos;

	private View mView;
	private ContentAdapter adapter;
	private UserDatabase userDB;
	private ProgressDialog proDialog;
	private int page = 1;
	private int nowTypeId;
	private boolean isLikeType = true;
	private boolean isMore = true;

	private Context context;
	private DBUserRemoteControl remoteControl;
	// 内容页面列表
	private List<ContentJsonItem> contents;

	private GestureDetector gesture;// 左右滑动切换分类
	private int nowPosition = 0;
	private final Handler handler = new Handler(this);

	// 设置最小速度
	private final int minSpeed = 260;
	private int tabWidth;

	/**
	 * Stores the key under the "fragment" argument; nothing in this class reads it back.
	 */
	public static ContentFragment newInstance(String key) {
		ContentFragment content = new ContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fragment", key);
		content.setArguments(bundle);
		return content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and xUtils injects the @ViewInject fields and @OnClick handlers
		// here, so every later step that touches a tab or the grid depends on this order.
		mView = inflater.inflate(R.layout.fragment_content, null);
		ViewUtils.inject(this, mView);
		context = getActivity();
		wifiDevicesDao = new WifiDevicesDao(context);
		// Any receiver left from an earlier view creation is unregistered first, so repeated
		// onCreateView calls never stack two receivers for the same action.
		if (irTVOrTVBoxControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irTVOrTVBoxControlReceiver,
					context);
			irTVOrTVBoxControlReceiver = null;
		}
		irTVOrTVBoxControlReceiver = new IrTVOrTVBoxControlReceiver();
		BroadcastUtil.recBroadcast(irTVOrTVBoxControlReceiver, context,
				Constant.irTvOrTvBoxContentCtrlAction);
		irAction = new IrAction(context, 1);

		// With no current remote control, uid, irWifiDevice and irkeyValue stay null and load
		// returns early, so the grid stays empty. irkeyValue also stays null for any type other
		// than "01" or "03".
		remoteControl = application.getNowUsercontrol();
		if (remoteControl != null) {
			uid = remoteControl.e_id;
			irWifiDevice = wifiDevicesDao.queryOutletByUid(uid,
					MicroSmartApplication.getInstance().getU_id());
			if (remoteControl.type.equals("01")) {// TV
				irkeyValue = "31010";
			} else if (remoteControl.type.equals("03")) {// 机顶盒
				irkeyValue = "31020";
			}
		}

		dataInit();
		setTabWidth();
		rbRanking.setSelected(true);// 默认选中top10
		// nowTypeId starts at 0, so this first request with 112 counts as a category change and
		// triggers page 1 of the top list.
		getNetWorkData(112, false);

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setTabWidth() {
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Five tabs fit across the screen. On a 720x1280 display each tab is 720/5 = 144 px wide
		// and 1280*80/1136 = 90 px high, using integer division.
		int everyW = display.getWidth() / 5;
		int everyH = display.getHeight() * 80 / 1136;

		rbRanking.setWidth(everyW);
		rbRecreation.setWidth(everyW);
		rbMovie.setWidth(everyW);
		rbChild.setWidth(everyW);
		rbSport.setWidth(everyW);
		rbLife.setWidth(everyW);
		rbFinance.setWidth(everyW);
		rbNews.setWidth(everyW);
		rbOther.setWidth(everyW);

		rbRanking.setHeight(everyH);
		rbRecreation.setHeight(everyH);
		rbMovie.setHeight(everyH);
		rbChild.setHeight(everyH);
		rbSport.setHeight(everyH);
		rbLife.setHeight(everyH);
		rbFinance.setHeight(everyH);
		rbNews.setHeight(everyH);
		rbOther.setHeight(everyH);

		// The fling handler later scrolls the tab bar by tabWidth times the tab index.
		tabWidth = everyW;
	}

	private void dataInit() {
		userDB = new UserDatabase(getActivity());
		contentTypes = userDB.queryVideoType();
		contents = new ArrayList<ContentJsonItem>();

		// Touches on the grid go to the gesture detector, which is how the fling handler switches
		// categories.
		gridview.setOnTouchListener(touchListener);
		gridview.setOnScrollListener(scrollListener);
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showAddLikeDialog(position);
				return true;
			}
		});
		gesture = new GestureDetector(gestureListener);

		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showAddLikeDialog(position);
				return true;
			}
		});
	}

	private IrAction irAction;
	private byte[] currentIrAirCtrlCmd;
	private String irkeyValue;
	private String uid;// 插座的uid
	private WifiDevices irWifiDevice;// 红外设备 对象
	private MicroSmartApplication application;
	private WifiDevicesDao wifiDevicesDao;
	private IrTVOrTVBoxControlReceiver irTVOrTVBoxControlReceiver;

	private class IrTVOrTVBoxControlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A flag of 1005 with data marks received TCP data. Any other flag, or a missing
			// payload, is reported as a connection timeout.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 1005 && receData != null) { // flag == 1005为TCP接收数据
				char i = (char) (receData[4] & 0xFF);
				char c = (char) (receData[5] & 0xFF);
				// 响应IR控制指令
				if (i == 'i' && c == 'c') {
					int status = receData[22] & 0xFF;
					String uid = StringUtil.bytesToHexString(receData, 6, 12)
							.trim();
					// Replies for other devices are ignored. Status 0 shows nothing, 1 reports a
					// failed send, 8 reports the device as offline, and other values are silent.
					if (null != uid && !"".equals(uid)
							&& uid.equals(remoteControl.e_id)) {
						if (0 != status) {
							if (status == 1) {
								ToastUtil.showToast(context,
										R.string.irCodeSendFail);
							} else if (status == 8)
								ToastUtil.showToast(context,
										R.string.ir_not_line);
						}
					}
				}
			} else {
				ToastUtil.showToast(context, R.string.connect_timeout);
			}
		}

	}

	// 设置手指拖动监听
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return gesture.onTouchEvent(event);
		}
	};

	// 监听grivad滚动
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		// These fields cache the last onScroll values, so the idle check can tell whether the last
		// row is on screen.
		int firstItem = 0;
		int visibleItem = 0;
		int totalCount = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging happens only when the list is not a favourites type and the last response
			// still had data. For example, first 12 + visible 12 == total 24 loads page 2.
			if (!isLikeType && isMore) {
				// 当停止滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (totalCount > 0) {
						if ((firstItem + visibleItem) == totalCount) {
							// 加载页数加1
							getNetWorkData(nowTypeId, true);
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			firstItem = firstVisibleItem;
			visibleItem = visibleItemCount;
			totalCount = totalItemCount;
		}
	};

	/**
	 * gridview单击,调取红外设备图片控制指令ID
	 * 
	 * @param position
	 */
	@OnItemClick(R.id.content_gridview_)
	public void gridItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// Each digit of the channel number becomes irkeyValue plus that digit and is looked up
		// among the learned IR codes. If any digit has no code, nothing is sent and a toast lists
		// the missing digits. Otherwise the codes are sent in order, 600 ms apart, posted to the
		// UI thread's queue rather than slept on it.
		if ("1".equals(remoteControl.isVibrator)) {
			new VibratorUtil().setVirbrator(getActivity());
		}
		if (remoteControl.e_id != null
				&& remoteControl.e_id.length() > 0) {
			// The grid item's c1 field picks the matching channel entry, whose channel_no digits
			// are sent below.
			String channelNo = Helper.getDBIrChannelNo(irChannelNos,
					contents.get(position).c1).channel_no;
			List<DBIrCode> dbIrCodes = new ArrayList<DBIrCode>();
			List<String> noIrCodes = new ArrayList<String>();
			dbIrCodes.clear();
			noIrCodes.clear();
			for (int i = 0; i < channelNo.length(); i++)// 遍历频道号的每位数字
			{
				// Builds the lookup key by plain concatenation, for example "31010" + '5' gives
				// "310105", then queries it for this remote and user.
				String combinedCode = irkeyValue + channelNo.charAt(i);
				// 查询匹配是否存在
				DBIrCode dbIrCode = userDB.queryInfraRed(
						remoteControl.id + "", combinedCode, MicroSmartApplication.getInstance().getU_id());
				if (dbIrCode == null) {
					noIrCodes.add(String.valueOf(channelNo.charAt(i)));
				}
				// Null entries are still added, but they are never sent, because any missing digit
				// takes the toast branch instead.
				dbIrCodes.add(dbIrCode);
			}
			if (noIrCodes != null && noIrCodes.size() > 0) {
				String btnName = "按键";
				for (int i = 0; i < noIrCodes.size(); i++) {
					btnName += noIrCodes.get(i) + "、";
				}
				// 去掉末尾的分隔符
				btnName = btnName.substring(0, btnName.lastIndexOf("、"));
				ToastUtil
						.show(context,
								btnName
										+ "未匹配红外码,请转到遥控界面,长按按钮进行学习", 1);
			} else if (dbIrCodes.size() > 0) {
				for (int i = 0; i < dbIrCodes.size(); i++) {
					final DBIrCode dbIrCode = dbIrCodes.get(i);
					// 每位数字之间间隔600毫秒
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The session id is read when each runnable runs, not when the click
							// happens.
							currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(
									MicroSmartApplication.getInstance().getSessionId(), uid,
									dbIrCode.ir_value);// 红外控制指令
							irAction.irControl(currentIrAirCtrlCmd, irWifiDevice,
									Constant.irTvOrTvBoxContentCtrlAction, true, 4);
						}
					}, i * 600);
				}
			}
		} else {
			ToastUtil.show(context, getString(R.string.no_binding), 0);
		}
	}

	/**
	 * 排行
	 * 
	 * @param v
	 */
	@OnClick(R.id.content_ranking)
	public void rankingClick(View v) {
		nowPosition = 0;
		// Each tab sets nowPosition for highlighting and looks up its type id by category name.
		// getNetWorkData does not read nowPosition, so the order of these two calls in the other
		// handlers makes no difference.
		getNetWorkData(Helper.getVideoTypeId(contentTypes, "排行"), false);
		setRadioButtonChecked();
	}

	/**
	 * 娱乐
	 * 
	 * @param v
	 */
	@OnClick(R.id.content_recreation)
	public void recreationClick(View v) {
		nowPosition = 1;
		getNetWorkData(Helper.getVideoTypeId(contentTypes, "娱乐"), false);
		setRadioButtonChecked();
	}

	/**
	 * 影视
	 * 
	 * @param v
	 */
	@OnClick(R.id.content_movie)
	public void movieClick(View v) {
		getNetWorkData(Helper.getVideoTypeId(contentTypes, "影视"), false);
		nowPosition = 2;
		setRadioButtonChecked();
	}

	/**
	 * 少儿
	 * 
	 * @param v
	 */
	@OnClick(R.id.content_child)
	public void childClick(View v) {
		nowPosition = 3;
		getNetWorkData(Helper.getVideoTypeId(contentTypes, "少儿"), false);
		setRadioButtonChecked();
	}

	/**
	 * 体育
	 * 
	 * @param v
	 */
	@OnClick(R.id.content_sport)
	public void sportClick(View v) {
		getNetWorkData(Helper.getVideoTypeId(contentTypes, "体育"), false);
		nowPosition = 4;
		setRadioButtonChecked();
	}

	/**
	 * 生活
	 * 
	 * @param v
	 */
	@OnClick(R.id.content_life)
	public void lifeClick(View v) {
		getNetWorkData(Helper.getVideoTypeId(contentTypes, "生活"), false);
		nowPosition = 5;
		setRadioButtonChecked();
	}

	/**
	 * 财经
	 * 
	 * @param v
	 */
	@OnClick(R.id.content_finance)
	public void financeClick(View v) {
		getNetWorkData(Helper.getVideoTypeId(contentTypes, "财经"), false);
		nowPosition = 6;
		setRadioButtonChecked();
	}

	/**
	 * 新闻
	 * 
	 * @param v
	 */
	@OnClick(R.id.content_news)
	public void newsClick(View v) {
		getNetWorkData(Helper.getVideoTypeId(contentTypes, "新闻"), false);
		nowPosition = 7;
		setRadioButtonChecked();
	}

	/**
	 * 其他
	 * 
	 * @param v
	 */
	@OnClick(R.id.content_other)
	public void otherClick(View v) {
		getNetWorkData(Helper.getVideoTypeId(contentTypes, "其他"), false);
		nowPosition = 8;
		setRadioButtonChecked();
	}

	/**
	 * 判断是否需要请求网络
	 * 
	 * @param id
	 */
	private void getNetWorkData(int id, boolean isLoadingMore) {
		// Loading more bumps the page and appends. A different category clears the list, tells
		// the grid once it has an adapter, and restarts at page 1 with paging re-enabled. Picking
		// the category already shown does nothing.
		if (isLoadingMore) {
			// The page is raised before the request. On a failed request it stays raised, so the
			// next scroll-to-end asks for the following page.
			page++;
			load();
		} else {
			// Tapping the category that is already shown does nothing, even if the earlier request
			// failed.
			if (nowTypeId != id) {
				isMore = true;
				contents.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				nowTypeId = id;
				page = 1;
				load();
			}
		}
	}

	/**
	 * Every call re-reads and sorts the remote's channel list, then requests one page of 24 items
	 * for nowTypeId.
	 */
	private void load() {
		if (remoteControl == null) {
			return;
		}
		if (proDialog == null) {
			proDialog = new ProgressDialog(getActivity());
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.show();
		RequestParams params = new RequestParams("UTF-8");
		// irChannelNos is replaced by a fresh query result on each load and is used both for the
		// request's channel filter and for resolving clicked items.
		irChannelNos = userDB.queryDBIrPitch_on(MicroSmartApplication.getInstance().getU_id(),
						remoteControl.id + "");
		// 按频道号由小到大进行排序
		Collections.sort(irChannelNos, new ControlChannelSort());

		String url = "";
		switch (nowTypeId) {
		// Both branches clear isLikeType, so scroll paging stays enabled for every category
		// reachable here. Only the endpoint and the "top" or "type" parameter differ.
		case 112:// top10
			isLikeType = false;
			url = "getTopChannelCurrPro";
			params.addQueryStringParameter("page", page + "");// 页码
			params.addQueryStringParameter("rows", 24 + "");// 每页的个数
			params.addQueryStringParameter("top", 10 + "");// 前几位的数目
			// Helper.getLikeChannel turns the sorted channel list into the controlChannels
			// parameter, so the server results match this remote's channels.
			params.addQueryStringParameter("controlChannels",
					Helper.getLikeChannel(irChannelNos));// 遥控器频道兼容
			break;
		default:
			isLikeType = false;
			url = "getTvCurrByProByFtType";
			params.addQueryStringParameter("page", page + "");// 页码
			params.addQueryStringParameter("rows", 24 + "");// 每页的个数
			params.addQueryStringParameter("type", nowTypeId + "");// 类型
			params.addQueryStringParameter("controlChannels",
					Helper.getLikeChannel(irChannelNos));// 遥控器频道兼容
			break;
		}
		HttpRequest
				.getInstance()
				.sendRequest(callBack,
						"http://api.example:8888/enterainment/" + url, params);

	}

	BaseRequestCallBack<ContentJson> callBack = new BaseRequestCallBack<ContentJson>(
			ContentJson.class) {
		@Override
		public void failureCallBack(String errorMsg) {
			// The dialog is dismissed on both outcomes. Failure leaves contents and isMore
			// unchanged.
			proDialog.dismiss();
			ToastUtil.showToast(getActivity(),
					getString(R.string.loadingDataFail));
		}

		@Override
		public void successCallBack(ContentJson result) {
			proDialog.dismiss();
			// A null result or an empty page both stop further paging for this category until
			// getNetWorkData switches category and sets isMore back to true.
			if (result != null && result.p.size() > 0) {
				contents.addAll(result.p);
			} else {
				ToastUtil.showToast(getActivity(),
						getString(R.string.noMoreData));
				isMore = false;
			}

			if (contents != null) {
				// The adapter is created once over the same contents list object. Later loads only
				// change that list in place and notify, so contents must never be reassigned.
				if (adapter == null) {
					adapter = new ContentAdapter(getActivity(), contents,
							irChannelNos);
					gridview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}

	};

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Clears all nine tabs, then highlights the one at nowPosition. Values outside 0 to 8 leave no
	 * tab selected.
	 */
	private void setRadioButtonChecked() {
		rbRanking.setSelected(false);
		rbRecreation.setSelected(false);
		rbMovie.setSelected(false);
		rbChild.setSelected(false);
		rbSport.setSelected(false);
		rbLife.setSelected(false);
		rbFinance.setSelected(false);
		rbNews.setSelected(false);
		rbOther.setSelected(false);
		switch (nowPosition) {
		case 0:
			rbRanking.setSelected(true);
			break;
		case 1:
			rbRecreation.setSelected(true);
			break;
		case 2:
			rbMovie.setSelected(true);
			break;
		case 3:
			rbChild.setSelected(true);
			break;
		case 4:
			rbSport.setSelected(true);
			break;
		case 5:
			rbLife.setSelected(true);
			break;
		case 6:
			rbFinance.setSelected(true);
			break;
		case 7:
			rbNews.setSelected(true);
			break;
		case 8:
			rbOther.setSelected(true);
			break;
		}
	}

	private PopupWindow popupWindow;
	private View popView;

	// 添加或取消收藏频道
	private void showAddLikeDialog(final int position) {
		// The position indexes contents, which is the adapter's data, so grid positions and list
		// indexes stay aligned.
		final ContentJsonItem contentItem = contents.get(position);
		final DBIrChannelNo channelNo = Helper.getDBIrChannelNo(irChannelNos,
				contentItem.c1);
		// Each long press builds a new popup and replaces the previous references. Its buttons
		// close over this call's channel entry.
		popView = null;
		popupWindow = null;
		popView = LayoutInflater.from(context).inflate(
				R.layout.dialog_add_like, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow,getActivity().getResources().getDrawable(R.color.transparent));

		TextView txtTitle = (TextView) popView.findViewById(R.id.dialog_title);
		// isLike is captured before the toggle. "1" offers removal, anything else offers adding,
		// and OK writes the opposite value back to the database.
		final String isLike = channelNo.is_love;
		if (isLike.equals("1")) {
			txtTitle.setText(R.string.delete_favorate);
		} else {
			txtTitle.setText(R.string.add_favorate);
		}

		Button btnOk = (Button) popView.findViewById(R.id.dialog_ok);
		Button btnCancel = (Button) popView.findViewById(R.id.dialog_cancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				channelNo.is_love = isLike.equals("0") ? "1" : "0";
				userDB.saveOrUpdateDBIrChannelNo(channelNo);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
	}

	// 手势
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A single tap on the grid hides the tab bar if it is visible. The tap still returns
			// false, so it is not consumed here.
			if (scrollview.getVisibility() == View.VISIBLE) {
				scrollview.setVisibility(View.GONE);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling counts when the finger moves more than 100 px horizontally and the x
				// velocity, in pixels per second, exceeds minSpeed. A leftward fling moves to the
				// next category and a rightward fling to the previous one.
				if ((e1.getX() - e2.getX()) > 100
						&& Math.abs(velocityX) > minSpeed) // 向左滑动
				{
					// Fling steps follow the order and ids of contentTypes, while taps look types
					// up by name. The highlighted tab matches the fetched type only when
					// contentTypes is ordered like the tabs.
					if (nowPosition < contentTypes.size() - 1) {
						if (scrollview.getVisibility() == View.GONE) {
							scrollview.setVisibility(View.VISIBLE);
						}
						nowPosition = nowPosition + 1;
						// Scrolling to tabWidth times the index keeps the selected tab at the left
						// edge of the bar, for example index 3 with 144 px tabs scrolls to x =
						// 432.
						scrollview.scrollTo(tabWidth * nowPosition, 0);
						setRadioButtonChecked();
						getNetWorkData(contentTypes.get(nowPosition).id, false);
					}
				} else if (((e2.getX() - e1.getX()) > 100)
						&& (Math.abs(velocityX) > minSpeed)) // 向右滑动
				{
					if (nowPosition > 0) {
						if (scrollview.getVisibility() == View.GONE) {
							scrollview.setVisibility(View.VISIBLE);
						}
						nowPosition = nowPosition - 1;
						scrollview.scrollTo(tabWidth * nowPosition, 0);
						setRadioButtonChecked();
						getNetWorkData(contentTypes.get(nowPosition).id, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	/**
	 * 设置按钮滚动栏隐藏/显示
	 */
	public void setScrollviewVisibility() {
		if (scrollview.getVisibility() == View.VISIBLE) {
			scrollview.setVisibility(View.GONE);
		} else {
			scrollview.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes every pending IR digit send, so a channel number partly sent when the fragment
		// is destroyed is never finished.
		handler.removeCallbacksAndMessages(null);
		if (irAction != null) {
			irAction = null;
		}
		// The receiver was registered in onCreateView with the activity context and is
		// unregistered here with that same context.
		if (irTVOrTVBoxControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irTVOrTVBoxControlReceiver,
					context);
			irTVOrTVBoxControlReceiver = null;
		}
	}

}
