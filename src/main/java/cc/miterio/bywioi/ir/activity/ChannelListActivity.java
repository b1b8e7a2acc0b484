/*
 * Lets the user pick channels of the TV provider held on the application object, and stores them
 * as channel-number rows for the current remote control. initView fetches the provider's channel
 * list over HTTP. The callback stores the list in providerChannels and posts message 0, whose
 * handling selects every channel and binds the adapter. Row taps and the popup's select-all and
 * cancel-all flip isSelect flags that the adapter shares. Done saves every row in a background
 * task, then message 1 dismisses the dialog and may open the control screen.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.activity.ControlBasedActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.adapter.ChannelListAdapter;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.ProviderChannelJson;
import cc.miterio.bywioi.ir.bo.ProviderChannelJsonItem;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class ChannelListActivity extends BaseFragmentActivity implements Handler.Callback{
	@ViewInject(R.id.channel_list_listview)
	private ListView listview;
	@ViewInject(R.id.title_content)
	private TextView txtTitle;//标题
	@ViewInject(R.id.title_more)
	private ImageView btnMore;
	private PopupWindow popupwindow;
	private ChannelListAdapter adapter;
	private MicroSmartApplication myApp ;
	private UserDatabase userDb;// 数据库操作类
	private List<ProviderChannelJsonItem> providerChannels;
	private ProgressDialog proDialog;
	private Handler handler;
	/**
	 * Static, so it is shared by all instances and never reset here: numbering keeps rising across
	 * visits within one process.
	 */
	private static int seq_no = 0;
	/**
	 * Read from the intent extra "value" (default 0) and handed on unchanged to
	 * ControlBasedActivity.
	 */
	private int value = 0;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		PhoneUtil.setLinearLayoutTitleHeight(this, (ViewGroup) findViewById(R.id.activitychannel_top),
				96, -1);
		ViewUtils.inject(this);
		value=getIntent().getIntExtra("value", 0);
		txtTitle.setText(R.string.channelList);
		btnMore.setImageResource(R.drawable.more);
		
		myApp=MicroSmartApplication.getInstance();
		userDb=new UserDatabase(this);
		handler=new Handler(this);
		// Runs last because the request callback needs handler and myApp to be set already.
		getIntentData();
	}
	private void getIntentData() {
		// With no provider set, no request is sent, so the list stays empty and adapter stays
		// null.
		if(myApp.tvProvider!=null){
			String providerId=myApp.tvProvider.sup_id;
			getNetWorkData(providerId);
		}
	}
	/**从服务器获取数据*/
	private void getNetWorkData(String providerId) {
		// Reused across fetches, though saveData always replaces it with a non-cancelable one.
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.show();
		RequestParams params = new RequestParams("UTF-8");
		// With a null id the request goes out without supId.
		if (providerId != null) {
			params.addQueryStringParameter("supId", providerId);
		}
		HttpRequest.getInstance().sendRequest(callBack,
				"http://api.example:8888/sup/getTvChannelBySupId", params);
	}
	@OnClick(R.id.btnback)
	public void backClick(View v) {
		finish();
	}
	@OnClick(R.id.title_more)
	public void dropClick(View v) {
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		} else {
			showSelectWindow(v);
		}

	}
	@OnClick(R.id.btnDone)
	public void doneClick(View v) {
		saveData();
	}
	@OnItemClick(R.id.channel_list_listview)
	public void itemClick(AdapterView<?> avs, View v, int position, long id) {
		// position indexes providerChannels directly; it is the same list the adapter was built
		// with, so the flag change shows on refresh.
		ProviderChannelJsonItem provider = providerChannels.get(position);
		provider.isSelect = !provider.isSelect;
		adapter.notifyDataSetChanged();
	}
	private void showSelectWindow(View v) {
		View view = getLayoutInflater().inflate(
				R.layout.windows_channel_select, null);
		// A new popup is built on each open; dropClick decides open or close through isShowing on
		// the latest one.
		popupwindow = null;
		popupwindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupwindow.showAsDropDown(v, 0, 5);

		TextView txtSelectAll = (TextView) view
				.findViewById(R.id.channel_list_selectAll);
		TextView txtCancelAll = (TextView) view
				.findViewById(R.id.channel_list_cancelAll);
		txtSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				// adapter is null until data arrives, when providerChannels may still be null, so
				// changeAll is skipped.
				if (adapter == null) return;
				changeAll(true);
				adapter.notifyDataSetChanged();

			}
		});
		txtCancelAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupwindow.dismiss();
				if (adapter == null) return;
				changeAll(false);
				adapter.notifyDataSetChanged();

			}
		});
	}
	/**
	 * 全选和取消全选方法
	 * */
	public void changeAll(boolean state) {
		int size=providerChannels.size();
		for (int i=0;i<size;i++) {
			ProviderChannelJsonItem item = providerChannels.get(i);
			item.isSelect = state;
		}
	}
	private void saveData() {
		proDialog = new ProgressDialog(this);
		proDialog.setMessage(getString(R.string.storing_data));
		proDialog.setCancelable(false);
		proDialog.show();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				// Database writes run off the main thread; onPostExecute then posts message 1 on
				// the main thread.
				selectProviderChannelHelper();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				handler.sendEmptyMessage(1);
			}
		}.execute();

	}
	/**保存数据库*/
	private void selectProviderChannelHelper() {
		List<DBIrChannelNo> channelNumbers = new ArrayList<DBIrChannelNo>();
		// Reset before the null check, so an early return leaves it empty and message 1 shows the
		// nothing-selected toast.
		myApp.providerChannels = new ArrayList<ProviderChannelJsonItem>();
		if (providerChannels == null || myApp.remoteControl == null) return;
		int size=providerChannels.size();
		for (int i = 0; i < size; i++) {
			ProviderChannelJsonItem provider = providerChannels.get(i);
			int pitchOn = 0;
			if (provider.isSelect) {
				pitchOn = 1;
			}
			// Every channel is added, selected or not; the selection is carried only by pitchOn.
			myApp.providerChannels.add(provider);
			// Example: remote id 7 becomes "7"; with seq_no at 3 and three channels, the rows get
			// 3, 4 and 5.
			channelNumbers.add(new DBIrChannelNo(myApp.remoteControl.id + "",
					provider.channelId, provider.channelNo,
					provider.channelName, provider.channelLogo, seq_no, "0",
					"0", pitchOn, myApp.getU_id()));
			seq_no++;
		}
		if (channelNumbers.size() > 0) {
			for (int i = 0; i < channelNumbers.size(); i++) {
				userDb.saveOrUpdateDBIrChannelNo(channelNumbers.get(i));
			}
			// Provider and remote are cleared only after at least one row was written.
			myApp.tvProvider = null;
			myApp.remoteControl = null;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// 0 comes from a successful fetch; any other value comes from the save task.
		if (msg.what == 0) {
			proDialog.dismiss();
			// Freshly loaded channels start out all selected.
			changeAll(true);
			if (adapter == null) {
				 adapter = new ChannelListAdapter(this, providerChannels);
				listview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			proDialog.dismiss();
			// Empty only when there were no channels to save or the save returned early.
			if (myApp.providerChannels.size() == 0) {
				ToastUtil.showToast(this, getString(R.string.donot_select));
				
			} else {
				if (myApp.isShowControlBasedActivity) {
					Intent intent = new Intent(this,ControlBasedActivity.class);
					intent.putExtra("value", value);
					startActivity(intent);
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Created with the activity, before initView. It dismisses the dialog that getNetWorkData
	 * showed.
	 */
	BaseRequestCallBack<ProviderChannelJson> callBack=new BaseRequestCallBack<ProviderChannelJson>(ProviderChannelJson.class) {
		
		@Override
		public void successCallBack(ProviderChannelJson result) {
			proDialog.dismiss();
			// A null or empty result keeps the earlier list and posts nothing.
			if (result == null || result.channel.size() <= 0) {
				ToastUtil.showToast(ChannelListActivity.this,getString(R.string.noGetData));
				return;
			}
			providerChannels = result.channel;
			handler.sendEmptyMessage(0);
		}
		
		@Override
		public void failureCallBack(String result) {
			proDialog.dismiss();
			ToastUtil.showToast(ChannelListActivity.this,getString(R.string.dataGetFail));
		}
	};
	@Override
	protected int getContentViewID() {
		return R.layout.activity_channel_list;
	}
}
