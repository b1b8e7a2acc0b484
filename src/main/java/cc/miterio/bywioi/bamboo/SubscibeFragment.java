/*
 * Lists the subscriptions stored for one device, opens the album screen when a row is tapped, and
 * deletes a subscription after confirmation. onCreateView loads the device and its subscriptions,
 * builds the list, and shows either the list or the empty-state text. A confirmed delete removes
 * the DAO records and posts the row index to the handler, which drops that entry from the list
 * shared with the adapter and switches to the empty-state text once no rows are left.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.himalayas.adapter.SubscibeAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.bo.Subscibe;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订阅界面
 */
public class SubscibeFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private View view;
	private String uid;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private MicroSmartApplication wa;
	private HimalayasSubscibeDao himalayasSubscibeDao;
	private List<Subscibe> subscibelist=new ArrayList<Subscibe>();
	private TextView subscibetitle;
	private ImageButton ivTitleBtnLeft;
	private Subscibe subscibe;
	private SubscibeAdapter subscibeAdapter;
	private ListView subscibeView;
	private String deviceType;
	private int type;
	private TextView nonsubscribe;
	private String FLAG;
	/**
	 * arg1 0 is the only action and means remove a row; msg.what carries the index to remove,
	 * which keeps list changes on the main thread.
	 */
	private Handler handled = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1==0){
				int number=msg.what;
				subscibelist.remove(number);
				subscibeAdapter.notifyDataSetChanged();
				if(subscibelist.size()==0){
					nonsubscribe.setVisibility(View.VISIBLE);
					subscibeView.setVisibility(View.GONE);
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.subscibe, null);
		Bundle bundle=this.getArguments();
		if (bundle!=null) {
			uid=bundle.getString("uid");
			type=bundle.getInt("type");
			deviceType=bundle.getString("deviceType");
			FLAG=bundle.getString("FLAG");
		}
		wifiDevicesDao=new WifiDevicesDao(context);
		himalayasSubscibeDao=new HimalayasSubscibeDao(context);
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		// The list is loaded before initLayoutSubscibe so the adapter receives this same instance;
		// the handler later removes rows from it directly.
		subscibelist=himalayasSubscibeDao.queryAllSubscibe(wifiDevice.getUsername(), wifiDevice.getUid());
		initLayoutSubscibe();
		// Only one of the empty-state text and the list is visible, chosen by whether any
		// subscription exists.
		if(subscibelist.size()==0){
			nonsubscribe.setVisibility(View.VISIBLE);
			subscibeView.setVisibility(View.GONE);
		}else{
			subscibeView.setVisibility(View.VISIBLE);
			nonsubscribe.setVisibility(View.GONE);
		}
		return view;
	}
	
	 /**
	  * 初始化界面
	  */
	private void initLayoutSubscibe(){
		nonsubscribe=(TextView) view.findViewById(R.id.nonsubscribe);
		subscibeView=(ListView) view.findViewById(R.id.subscibelist);
		subscibeAdapter=new SubscibeAdapter(context, subscibelist, new SubscibeClickListener());
		subscibeView.setAdapter(subscibeAdapter);
		subscibeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the stored fields into a SpecialCount so the album screen gets the same
				// argument shape as when opened from the album list; the subscribed value is not
				// set.
				Subscibe subscibe=subscibelist.get(position);
				SpecialCount specialCount=new SpecialCount();
				specialCount.setCoverurlLarge(subscibe.getCoverurlLarge());
				specialCount.setTitle(subscibe.getTitle());
				specialCount.setPlays_count(subscibe.getPlays_count());
				specialCount.setLast_uptrack_at(subscibe.getLast_uptrack_at());
				specialCount.setId(subscibe.getId());
				SpecialListFragment second = new SpecialListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("specialCount", specialCount);
				bundle.putInt("type", type);
				bundle.putString("deviceType",deviceType);
				bundle.putString("FLAG", FLAG);
				second.setArguments(bundle);
				FragmentManager  fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft =fm.beginTransaction();
				// Added on top and pushed on the back stack, so going back returns to this list.
				ft.add(R.id.id_content, second);
				ft.addToBackStack("SpecialListFragment");
				ft.commit();
			}
		});
		
		subscibetitle=(TextView) view.findViewById(R.id.subscibetitle);
		subscibetitle.setText(R.string.mysubscibe);
		ivTitleBtnLeft=(ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setVisibility(View.VISIBLE);
		ivTitleBtnLeft.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
	    	}
	}

	
	public class SubscibeClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The view tag carries the row index.
			final int number=(Integer) v.getTag();
			// Skips a tag that no longer points inside the list, such as after rows were removed.
			if(subscibelist.size()>number){
				// Held in a field because the confirmation callback runs later and reads it then.
				subscibe=subscibelist.get(number);
				PromptPopUtil.getInstance().showPromptPop(context,context.getString(R.string.isCancelSubscibe), context.getString(R.string.ok),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int delvalue = himalayasSubscibeDao.delAllSubscibesById(wifiDevice.getUid(),wifiDevice.getUsername(),subscibe.getId());
						// Only a result of 0 closes the popup and removes the row; otherwise the
						// popup stays open and the list is unchanged.
						if(delvalue==0){
							PromptPopUtil.getInstance().dismissPop();
							 Message msg = new Message();
							 msg.arg1=0;
							 msg.what=number;
							 handled.sendMessage(msg);
						}
					}
				});
			}
		}
	}
}
