/*
 * Shows a grid of TV channels for one category at a time, fetched over HTTP, and turns a tapped
 * channel's number into a series of stored infrared codes sent through the current remote's Wi‑Fi
 * device. onCreateView registers the reply receiver, resolves the current remote control, its
 * device and a key prefix, then loads the first category. Category tabs, horizontal flings and
 * end-of-grid scrolling all go through getNetWorkData, which decides whether load sends a request.
 * The shared callBack appends results to channels and creates or refreshes the adapter. Send
 * replies arrive as broadcasts and appear as toasts, and onDestroy cancels pending sends and
 * unregisters the receiver.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.ir.adapter.ChannelAdapter;
import cc.miterio.bywioi.ir.bo.ChannelJson;
import cc.miterio.bywioi.ir.bo.ChannelJsonItem;
import cc.miterio.bywioi.ir.bo.ControlChannelSort;
import cc.miterio.bywioi.ir.bo.DBChannelType;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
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

public class ChannelFragment extends Fragment {
	@ViewInject(R.id.channel_gridview)
	private GridView gridview;
	@ViewInject(R.id.channel_ranking)
	private TextView ranking;
	@ViewInject(R.id.channel_cctv)
	private TextView cctv;
	@ViewInject(R.id.channel_startTV)
	private TextView startTV;
	@ViewInject(R.id.channel_number)
	private TextView number;
	@ViewInject(R.id.channel_city)
	private TextView city;
	@ViewInject(R.id.channel_overseas)
	private TextView overseas;
	@ViewInject(R.id.channel_HD)
	private TextView HD;
	@ViewInject(R.id.channel_scrollview)
	private HorizontalScrollView scrollView;

	/**
	 * The one list the adapter shows: callBack appends to it and getNetWorkData clears it on a
	 * category change. The same instance is given to ChannelAdapter, so notifyDataSetChanged alone
	 * reflects the edits.
	 */
	private List<ChannelJsonItem> channels;
	private ProgressDialog proDialog;
	private ChannelAdapter adapter;
	private UserDatabase userDB;
	private View mView;
	/**
	 * A 1-based page number, sent only in the paged request. Each load-more adds one, and a
	 * category change resets it to 1.
	 */
	private int page = 1;
	/**
	 * Starts at 0, which is also what getChannelTypeId returns for an unknown name, so a first
	 * request for a missing category equals nowTypeId and is skipped.
	 */
	private int nowTypeId;
	private int tabWidth;
	/**
	 * Set by load from the request kind; together with isMore it decides whether topScrollListener
	 * may ask for another page.
	 */
	private boolean isTopType = false;
	private boolean isMore = true;
	/**
	 * Index of the highlighted tab, 0 to 6, also used by onFling as an index into channelTypes.
	 */
	private int nowPosition = 0;
	private final Handler handler = new Handler();
	/**
	 * Minimum horizontal fling speed for onFling; the fling must also travel more than 200 px.
	 */
	private final int minSpeed = 240;

	private List<DBIrChannelNo> irChannelNos;
	private DBUserRemoteControl remoteControl;
	private WifiDevices irWifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private IrAction irAction;
	private byte[] currentIrAirCtrlCmd;
	private GestureDetector gesture;

	private IrTVOrTVBoxChannelControlReceiver irTVOrTVBoxChannelControlReceiver;// 红外TV或者TVBox或外设机顶盒换台网络应答广播
	private Context context;
	private MicroSmartApplication application;
	private String uid;
	/**
	 * Prefix joined with each channel digit to look up a stored code; set only for remote types
	 * "01" and "03", otherwise it stays null.
	 */
	private String irkeyValue;
	private List<DBChannelType> channelTypes;

	public static ChannelFragment newInstance(String fragmentId) {
		ChannelFragment newFragment = new ChannelFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fragment", fragmentId);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_channel, null);
		ViewUtils.inject(this, mView);
		context = getActivity();
		wifiDevicesDao = new WifiDevicesDao(context);
		// 接收红外TV或者TVBOX或外设机顶盒换台网络应答广播
		if (irTVOrTVBoxChannelControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(
					irTVOrTVBoxChannelControlReceiver, context);
			irTVOrTVBoxChannelControlReceiver = null;
		}
		irTVOrTVBoxChannelControlReceiver = new IrTVOrTVBoxChannelControlReceiver();
		BroadcastUtil.recBroadcast(irTVOrTVBoxChannelControlReceiver, context,
				Constant.irTvOrTvBoxChannelCtrlAction);
		irAction = new IrAction(context, 1);
		remoteControl = application.getNowUsercontrol();
		if (remoteControl != null) {
			uid = remoteControl.e_id;
			irWifiDevice = wifiDevicesDao.queryOutletByUid(uid, application
					.getU_id());
			// The remote's type picks the key prefix used by gridItemClick.
			if (remoteControl.type.equals("01")) {
				irkeyValue = "31010";
			} else if (remoteControl.type.equals("03")) {
				irkeyValue = "31020";
			}
		}
		// dataInit must run before the first getChannelTypeId and getNetWorkData, because it loads
		// channelTypes and creates the channels list they use.
		dataInit();
		setTabWidth();
		// Matches the initial nowPosition of 0, since setTabSelected is not called on this path.
		ranking.setSelected(true);
		getNetWorkData(getChannelTypeId("排行"), false);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sets up the gesture detector as well, because touchListener hands every grid touch to it.
	 */
	private void dataInit() {
		channels = new ArrayList<ChannelJsonItem>();
		userDB = new UserDatabase(getActivity());
		channelTypes = userDB.queryChannelType();
		gridview.setOnTouchListener(touchListener);
		gridview.setOnScrollListener(topScrollListener);
		gesture = new GestureDetector(context, gestureListener);
	}

	/**
	 * 给分类设置宽高参数
	 */
	@SuppressWarnings("deprecation")
	private void setTabWidth() {
		// Each tab gets a fifth of the screen width, so five show at once and the rest are reached
		// by scrolling. Height is scaled by 80/1136 of the screen height; for example, 1080×1920
		// gives tabs 216 px wide and 135 px high. tabWidth is kept for the scrollTo calls in
		// onFling.
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// 宽度
		int everyW = display.getWidth() / 5;
		// 高度
		int everyH = display.getHeight() * 80 / 1136;
		ranking.setWidth(everyW);
		cctv.setWidth(everyW);
		startTV.setWidth(everyW);
		number.setWidth(everyW);
		city.setWidth(everyW);
		overseas.setWidth(everyW);
		HD.setWidth(everyW);
		ranking.setHeight(everyH);
		cctv.setHeight(everyH);
		startTV.setHeight(everyH);
		number.setHeight(everyH);
		city.setHeight(everyH);
		overseas.setHeight(everyH);
		HD.setHeight(everyH);
		tabWidth = everyW;
	}

	/**
	 * 切换频道
	 */
	@OnItemClick(R.id.channel_gridview)
	public void gridItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		if ("1".equals(remoteControl.isVibrator)) {// 执行震动
			new VibratorUtil().setVirbrator(getActivity());
		}
		// Codes are sent only when the remote has a bound device id; otherwise a toast reports
		// that none is bound.
		if (remoteControl.e_id != null
				&& remoteControl.e_id.length() > 0) {
			// Finds the channel number by matching the tapped item's c1 against irChannelNos,
			// which the latest load refreshed.
			String channelNo = Helper.getDBIrChannelNo(irChannelNos,
					channels.get(position).c1).channel_no;
			List<DBIrCode> dbIrCodes = new ArrayList<DBIrCode>();
			List<String> noIrCodes = new ArrayList<String>();
			dbIrCodes.clear();
			noIrCodes.clear();
			// Builds one lookup key per digit. For example, prefix "31010" and channel "15" give
			// the keys "310101" and "310105".
			for (int i = 0; i < channelNo.length(); i++) {
				String combinedCode = irkeyValue + channelNo.charAt(i);
				DBIrCode dbIrCode = userDB.queryInfraRed(remoteControl.id + "",
						combinedCode, MicroSmartApplication.getInstance()
								.getU_id());
				if (dbIrCode == null) {
					noIrCodes.add(channelNo.charAt(i) + "");
				}
				dbIrCodes.add(dbIrCode);
			}
			// If any digit has no learned code, nothing is sent at all. Missing 1 and 5, for
			// example, give the text "按键1、5" once the trailing separator is cut off.
			if (noIrCodes != null && noIrCodes.size() > 0) {
				String btnName = "按键";
				for (int i = 0; i < noIrCodes.size(); i++) {
					btnName += noIrCodes.get(i) + "、";
				}
				btnName = btnName.substring(0, btnName.lastIndexOf("、"));
				ToastUtil.show(context, btnName + "未匹配红外码,请转到遥控界面,长按按钮进行学习", Toast.LENGTH_LONG);
				return;
			}
			if (dbIrCodes.size() > 0) {
				int length = dbIrCodes.size();
				// Codes go out in digit order, 600 ms apart, posted to the UI thread's queue so
				// the handler returns at once.
				for (int i = 0; i < length; i++) {
					// A final copy, so each delayed runnable sends its own digit.
					final DBIrCode dbIrCode = dbIrCodes.get(i);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// 发送频道控制消息
							currentIrAirCtrlCmd = CmdUtil
									.getIrControlCmd(MicroSmartApplication
											.getInstance().getSessionId(), uid,
											dbIrCode.ir_value);
							irAction.irControl(currentIrAirCtrlCmd, irWifiDevice,
									Constant.irTvOrTvBoxChannelCtrlAction, true,
									4);
						}
					}, i * 600);
				}
			}
		} else {
			ToastUtil.show(context, getString(R.string.no_binding),
					Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 排行
	 */
	@OnClick(R.id.channel_ranking)
	public void rankingClick(View v) {
		// Each tab handler pairs a category name with a fixed position, 0 to 6, that
		// setTabSelected and onFling rely on. The fetch starts before the highlight moves.
		getNetWorkData(getChannelTypeId("排行"), false);
		nowPosition = 0;
		setTabSelected();
	}

	/**
	 * 央视
	 */
	@OnClick(R.id.channel_cctv)
	public void cctvClick(View v) {
		getNetWorkData(getChannelTypeId("央视"), false);
		nowPosition = 1;
		setTabSelected();
	}

	/**
	 * 卫视
	 */
	@OnClick(R.id.channel_startTV)
	public void startTVClick(View v) {
		getNetWorkData(getChannelTypeId("卫视"), false);
		nowPosition = 2;
		setTabSelected();
	}

	/**
	 * 数字
	 */
	@OnClick(R.id.channel_number)
	public void numberClick(View v) {
		getNetWorkData(getChannelTypeId("数字"), false);
		nowPosition = 3;
		setTabSelected();
	}

	/**
	 * 城市
	 */
	@OnClick(R.id.channel_city)
	public void cityClick(View v) {
		getNetWorkData(getChannelTypeId("城市"), false);
		nowPosition = 4;
		setTabSelected();
	}

	/**
	 * 境外
	 */
	@OnClick(R.id.channel_overseas)
	public void overseasClick(View v) {
		getNetWorkData(getChannelTypeId("境外"), false);
		nowPosition = 5;
		setTabSelected();
	}

	/**
	 * 高清
	 */
	@OnClick(R.id.channel_HD)
	public void HDClick(View v) {
		getNetWorkData(getChannelTypeId("高清"), false);
		nowPosition = 6;
		setTabSelected();
	}

	/**
	 * 获取网络数据
	 * 
	 * @param typeId
	 *            频道分类ID
	 */
	private void getNetWorkData(int typeId, boolean isLoadingMore) {
		// Load-more skips the type check and just asks for the next page of the current category.
		if (isLoadingMore) {
			page += 1;
			load();
		} else {
			// A non-paged request for the type already shown does nothing, and switching type
			// resets page to 1, clears the list (telling the grid once it has an adapter) and
			// re-enables paging.
			if (nowTypeId != typeId) {
				isMore = true;
				channels.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				nowTypeId = typeId;
				page = 1;
				load();
			}
		}
	}

	/**
	 * Does nothing without a current remote, so no dialog appears and no request is made.
	 */
	private void load() {
		if (remoteControl == null) {
			return;
		}
		// One dialog is reused for every request; the callbacks dismiss it.
		if (proDialog == null)
			proDialog = new ProgressDialog(getActivity());
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.show();
		String url;
		RequestParams params = new RequestParams();
		// Refreshes and sorts the remote's saved channel numbers on every load, because they are
		// sent as controlChannels and used later to resolve taps.
		irChannelNos = userDB.queryDBIrPitch_on(MicroSmartApplication
				.getInstance().getU_id(), remoteControl.id + "");
		Collections.sort(irChannelNos, new ControlChannelSort());
		// Only type id 112 uses the paged request (top 10, 20 rows per page). Every other type is
		// fetched whole, and isTopType false turns off load-more.
		switch (nowTypeId) {
		case 112:
			isTopType = true;
			url = "getTopChannelPro";
			params.addQueryStringParameter("top", "10");
			params.addQueryStringParameter("page", page + "");
			params.addQueryStringParameter("rows", "20");
			params.addQueryStringParameter("controlChannels",
					Helper.getLikeChannel(irChannelNos));
			break;
		default:
			isTopType = false;
			url = "getTvProCurrByTvType";
			params.addQueryStringParameter("type", nowTypeId + "");
			params.addQueryStringParameter("controlChannels",
					Helper.getLikeChannel(irChannelNos));
			break;
		}
		HttpRequest.getInstance().sendRequest(callBack,
				"http://channels.example:8888/enterainment/" + url, params);
	}

	/**
	 * 获取频道分类ID
	 * 
	 * @param name
	 *            分类名称
	 * @return 频道分类ID
	 */
	private int getChannelTypeId(String name) {
		// A linear search where the first matching name wins; it returns 0 when nothing matches or
		// the list is empty.
		int id = 0;
		for (int i = 0, length = channelTypes.size(); i < length; i++) {
			DBChannelType chan = channelTypes.get(i);
			if (name.equals(chan.name)) {
				id = chan.id;
				break;
			}
		}
		return id;
	}

	/**
	 * 设置分类选中
	 */
	private void setTabSelected() {
		// Clears every tab before setting one, so exactly one stays highlighted for positions 0 to
		// 6 and none for any other value.
		ranking.setSelected(false);
		cctv.setSelected(false);
		startTV.setSelected(false);
		number.setSelected(false);
		city.setSelected(false);
		overseas.setSelected(false);
		HD.setSelected(false);
		switch (nowPosition) {
		case 0:
			ranking.setSelected(true);
			break;
		case 1:
			cctv.setSelected(true);
			break;
		case 2:
			startTV.setSelected(true);
			break;
		case 3:
			number.setSelected(true);
			break;
		case 4:
			city.setSelected(true);
			break;
		case 5:
			overseas.setSelected(true);
			break;
		case 6:
			HD.setSelected(true);
			break;
		default:
			break;
		}
	}

	BaseRequestCallBack<ChannelJson> callBack = new BaseRequestCallBack<ChannelJson>(
			ChannelJson.class) {

		@Override
		public void failureCallBack(String result) {
			proDialog.dismiss();
			ToastUtil.showToast(getActivity(),
					getString(R.string.loadingDataFail));
		}

		@Override
		public void successCallBack(ChannelJson result) {
			proDialog.dismiss();
			// A null or empty reply ends paging: isMore turns false, so the scroll listener stops
			// asking. For non-paged types it only shows the toast.
			if (result != null && result.p.size() > 0)
				channels.addAll(result.p);
			else {
				ToastUtil.showToast(getActivity(),
						getString(R.string.noMoreData));
				isMore = false;
			}
			// The adapter is created on the first successful reply and only notified after that,
			// since it holds the same channels list.
			if (channels != null)
				if (adapter == null) {
					adapter = new ChannelAdapter(getActivity(), channels,irChannelNos);
					gridview.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
		}
	};

	AbsListView.OnScrollListener topScrollListener = new AbsListView.OnScrollListener() {
		int firstItem = 0;
		int visibleItem = 0;
		int totalCount = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Asks for the next page only for the paged type, while more pages remain, once
			// scrolling stops with the last item visible. For example, first 10, visible 10 and
			// total 20 give 10+10 == 20. totalCount > 0 keeps an empty grid from triggering it.
			if (isTopType)
				if (isMore)
					if (scrollState == SCROLL_STATE_IDLE)
						if (totalCount > 0)
							if (firstItem + visibleItem == totalCount)
								getNetWorkData(nowTypeId, true);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Caches the latest positions, because onScrollStateChanged receives no item counts.
			firstItem = firstVisibleItem;
			visibleItem = visibleItemCount;
			totalCount = totalItemCount;
		}
	};

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every gesture callback below returns false, so the grid still handles its own
			// scrolling and item clicks.
			return gesture.onTouchEvent(event);
		}
	};
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// A single tap on the grid hides the tab strip.
			if (scrollView.getVisibility() == View.VISIBLE)
				scrollView.setVisibility(View.GONE);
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
				// A swipe to the left of more than 200 px moves to the next category, and a swipe
				// to the right moves to the previous one. The channelTypes size and 0 set the
				// bounds.
				if (e1.getX() - e2.getX() > 200
						&& Math.abs(velocityX) > minSpeed) {
					if (nowPosition < channelTypes.size() - 1) {
						if (scrollView.getVisibility() == View.GONE)
							scrollView.setVisibility(View.VISIBLE);
						nowPosition += 1;
						// Scrolls the strip so the selected tab sits at its left edge; with 216 px
						// tabs, position 3 scrolls to 648.
						scrollView.scrollTo(tabWidth * nowPosition, 0);
						setTabSelected();
						getNetWorkData(channelTypes.get(nowPosition).id, false);
					}
				} else if (e2.getX() - e1.getX() > 200
						&& Math.abs(velocityX) > minSpeed) {
					if (nowPosition > 0) {
						if (scrollView.getVisibility() == View.GONE)
							scrollView.setVisibility(View.VISIBLE);
						nowPosition -= 1;
						scrollView.scrollTo(tabWidth * nowPosition, 0);
						setTabSelected();
						getNetWorkData(channelTypes.get(nowPosition).id, false);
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
	 * Public toggle for the tab strip, the same strip that single taps hide and flings show.
	 */
	public void setScrollviewVisibility() {
		if (scrollView.getVisibility() == View.VISIBLE)
			scrollView.setVisibility(View.GONE);
		else
			scrollView.setVisibility(View.VISIBLE);

	}

	private class IrTVOrTVBoxChannelControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// flag defaults to -1, so any intent without flag 1005 and data is reported as a
			// connection timeout.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 1005 && receData != null) {
				char MH = (char) (receData[4] & 0xff);// 获取包头
				char ML = (char) (receData[5] & 0xff);
				// Only packets whose bytes 4 and 5 are 'i' and 'c' are read. The uid text comes
				// from StringUtil.bytesToHexString(receData, 6, 12) and must equal the bound e_id,
				// so replies for other devices are ignored.
				if (MH == 'i' && ML == 'c') {
					int ir_status = (receData[22] & 0xff);// 获取ir_status
					String uID = StringUtil.bytesToHexString(receData, 6, 12)
							.trim();
					if (null != uID && !"".equals(uID)) {
						if (remoteControl.e_id.equals(uID)) {// 是当前的插座uid广播
							// Status 0 is silent, 1 and 8 each show a toast, and any other value
							// is ignored.
							if (ir_status != 0) {
								if (ir_status == 1) {
									ToastUtil.showToast(context,
											R.string.irCodeSendFail);
								} else if (ir_status == 8) {
									ToastUtil.showToast(context,
											R.string.ir_not_line);
								}
							}
						}
					}
				}
			} else {
				ToastUtil.showToast(context, R.string.connect_timeout);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops runnables not yet run, so queued digits are not sent after the fragment is gone.
		handler.removeCallbacksAndMessages(null);
		if (irAction != null) {
			irAction = null;
		}
		if (irTVOrTVBoxChannelControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(
					irTVOrTVBoxChannelControlReceiver, context);
			irTVOrTVBoxChannelControlReceiver = null;
		}
	}
}
