/*
 * Shows the followed hosts stored locally for one device and lets the user unfollow one or open
 * one. onCreateView reads uid, type, deviceType and FLAG from the arguments, looks up the device
 * for the logged-in user, and loads its attentions from HimalayasAttentionDao. initLayout binds
 * that list to the ListView through AttentionAdapter, giving it an AttentionClickListener for each
 * row's cancel control. A confirmed cancel deletes the record and posts the row index to the
 * handler, which removes that index from attentionList and refreshes the adapter. Tapping a row
 * stacks HotZhuBoListFragment on top.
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
import cc.miterio.bywioi.yun.himalayas.adapter.AttentionAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.Attention;
import cc.miterio.bywioi.yun.himalayas.bo.Zhuboes;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注主播界面
 */
public class AttentionFragment extends Fragment implements View.OnClickListener {

	private View view;
	private TextView attentiontitle;
	private ImageButton ivTitleBtnLeft;
	private ListView attentionView;
	private Context context;
	private MicroSmartApplication wa;
	private String uid;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private TextView noncontent;
	private HimalayasAttentionDao himalayasAttentionDao;
	/**
	 * Replaced in onCreateView by the DAO result before initLayout runs, so the adapter is given
	 * the loaded list rather than this empty one.
	 */
	private List<Attention>attentionList=new ArrayList<Attention>();
	/**
	 * Holds the row picked by the last cancel tap; the confirm callback reads it later, when OK is
	 * pressed.
	 */
	private Attention attention;
	
	private int type;
	private String deviceType;
	private String FLAG;
	
	private AttentionAdapter attentionAdapter;
	private TextView deviceName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		wa=MicroSmartApplication.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.attention, null);
		Bundle bundle=getArguments();
		if (bundle!=null) {
			uid=bundle.getString("uid");
			type=bundle.getInt("type");
			deviceType=bundle.getString("deviceType");
			FLAG=bundle.getString("FLAG");
		}
		wifiDevicesDao=new WifiDevicesDao(context);
		// The device is keyed by the argument uid plus the app user's id; its username and uid
		// then key both the attention query and every delete.
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid,wa.getU_id());
		himalayasAttentionDao=new HimalayasAttentionDao(context);
		attentionList=himalayasAttentionDao.queryAllAttention(wifiDevice.getUsername(),wifiDevice.getUid());
		// Must follow the load, since it hands attentionList to the adapter, and precede the
		// visibility branch, which needs noncontent and attentionView already found.
		initLayout();
		// With zero attentions the noncontent text replaces the list; this choice is made only
		// when the view is created.
		if (attentionList.size()==0) {
			noncontent.setVisibility(View.VISIBLE);
			attentionView.setVisibility(View.GONE);
		}else {
			attentionView.setVisibility(View.VISIBLE);
			noncontent.setVisibility(View.GONE);
		}
		return view;
	}
	
	
	public class AttentionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The adapter must tag each cancel view with its Integer row index, or this cast
			// fails.
			final int position=(Integer) v.getTag();
			// Ignores a tag past the current end, e.g. tag 3 on a 3-row list does nothing.
			if (attentionList.size()>position) {
				attention=attentionList.get(position);
				PromptPopUtil.getInstance().showPromptPop(context, context.getString(R.string.isCancelAttention),context.getString(R.string.ok),new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only a return of 0 counts as success: the prompt closes and the index
						// goes to the handler; any other value leaves the prompt open and the list
						// unchanged.
						int delvalue=himalayasAttentionDao.delAllAttentionsById(wifiDevice.getUid(),wifiDevice.getUsername(),attention.getId());
						if (delvalue==0) {
							PromptPopUtil.getInstance().dismissPop();
							Message message=new Message();
							// arg1 0 marks a removal and what carries the list index.
							message.arg1=0;
							message.what=position;
							handled.sendMessage(message);
						}
					}
				});
			}
			
		}
		
	}
	
	private void initLayout() {
		noncontent=(TextView) view.findViewById(R.id.noncontent);
		attentionView=(ListView) view.findViewById(R.id.attentionlist);
		attentionAdapter=new AttentionAdapter(context,attentionList,new AttentionClickListener());
		attentionView.setAdapter(attentionAdapter);
		attentionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped row; the attention id becomes the Zhuboes uid for the next
				// screen.
				Attention attention=attentionList.get(arg2);
				Zhuboes zhuboes=new Zhuboes();
				zhuboes.setUid(attention.getId());
				zhuboes.setAvatar_url_middle(attention.getAvatar_url_middle());
				zhuboes.setNickname(attention.getNickname());
				zhuboes.setPerson_describe(attention.getPerson_describe());
				zhuboes.setTracks_count(attention.getTracks_count());
				/* 初始化一个Fragment  */
				HotZhuBoListFragment second = new HotZhuBoListFragment();
				Bundle bundle=new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("zhuboes", zhuboes);
				// type, deviceType and FLAG are forwarded unchanged.
				bundle.putInt("type", type);
				bundle.putString("deviceType", deviceType);
				bundle.putString("FLAG", FLAG);
				second.setArguments(bundle);
				/** 
				 * 获取Support包的管理器  
				 */  
				FragmentManager fm = getActivity().getSupportFragmentManager(); 
				/** 
				 * 获取一个Fragment的具体操作 
				 */  
				FragmentTransaction ft = fm.beginTransaction();  
				/** 
				 * 把后面这个Fragment添加到容器中 
				 */  
				ft.add(R.id.id_content, second);  
				// Because the transaction adds rather than replaces, this fragment stays
				// underneath, and the named back stack entry lets back return here.
				ft.addToBackStack("HotZhuBoListFragment");
				ft.commit();  
				
			}
			
		});
		
		attentiontitle=(TextView) view.findViewById(R.id.attentiontitle);
		attentiontitle.setText(R.string.myattention);
		ivTitleBtnLeft=(ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setVisibility(View.VISIBLE);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			// Back pops the top back stack entry, returning to the previous screen.
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * Applies a confirmed removal: for arg1 0 it removes index what and notifies the adapter, e.g.
	 * confirming row 2 of 4 leaves 3 rows.
	 */
	private Handler handled=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1==0) {//移除关注主播
				int number=msg.what;
				attentionList.remove(number);
				attentionAdapter.notifyDataSetChanged();
			}
		}
	};
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handled!=null) {
			// Pending messages and callbacks are dropped and the handler released as the fragment
			// is destroyed.
			handled.removeMessages(0);
			handled.removeCallbacksAndMessages(null);
			handled=null;
		}
		System.gc();
	}

}
