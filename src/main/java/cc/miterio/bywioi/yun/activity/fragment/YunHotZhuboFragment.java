/*
 * Shows a pageable list of announcers fetched through CommonRequest.getAnnouncerList and marks
 * each one the user already follows for the current device. onCreateView loads the device and its
 * saved Attention rows, builds the list view and requests page 1. Each answer appends rows to list
 * and posts a message to handler, which refreshes the adapter. Pulling up asks for the next page
 * until count reaches total_count. A row's follow button inserts an Attention row, or deletes it
 * after a confirmation popup, and tapping a row opens YunHotZhuBoListFragment for that announcer.
 */
package cc.miterio.bywioi.yun.activity.fragment;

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
import android.widget.LinearLayout;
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

public class YunHotZhuboFragment  extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Context context;
	private ImageView title_back,title_more;
	private TextView title_content;
	private int type = 0;
	private String uid;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private MicroSmartApplication application;
	private ZListView listView;
	private View view;
	private LinearLayout musictop;
	/**
	 * Announcers the user follows for this device, read once in onCreateView and used only to set
	 * each new row's value to 1; follows made on this screen are tracked through the row's value,
	 * not through this list.
	 */
	private List<Attention> attentionlist=new ArrayList<Attention>();
	private HimalayasAttentionDao himalayasAttentionDao;
	/**
	 * page is the 1-based page last requested; total_count is the server's total number of
	 * announcers, updated from each non-null answer.
	 */
	private int page=1,total_count;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		application=MicroSmartApplication.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hotzhubofragment, null);
		Bundle bundle = getArguments();
		if(bundle!=null){
				uid = bundle.getString("uid");
				type=bundle.getInt("type");
		}

		wifiDevicesDao = new WifiDevicesDao(context);
		// wifiDevice's username and uid scope every attention read, insert and delete on this
		// screen.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
		himalayasAttentionDao=new HimalayasAttentionDao(context);
		// attentionlist must be loaded before getAnnouncerList runs, because the answer reads it
		// to mark followed rows.
		attentionlist=himalayasAttentionDao.queryAllAttention(wifiDevice.getUsername(), wifiDevice.getUid());
		initLayout();
		TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService("phone");
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
		+ android.provider.Settings.Secure.getString(getActivity()
		.getContentResolver(),
		android.provider.Settings.Secure.ANDROID_ID);
		// Concatenating with "" turns a null id into the text "null", so every hash is defined.
		// The high half of the UUID is androidId's hash; the low half puts the device id hash in
		// the top 32 bits and ORs in the serial hash, sign-extended as in the other screens that
		// build this id, so a negative serial hash fills the top 32 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(),
		((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uniqueId = deviceUuid.toString();
		getAnnouncerList();
		// musictop is looked up in the host activity rather than in this fragment's view, so
		// onDestroyView can hide it.
		musictop=(LinearLayout) getActivity().findViewById(R.id.musictop);

		return view;
	}

	private void initLayout() {
		title_content = (TextView) view.findViewById(R.id.title_content);
		title_content.setText(getString(R.string.hotZhubo));
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) view.findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		listView=(ZListView) view.findViewById(R.id.zhubocontent);
		// Each row's follow button goes to AttentionCtrlListener, which takes the row index from
		// the clicked view's tag.
		adapter=new HotZhuboAdapter(context, list,new AttentionCtrlListener());	
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		listView.setXListViewListener(new ZListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				// The next page is requested only while fewer rows than total_count are loaded. stopLoadMore
				// runs in both branches, so the footer always resets.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// count is set in onSuccess from list.size(); with pages of 10 and
						// total_count 25, count is 20 after two pages, so page 3 is requested, and
						// at 25 the toast shows instead.
						if (count < total_count) {
							page++;
							getAnnouncerList();
						}else{
							ToastUtil.showToast(context, R.string.noMoreDate);
						}
						listView.stopLoadMore();
					}
				}, 1000);

			}

		});
	}
	private HotZhuboAdapter adapter;
	/**
	 * Requests one page of announcers; the page size is set to 10 before every call, and page
	 * selects which page comes back.
	 */
	private void getAnnouncerList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("vcategory_id", "0");
		map.put("page", String.valueOf(page));
		map.put("calc_dimension", "1");
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getAnnouncerList(map, new IDataCallBack<AnnouncerList>() {

			@Override
			public void onSuccess(@Nullable  AnnouncerList announcerList) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if(announcerList!=null){
					total_count=announcerList.getTotalCount();
					List<Announcer> announcers = announcerList.getAnnouncerList();
					// An empty or missing announcer list leaves list and count unchanged and posts
					// no message.
					if (announcers != null && announcers.size() > 0) {
						for (Announcer announcer : announcers) {
							Zhuboes zhuboes=new Zhuboes();
							zhuboes.setUid(String.valueOf(announcer.getAnnouncerId()));
							zhuboes.setNickname(announcer.getNickname());
							zhuboes.setAvatar_url_middle(announcer.getAvatarUrl());
							zhuboes.setTracks_count(String.valueOf(announcer.getReleasedTrackCount()));
							zhuboes.setPerson_describe(announcer.getAnnouncerPosition());
							zhuboes.setValue(0);
							// value becomes 1 when the announcer's id equals the id of any saved
							// Attention; the scan continues after a match, which can only set 1
							// again.
							for(int j=0;j<attentionlist.size();j++){
								if(attentionlist.get(j).getId().equals(String.valueOf(announcer.getAnnouncerId()))){
									zhuboes.setValue(1);
								}
							}
							// Rows are appended and list is never cleared, so pages accumulate in
							// request order.
							list.add(zhuboes);
						}
						count=list.size();
						// arg1 0 makes handler call notifyDataSetChanged on the thread handler was
						// created on.
						Message message=new Message();
						message.arg1=0;
						handler.sendMessage(message);
					}

				}

			}

			@Override
			public void onError(int code, String message) {
				// After a failure page steps back, so the next pull retries the same page; page 1
				// is never lowered.
				if (page > 1) {
					page--;
				}
			}
		});
	}
	private List<Zhuboes> list=new ArrayList<Zhuboes>();
	/**
	 * count mirrors list.size() after each loaded page; position holds the row of the last
	 * follow-button click and is shared with the confirm listener.
	 */
	private int count,position;
	public class AttentionCtrlListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// position and zhuboes are fields, so the confirm listener below acts on the row
			// chosen by this click.
			position = (Integer) v.getTag();
			if(position<list.size()){
				zhuboes=list.get(position);
				// value 0 means not followed, so the insert happens at once; value 1 means
				// followed, so deletion waits for confirmation.
				if(zhuboes.getValue()==0){
					Attention attention=new Attention();
					attention.setId(zhuboes.getUid());
					attention.setAvatar_url_middle(zhuboes.getAvatar_url_middle());
					attention.setNickname(zhuboes.getNickname());
					attention.setPerson_describe(zhuboes.getPerson_describe());
					attention.setTracks_count(zhuboes.getTracks_count());
					// The Attention is stored under the device's uid and username, the same keys
					// queryAllAttention reads.
					attention.setUid(wifiDevice.getUid());
					attention.setUsername(wifiDevice.getUsername());
					int callvalue=himalayasAttentionDao.insAttention(attention);
					// A return of 0 counts as success; only then is the row flipped to followed
					// and arg1 1 sent to refresh the adapter.
					if(callvalue==0){
						list.get(position).setValue(1);
						Message message=new Message();
						message.arg1=1;
						handler.sendMessage(message);
					}
				}else{


					PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.isCancelAttention), getString(R.string.confirm), new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// Deletes by device uid, username and announcer id; on 0 the row is
							// flipped back, and arg1 2 also closes the popup.
							int delvalue=himalayasAttentionDao.delAllAttentionsById(wifiDevice.getUid(),wifiDevice.getUsername(),zhuboes.getUid());
							if(delvalue==0){
								list.get(position).setValue(0);
								Message message=new Message();
								message.arg1=2;
								handler.sendMessage(message);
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

	private Zhuboes zhuboes;
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
		if(itemPosition<list.size()){
			Zhuboes zhuboes=list.get(itemPosition);
			YunHotZhuBoListFragment second = new YunHotZhuBoListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putSerializable("zhuboes", zhuboes);
			bundle.putInt("type", type);
			second.setArguments(bundle);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The detail screen is added on top and placed on the back stack, so going back
			// returns to this screen.
			ft.add(R.id.set_content, second);
			ft.addToBackStack("YunHotZhuBoListFragment");
			ft.commit();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the host activity's musictop bar found in onCreateView.
		musictop.setVisibility(View.GONE);
	}
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// arg1 0 follows a page load; 1 and 2 follow a follow or unfollow, and 2 also
			// dismisses the confirmation popup.
			if(msg.arg1==0){
				adapter.notifyDataSetChanged();
			}else if(msg.arg1==1){
				adapter.refresh(list);
			}else if(msg.arg1==2){
				adapter.refresh(list);
				PromptPopUtil.getInstance().dismissPop();
			}
		};
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			// removeCallbacksAndMessages(null) drops every pending message and any delayed
			// load-more runnable before the reference is cleared.
			handler.removeCallbacksAndMessages(null);
			handler = null;
			 
		}
		System.gc();
	}
	/**
	 * Filled in onCreateView from the telephony and secure-settings ids; uniqueId holds the text
	 * of the derived UUID.
	 */
	private String tmDevice, tmSerial, androidId,uniqueId;
}
