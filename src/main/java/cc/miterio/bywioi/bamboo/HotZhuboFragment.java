/*
 * Shows a paged list of popular announcers fetched through the Ximalaya open SDK and lets the user
 * follow or unfollow them for the current WiFi device. onCreateView loads the device record and
 * its saved follows from local tables, builds the list, then requests page 1. Each SDK response
 * appends rows to the shared list, marks the followed ones, and posts a message to the handler,
 * which updates the adapter. Pull-to-load-more raises page and repeats the request until
 * total_count is reached. Follow changes write to the attention table and refresh through the same
 * handler, and tapping a row opens a detail fragment.
 */
package cc.miterio.bywioi.bamboo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.himalayas.adapter.HotZhuboAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.Attention;
import cc.miterio.bywioi.yun.himalayas.bo.Zhuboes;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;
import cc.miterio.bywioi.zlistview.ZListView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HotZhuboFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View view;
	private TextView title_content;
	private ImageView title_back, title_more;
	private ZListView listView;
	private Context context;
	/**
	 * type, deviceType and FLAG come from the arguments and are only passed on unchanged to the
	 * detail fragment.
	 */
	private int type = 0;
	/**
	 * Number of rows loaded so far; it is compared with total_count to decide whether another page
	 * exists.
	 */
	private int count;
	private HotZhuboAdapter adapter;
	/**
	 * Follow records for this device and user, loaded once in onCreateView and used to mark rows
	 * as followed.
	 */
	private List<Attention> attentionlist = new ArrayList<Attention>();
	/**
	 * Row picked by the last follow-button click; the unfollow confirm callback reads it later,
	 * not at click time.
	 */
	private Zhuboes zhuboes;
	private MicroSmartApplication microSmartApplication;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;// WiFi设备信息表
	/**
	 * Backing list shared with the adapter; each page is appended to it and it is never cleared.
	 */
	private List<Zhuboes> list = new ArrayList<Zhuboes>();
	private int total_count;
	private String uid, FLAG;
	private HimalayasAttentionDao himalayasAttentionDao;
	/**
	 * One-based page number sent to the SDK; each page holds up to 10 announcers.
	 */
	private int page = 1;// 页数
	/**
	 * Index of the row whose follow button was last clicked, read again by the unfollow confirm
	 * callback.
	 */
	private int position;
	private String deviceType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		microSmartApplication = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hotzhubofragment, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			type = bundle.getInt("type");
			deviceType = bundle.getString("deviceType");
			FLAG = bundle.getString("FLAG");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		// uid must name a stored device for the current user, because the returned record is used
		// without a null check.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,
				microSmartApplication.getU_id());
		himalayasAttentionDao = new HimalayasAttentionDao(context);
		attentionlist = himalayasAttentionDao.queryAllAttention(
				wifiDevice.getUsername(), wifiDevice.getUid());
		// initLayout must run before getAnnouncerList, since the response path updates the adapter
		// that initLayout creates.
		initLayout();
		/************* 设备唯一标识UUID ***********************/
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		// Prefixing with "" turns a null id into the text "null" instead of throwing on hashCode
		// below.
		tmDevice = "" + tm.getDeviceId();

		tmSerial = "" + tm.getSimSerialNumber();

		androidId = ""
				+ android.provider.Settings.Secure.getString(getActivity()
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The high 64 bits come from the Android ID hash; the low half ORs the device-id hash
		// shifted left by 32 with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

		uniqueId = deviceUuid.toString();
		getAnnouncerList();
		return view;
	}

	private void initLayout() {
		title_content = (TextView) view.findViewById(R.id.title_content);
		title_content.setText(getString(R.string.hotZhubo));
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) view.findViewById(R.id.title_more);
		// The right-hand title icon keeps its space in the layout but is not shown.
		title_more.setVisibility(View.INVISIBLE);
		listView = (ZListView) view.findViewById(R.id.zhubocontent);
		adapter = new HotZhuboAdapter(context, list, new AttentionCtrlListener());
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new ZListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				// The check runs after one second, and stopLoadMore is called in both branches.
				// For example, with total_count 25, pulls bring count to 10, 20 and 25, and the
				// next pull only shows the no-more-data toast.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The next page is requested only while the loaded rows stay below total_count from
						// the last response.
						if (count < total_count) {
							page++;
							getAnnouncerList();
						} else {
							ToastUtil.showToast(context, R.string.noMoreDate);
						}
						listView.stopLoadMore();
					}
				}, 1000);
			}
		});
	}

	// 获取热门主播列表
	private void getAnnouncerList() {
		// Only the page value changes between calls; the category and calc_dimension parameters
		// stay fixed.
		String categoryversion = "0";
		Map<String, String> map = new HashMap<String, String>();
		map.put("vcategory_id", categoryversion);
		map.put("page", page + "");
		map.put("calc_dimension", "1");
		// The SDK default page size is set before every request, so each page returns at most 10
		// announcers.
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getAnnouncerList(map, new IDataCallBack<AnnouncerList>() {
			@Override
			public void onSuccess(AnnouncerList announcerList) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				// A null response or an empty page posts no refresh. onError steps page back, so
				// the failed page is requested again on the next pull.
				if (announcerList != null) {
					total_count = announcerList.getTotalCount();
					List<Announcer> announcers = announcerList
							.getAnnouncerList();
					if (announcers != null && announcers.size() > 0) {
						for (Announcer a : announcers) {
							Zhuboes zhuboes = new Zhuboes();
							zhuboes.setUid(a.getAnnouncerId() + "");
							zhuboes.setNickname(a.getNickname());
							zhuboes.setAvatar_url_middle(a.getAvatarUrl());
							zhuboes.setTracks_count(a.getReleasedTrackCount()
									+ "");
							zhuboes.setPerson_describe(a
									.getAnnouncerPosition());
							zhuboes.setValue(0);
							// A row gets value 1 when any saved follow has the same announcer id;
							// the scan continues after a match, which only sets 1 again.
							for (int i = 0; i < attentionlist.size(); i++) {
								if (attentionlist.get(i).getId()
										.equals(a.getAnnouncerId() + "")) {
									zhuboes.setValue(1);
								}
							}
							list.add(zhuboes);
						}
						count = list.size();
						Message msg = new Message();
						// arg1 0 makes the handler call notifyDataSetChanged on the list the
						// adapter already holds.
						msg.arg1 = 0;
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onError(int code, String message) {
				// The guard keeps page at 1 or higher when a request fails.
				if (page > 1) {
					page--;
				}
			}
		});
	}

	/** 关注/取消关注 listener **/
	public class AttentionCtrlListener implements View.OnClickListener {

		/**
		 * Reads the row index from the clicked view's tag. An unfollowed row (value 0) is saved as
		 * an Attention for this device and user; a followed row first asks for confirmation, and
		 * then all its follow records are deleted. Only a DAO return of 0 flips the row's value
		 * and posts a refresh.
		 */
		@Override
		public void onClick(View v) {
			position = (Integer) v.getTag();
			// The size check skips tags that point past the loaded rows.
			if (position < list.size()) {
				zhuboes = list.get(position);
				if (zhuboes.getValue() == 0) {
					Attention a = new Attention();
					a.setId(zhuboes.getUid());
					a.setAvatar_url_middle(zhuboes.getAvatar_url_middle());
					a.setNickname(zhuboes.getNickname());
					a.setPerson_describe(zhuboes.getPerson_describe());
					a.setTracks_count(zhuboes.getTracks_count());
					// The follow is stored under the device uid and username, the same pair used
					// to load attentionlist.
					a.setUid(wifiDevice.getUid());
					a.setUsername(wifiDevice.getUsername());
					int callvalue = himalayasAttentionDao.insAttention(a);
					if (callvalue == 0) {
						list.get(position).setValue(1);
						Message chag = new Message();
						chag.arg1 = 1;
						handler.sendMessage(chag);
					}
				} else {
					PromptPopUtil.getInstance().showPromptPop(context,
							getString(R.string.isCancelAttention),
							getString(R.string.confirm),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// This runs only when the prompt is confirmed, and it uses the
									// fields zhuboes and position as the last click left them.
									int delvalue = himalayasAttentionDao
											.delAllAttentionsById(
													wifiDevice.getUid(),
													wifiDevice.getUsername(),
													zhuboes.getUid());
									if (delvalue == 0) {
										list.get(position).setValue(0);
										Message chag = new Message();
										// arg1 2 refreshes the list and also closes the
										// confirmation prompt.
										chag.arg1 = 2;
										handler.sendMessage(chag);
									}
								}
							});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < list.size()) {
			Zhuboes zhuboes = list.get(position);
			Fragment second = new HotZhuBoListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putSerializable("zhuboes", zhuboes);
			bundle.putInt("type", type);
			bundle.putString("deviceType", deviceType);
			bundle.putString("FLAG", FLAG);
			second.setArguments(bundle);
			// The detail fragment is added on top of id_content rather than replacing this one,
			// and its named back-stack entry lets the back action return here.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.id_content, second);
			ft.addToBackStack("HotZhuBoListFragment");
			ft.commit();
		}
	}

	/**
	 * Applies adapter updates posted by the SDK callback and the follow listener. arg1 selects the
	 * action: 0 notifies, 1 refreshes, and 2 refreshes and closes the prompt.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 == 1) {
				adapter.refresh(list);
			} else if (msg.arg1 == 2) {
				adapter.refresh(list);
				PromptPopUtil.getInstance().dismissPop();
			}
		}
	};
	/**
	 * Device identifier built in onCreateView from the telephony and Android IDs.
	 */
	private String uniqueId;
	private String tmDevice, tmSerial, androidId;

	/**
	 * 生命周期方法
	 * 
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			// Passing null removes every pending message and runnable, including a delayed
			// load-more check, before the handler reference is dropped.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		System.gc();
	}
}
