/*
 * Shows a device player screen that holds two child fragments, a music player and an RGB panel,
 * switched by a radio group in its own title bar. Arguments describing the track are read once,
 * the device record is looked up by uid and the user id, and the music child receives those
 * arguments when it is first built. Children are added to the activity's fragment manager under
 * the tags "music" and "rgb" and are shown or hidden rather than replaced, so a restored instance
 * finds them by tag and reselects the saved type. While this screen is shown the activity's own
 * title bar is hidden, and it is made visible again on back or when the view is destroyed. A
 * static listener is told position 0 whenever either title button is pressed.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BadgeView;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

public class SetRandMFragment extends Fragment  implements android.view.View.OnClickListener {
	private MicroSmartApplication microApp;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * Static, so one listener is shared by every instance; it is set through setOnLikeChange and
	 * may stay null, which onClick checks before calling it.
	 */
	private static OnClearMyReceiver clear;
	public FragmentManager fragmentManager;
	private MusicFragment musicFragment;
	private RgbFragment rgbFragment;

	private String uid;                     //设备的唯一uid
	private String name;                    //音乐的名称
	private String AlbumTrackId;            //歌曲的id
	private String musicType;               //是什么音乐类型
	private String path;                    //图片网址
	private String url;                     //音乐文件网址
	private int arg2;
	private int model;                      //音乐播放模式
	private int Album;
	private int duration;
	private int TYPE;
	private String FLAG;                    //点击圆形和扎光灯设置的时候传递过来的   表示是从哪一个fragment过来的
	private LinearLayout musictop;          //这Fragment上面添加的布局
	private FrameLayout yunsetButton;      //主Activity的标题栏


	public static void setOnLikeChange(OnClearMyReceiver clearReceiver) {
		SetRandMFragment.clear = clearReceiver;
	}

	private TextView ivTitleName;          //标题
	private TextView textView;             //Fragment中间画面上的名称
	private ImageButton ivTitleBtnLeft;         //左边的返回
	private TextView right;                  //右边的设置
	private ImageButton ivTitleBtnRight;   //主界面右边的设置

	private RadioGroup main_title;
	private View view;
    private  int phoneheigt;

    private Context context;                   //获取上下文
    private BadgeView badge;
    private MicroSmartApplication application;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this.getActivity();           //获取上下文
        microApp = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflated with no parent, so the root's layout attributes are not resolved against the
		// container; the view is kept because init() and onResume() use it.
		view = inflater.inflate(R.layout.setrandmfragment, null);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			uid       = bundle.getString("uid");                        //得到设备的uid
			path      = bundle.getString("path");
			name      = bundle.getString("name");
			url       = bundle.getString("url");
			musicType = bundle.getString("musicType");
			AlbumTrackId = bundle.getString("AlbumTrackId");
			arg2      = bundle.getInt("arg2");
			Album     = bundle.getInt("Album");
			duration  = bundle.getInt("duration");
			model     = bundle.getInt("model");
			TYPE      = bundle.getInt("TYPE");
			FLAG      = bundle.getString("FLAG");
		}
		wifiDevicesDao = new WifiDevicesDao(context);                      //返回唯一项
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, microApp.getU_id());

		// Element 1 of the returned array is taken as the screen height; init() reads it to size
		// the title group, so it must be set before init() runs.
		phoneheigt=PhoneTool.getViewWandH(getActivity())[1];

		init();
		fragmentManager = getActivity().getSupportFragmentManager();

		// After recreation the children already exist in the activity's manager, so they are
		// fetched by tag instead of being rebuilt; a saved type of -1 means nothing was loaded and
		// no child is shown.
		if (savedInstanceState != null) {
			int index = savedInstanceState.getInt("currentFragmentType");
			rgbFragment = (RgbFragment) fragmentManager
					.findFragmentByTag("rgb");
			musicFragment = (MusicFragment) fragmentManager
					.findFragmentByTag("music");
			if (index > 0) {
				loadFragment(index);
			}
		} else {
			// On a fresh start the music child is built from these arguments.
			loadFragment(1);
		}

		yunsetButton = (FrameLayout) getActivity().findViewById(R.id.yunsetButton);
		yunsetButton.setVisibility(View.GONE);                             //主Activity的标题栏隐藏

		musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);  //这Fragment上面添加的布局

		return view;
	}

	/**
	 * Holds -1 until loadFragment runs, then 1 for music or 2 for RGB; onSaveInstanceState stores
	 * it for restoring.
	 */
	public int currentFragmentType = -1;

	/**
	 * @category 加载Fragment
	 * @param index
	 */
	private void loadFragment(int index) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (index == 1) {
			if (musicFragment == null) {
				musicFragment = new MusicFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("model",model);
				bundle.putInt("TYPE",TYPE);
				bundle.putString("uid",uid);
				bundle.putString("path",path);                                //封面的路径
				bundle.putString("name",name);                                //文件的名称
				bundle.putString("musicType",musicType);
				bundle.putString("url",url);                                  //音乐文件网址
				bundle.putInt("arg2",arg2);
				bundle.putInt("Album",Album);
				bundle.putInt("duration",duration);
				bundle.putString("AlbumTrackId",AlbumTrackId);
				bundle.putString("FLAG",FLAG);
				musicFragment.setArguments(bundle);
				transaction.add(R.id.frag_content, musicFragment, "music");
			} else {
				transaction.show(musicFragment);
			}
			if (rgbFragment != null) {
				transaction.hide(rgbFragment);
			}
			currentFragmentType = 1;
		} else {
			if (rgbFragment == null) {
				rgbFragment = new RgbFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("defaultShow", 1);
				// The RGB child takes its uid from the device record found in onCreateView, so
				// that lookup must have returned a device before RGB is first chosen.
				bundle.putString("uid",wifiDevice.getUid());
				rgbFragment.setArguments(bundle);
				transaction.add(R.id.frag_content, rgbFragment, "rgb");
			} else {
				transaction.show(rgbFragment);
			}
			if (musicFragment != null) {
				transaction.hide(musicFragment);
			}
			currentFragmentType = 2;
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 初始化数据
	 */
	private void init(){

		main_title=(RadioGroup) view.findViewById(R.id.main_title);
		main_title.setVisibility(View.VISIBLE);                // //显示设备按钮
		//设置宽高，以及按钮布局
		int testtvh=phoneheigt*65/1136;
		int testtvw=phoneheigt*250/1136;
		LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(testtvw, testtvh);
		testtvlp.gravity = Gravity.CENTER;
		main_title.setLayoutParams(testtvlp);

		main_title.setBackgroundResource(R.drawable.light_title);
		main_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("NewApi") @Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The background swaps with the selection, yun_message choosing music (1) and
				// yun_device choosing RGB (2); any other id changes nothing.
				if (checkedId== R.id.yun_message ){
					main_title.setBackground(context.getResources().getDrawable(R.drawable.light_title)); ;
					switchFragment(1);               //选择对应的fragment
				}else if(checkedId== R.id.yun_device ){
					main_title.setBackground(context.getResources().getDrawable(R.drawable.play_title));
				    switchFragment(2);               //选择对应的fragment
				}
			}
		});

		//左边的返回  根据返回的数值来显示布局
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.down);
		ivTitleBtnLeft.setOnClickListener(this);

		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);

		right = (TextView) view.findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.setting);
		right.setOnClickListener(this);
		badge = new BadgeView(getActivity(),right);
		// Comparing from Integer.valueOf(1) means a uid with no entry yields null and false
		// instead of an unboxing error; only a stored value of 1 shows the badge.
		if(Integer.valueOf(1).equals(microApp.yunUpdate.get(uid))){
			badge.setText("1");
			badge.show();
		}
		//标题
		ivTitleName=(TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setVisibility(View.GONE);

	}
	/**
	 * 切换fragment
	 * @param i
	 */
	private void switchFragment(int i) {
		//判断点击了哪个
		switch (i) {
			case 1:
				loadFragment(1);
				break;
			case 2:
				loadFragment(2);
				break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right:                                                //右边按钮的点击事件
				// popBackStack with flag 0 pops entries above the one named "YunSetFragment" but
				// leaves that entry itself on top.
				FragmentManager fm = this.getFragmentManager();
				fm.popBackStack("YunSetFragment",0);
				if (clear != null) {
					clear.clearMyReceiver(0);                           //得到位置0
				}
				break;
			case R.id.ivTitleBtnLeft:                                      //左边按钮的点击事件
				// Pops one entry and shows the activity title bar at once, rather than waiting for
				// onDestroyView to do it.
				getFragmentManager().popBackStack();                    //返回上一层
				yunsetButton.setVisibility(View.VISIBLE);              //主Activity的标题栏显示出来
				if (clear != null) {
					clear.clearMyReceiver(0);                           //得到位置0
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Making the root focusable in touch mode and requesting focus lets it take key events
		// while this screen is resumed.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentFragmentType", currentFragmentType);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The title bar comes back whenever the view goes; musictop is hidden unless FLAG is
		// "music", and a null FLAG leaves it untouched.
		yunsetButton.setVisibility(View.VISIBLE);        //主Activity的标题栏显示出来
		if(FLAG!=null) {
			if (!FLAG.equals("music")) {
				musictop.setVisibility(View.GONE);         //这Fragment上面添加的布局隐藏
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The children live in the activity's fragment manager: they leave with this player,
		// but stay for a rotation, which restores them by tag.
		if (isRemoving()) {
			FragmentTransaction remove = getActivity().getSupportFragmentManager().beginTransaction();
			if (musicFragment != null) {
				remove.remove(musicFragment);
			}
			if (rgbFragment != null) {
				remove.remove(rgbFragment);
			}
			remove.commitAllowingStateLoss();
		}
		// System.gc() only requests a collection; the runtime may ignore it.
		System.gc();
	}

	/**
	 * These equal the values 1 and 2 that currentFragmentType and loadFragment use, though the
	 * code passes the literals.
	 */
	public static final int MESSAGE_FRAGMENT_TYPE = 1;
	public static final int CALL_FRAGMENT_TYPE = 2;
	public FragmentTransaction transaction ;

	/**
	 * Callback registered through setOnLikeChange; this fragment always passes 0 as the position.
	 */
	public interface OnClearMyReceiver {
		/** 点击某个图标时，传递你点击的位置 */
		public void clearMyReceiver(int position);
	}

}
