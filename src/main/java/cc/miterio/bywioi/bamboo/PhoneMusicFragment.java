/*
 * Shows a DLNA description and two buttons that open music apps installed on the phone, with a
 * back button that pops the fragment back stack. Each button finds its app by a fixed package name
 * through the PackageManager taken in onCreateView.
 */
package cc.miterio.bywioi.bamboo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.addmusic.MyAdapter;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

public class PhoneMusicFragment extends Fragment implements View.OnClickListener{

	private MicroSmartApplication wa;
	private Context context;
	private View view;
	private String uid;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private Button kugou;
	private Button qqmusic;
	/**
	 * getLaunchIntentForPackage returns null when no launchable app with this package is
	 * installed, and onClick reports that with a toast.
	 */
	private String kugouPackageName = "com.kugou.android";
	private String qqMusicPackageName = "com.tencent.qqmusic";
	private ListView listView;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private MyAdapter adapter;
	private PackageManager manager;
	private TextView addMusicList;
	private TextView listSize;
	private TextView dlan_dest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.phonemusic, null);
		Bundle arguments = getArguments();
		if(arguments!=null){
			uid = arguments.getString("uid");
		 }
		// Kept so onClick can look up the launch intents.
		manager = context.getPackageManager();
		initLayout();
		return view;
	}

	private void initLayout() {
		dlan_dest = (TextView) view.findViewById(R.id.dlan_dest);
		// The three strings are joined with <br/> and parsed by Html.fromHtml, so each shows on
		// its own line. Any markup inside them is rendered too.
		String str = "<html><body>" + getString(R.string.dlna_technology) + "<br/>" + getString(R.string.dlna_technology2) + "<br/>"
				+ getString(R.string.dlna_technology3) + "</body></html>";
		CharSequence htmlChar = Html.fromHtml(str);
		dlan_dest.setText(htmlChar);
		// 初始化头部视图
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.phoneMusic);
		
		kugou = (Button) view.findViewById(R.id.kugou);
		kugou.setOnClickListener(this);
		qqmusic = (Button) view.findViewById(R.id.qqmusic);
		qqmusic.setOnClickListener(this);
		
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
	}


	
	 @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	            case R.id.ivTitleBtnLeft:
	    			getFragmentManager().popBackStack();
	    			break;
	            case R.id.kugou:
	                Intent intent2 = new Intent();
					 
					intent2 = manager.getLaunchIntentForPackage(kugouPackageName);
					// A null intent means the app is missing, so a toast asks the user to install
					// it instead of starting an activity.
					if(intent2!=null){
						startActivity(intent2); 
					}else{
						 ToastUtil.showToast(context, R.string.setUpKugou);
					}
	                break;
	            case R.id.qqmusic:
	                Intent intent = new Intent();

					intent = manager.getLaunchIntentForPackage(qqMusicPackageName);
					if(intent!=null){
						startActivity(intent); 
					}else{
						 ToastUtil.showToast(context, R.string.setUpQQ);
					}
	                break;
	            
	        }
	    }

	
}
