/*
 * Shows a grid of tags for one category, fetched with CommonRequest.getTags, and opens
 * SpecialsFragment for the tapped tag. The callback appends tags to list and posts to handler,
 * which creates the adapter on the first batch and refreshes it after that. With type 4, pressing
 * back or leaving the page while the device has stored lists puts ModelMusicListFragment in this
 * page's place. The listOpened flag makes sure only one of these two paths opens it.
 */
package cc.miterio.bywioi.bamboo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.bo.BambooList;
import cc.miterio.bywioi.bamboo.dao.BambooListDao;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.himalayas.adapter.ClassifyLabelAdapter;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 分类标签页
 *
 */
public class ClassifyLabelFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**上下文**/
	private Context context;
	/**根view*/
	private View view;
	/**应用全局变量**/
	private MicroSmartApplication wa;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private BambooListDao bambooListDao;
	private int category_id;
	// 头部控件
	private ImageView title_back;
	private ImageView title_more;
	private TextView title_content;
	
	private GridView gridView;
	private ClassifyLabelAdapter adapter;
	/**
	 * Tags shown in the grid. It only grows, and a grid position indexes straight into it.
	 */
	private List<Tag> list = new ArrayList<Tag>();
	
	/**加载状态**/
	private boolean cLoading = false;
	
	/**
	 * Read from the arguments, where a missing key gives 0. The value 4 turns on the list
	 * redirect, and the value is passed on to SpecialsFragment.
	 */
	private int type = 0;
	
	private boolean hadIntercept;
	
	/**返回键已打开列表页**/
	private boolean listOpened;
	
	private String FLAG;
	
	/**
	 * id is the category id as text. onItemClick parses it with Integer.parseInt, so it must be a
	 * decimal integer.
	 */
	private String id,titleName;

	private String uid,deviceType;
	
	private String tmDevice, tmSerial, tmPhone, androidId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa=MicroSmartApplication.getInstance();
	}
	
	public String getTitleName() {
		return titleName;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.classifylabel,null);
		Bundle bundle=getArguments();
		if(bundle!=null){
			uid=bundle.getString("uid");
			id=bundle.getString("id");
			titleName=bundle.getString("titleName");
			type = bundle.getInt("type");
			deviceType=bundle.getString("deviceType");
			FLAG = bundle.getString("FLAG");
		}
		bambooListDao=new BambooListDao(context);
		wifiDevicesDao=new WifiDevicesDao(context);
		// Looked up by uid and the current user id. The back path, the item click and the redirect
		// all read from it.
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		initLayout();
		/**用户唯一标识**/
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getBaseContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		// Prefixing "" turns a null result into the text "null", so the hashCode calls below never
		// see null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(getActivity()
						.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		// The high half is the android id's hash. The low half combines the device id's hash,
		// shifted into the upper 32 bits, with the serial's hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		deviceUuid.toString();
		getTags();
		return view;
	}
	
	private void getTags(){
		if(!cLoading){
			cLoading = true;
			Map<String, String> map = new HashMap<String, String>();
			// The request carries the category id from the arguments and a fixed type of "0".
			map.put("category_id", id);
			map.put("type", "0");
			CommonRequest.getTags(map, new IDataCallBack<TagList>() {
				@Override
				public void onError(int code, String message) {
					cLoading = false;
				}

				@Override
				public void onSuccess(TagList result) {
					if (getActivity() == null) return;// an answer that arrives after the screen was closed
					if(result != null){
						List<Tag> tagList = result.getTagList();
						// A null or empty tag list sends no message, so the grid stays as it was.
						if(tagList != null && tagList.size() > 0){
							list.addAll(tagList);
							Message message = new Message();
							message.arg1 = 0;
							handler.sendMessage(message);
						}
					}
				}
			});
		}
	}

	/**
	 * 初始化布局
	 */
	private void initLayout(){
		gridView = (GridView) view.findViewById(R.id.definitecontent);
		gridView.setOnItemClickListener(this);
		title_content = (TextView) view.findViewById(R.id.title_content);
		// The default title is kept when the argument is null or empty.
		if(titleName != null && !titleName.equals("")){
			title_content.setText(titleName);
		}
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.back_head);
		title_back.setOnClickListener(this);
		title_more=(ImageView)view.findViewById(R.id.title_more);
		title_more.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter exists only after the first successful load.
		if(adapter != null){
			adapter.destory();
		}
		// With type 4 and at least one stored list for this device, leaving the page opens
		// ModelMusicListFragment in its place, unless the back button has already opened it. A
		// view torn down with its activity (not taken off the stack) opens nothing.
		if(type == 4 && !listOpened && isRemoving()){
			List<BambooList>bambooLists = bambooListDao.queryAllBambooList(wifiDevice.getUsername(), wifiDevice.getUid());
			if(bambooLists.size() > 0){
				ModelMusicListFragment second = new ModelMusicListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putString("listtype", titleName);
				bundle.putString("frag", "SpecialsFragment");
				second.setArguments(bundle);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.id_content, second);
				ft.addToBackStack("ModelMusicListFragment");
				ft.commit();
			}
		}
		// Reset so that a later view of this same instance starts with the flag cleared.
		listOpened = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(handler != null){
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		System.gc();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			// The same rule as in onDestroyView: with type 4 and stored lists, the back button
			// opens the list page; otherwise it pops the stack.
			if(type == 4){
				List<BambooList>bambooLists = bambooListDao.queryAllBambooList(wifiDevice.getUsername(), wifiDevice.getUid());
				if(bambooLists.size() > 0){
					ModelMusicListFragment second = new ModelMusicListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("uid", wifiDevice.getUid());
					bundle.putString("listtype", titleName);
					bundle.putString("frag", "SpecialsFragment");
					second.setArguments(bundle);
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.id_content, second);
					ft.addToBackStack("ModelMusicListFragment");
					// Set before commit, so when replace tears this view down, onDestroyView does
					// not open a second list page.
					listOpened = true;
					ft.commit();
				}else {
					getFragmentManager().popBackStack();
				}
			}else {
				getFragmentManager().popBackStack();
			}
			break;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first batch creates the adapter over list; later batches only notify it.
			if(msg.arg1 == 0){
				if(adapter == null){
					adapter = new ClassifyLabelAdapter(context, list);
					gridView.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tag tag = list.get(position);
		SpecialsFragment second = new SpecialsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid", wifiDevice.getUid());
		// The category id comes from the arguments and must parse as an int.
		bundle.putInt("category_id", Integer.parseInt(this.id));
		bundle.putString("titlename", tag.getTagName());
		bundle.putInt("type", type);
		bundle.putString("deviceType", deviceType);
		bundle.putString("FLAG", FLAG);
		second.setArguments(bundle);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// add keeps this grid underneath, so going back returns to it.
		ft.add(R.id.id_content, second);
		ft.addToBackStack("SpecialsFragment");
		ft.commit();
	}
	
}
