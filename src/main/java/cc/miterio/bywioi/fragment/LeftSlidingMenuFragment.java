/*
 * Side menu fragment that sizes its rows and icons in proportion to the screen, routes taps to the
 * matching activities, shows the user's display name, and reveals an update badge when the host
 * notifies it. onAttach stores the host activity, and onCreateView uses it as the context for
 * every Intent. onResume re-registers this fragment as an update listener and loads the
 * preferences that the exit action later edits. Exiting writes isAutoLogin = "false", opens
 * MainActivity and finishes the host.
 */
package cc.miterio.bywioi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.AboutwioiActivity;
import cc.miterio.bywioi.activity.DataBackUpActivity;
import cc.miterio.bywioi.activity.MainActivity;
import cc.miterio.bywioi.activity.NewAddDeviceGuideActivity;
import cc.miterio.bywioi.activity.UserManagerActivity;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.activity.ShareWioiActivity;

public class LeftSlidingMenuFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, WioiBasedFragmentActivity.OnNeewUpdate {
	private String TAG = "LeftSlidingMenuFragment";
	private Context context;
	private WioiBasedFragmentActivity basedFragmentActivity;
	private ImageView headpassiv;
	private ImageView add_deviceiv;
	private ImageView yunbackupiv;
	private ImageView sharewioi2;
	private ImageView updateImage;
	private LinearLayout headpassly;
	private LinearLayout add_devicely;
	private LinearLayout yunbackuply;
	private LinearLayout sharewioi;
	private LinearLayout usermanager;
	private TextView userInfoLayout;
	private ImageView leftiamgeicon;
	private TextView exit_app;
	private TextView about_wioi;
	private ImageView leftusericon;
	private View viewa;
	private int phoneheight;
	private int phonewidth;
	private SharedPreferences sharedPreferences;
	@Override
	public void onResume() {
		super.onResume();

		// Removing before adding keeps a repeated resume from stacking a second registration of
		// this fragment.
		WioiBasedFragmentActivity.removeUpdateListener(this);
		WioiBasedFragmentActivity.addUpdateListener(this);
		
		// This is also the only place sharedPreferences is assigned, so the exit click relies on
		// onResume having run first. A missing uOtherName shows as empty text.
		sharedPreferences = getActivity().getSharedPreferences(Constant.FILE_NAME,Context.MODE_PRIVATE);
		userInfoLayout.setText(sharedPreferences.getString("uOtherName", ""));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_left_fragment, container,
				false);

		// The host saved in onAttach, which runs before onCreateView.
		context = basedFragmentActivity;
		// Index 0 of the returned array is used as the width and index 1 as the height.
		phonewidth = PhoneTool.getViewWandH(getActivity())[0];
		phoneheight = PhoneTool.getViewWandH(getActivity())[1];
		Log.e(TAG, String.valueOf(phonewidth));
		Log.e(TAG, String.valueOf(phoneheight));
		// 顶部灰色白色分割线
		viewa = view.findViewById(R.id.viewa);
		// 顶部灰色箭头
		headpassiv = (ImageView) view.findViewById(R.id.headpassiv);
		// 设备添加灰色箭头
		add_deviceiv = (ImageView) view.findViewById(R.id.add_deviceiv);

		yunbackupiv = (ImageView) view.findViewById(R.id.yunbackupiv);

		sharewioi2 = (ImageView) view.findViewById(R.id.sharewioi2);

		updateImage = (ImageView) view.findViewById(R.id.updateImage);

		headpassly = (LinearLayout) view.findViewById(R.id.headpassly);

		add_devicely = (LinearLayout) view.findViewById(R.id.add_devicely);

		yunbackuply = (LinearLayout) view.findViewById(R.id.yunbackuply);

		sharewioi = (LinearLayout) view.findViewById(R.id.sharewioi);

		// Sizes are scaled from a 640-wide layout with integer division; for example, a width of
		// 720 gives the divider 720*60/640 = 67 px and each row 720*90/640 = 101 px.
		LinearLayout.LayoutParams viewalp = new LinearLayout.LayoutParams(
				phonewidth, (phonewidth * 60 / 640));// 640 60
		viewa.setLayoutParams(viewalp);
		LinearLayout.LayoutParams lylp = new LinearLayout.LayoutParams(
				phonewidth, (phonewidth * 90 / 640));// 640 90
		lylp.gravity = Gravity.CENTER_VERTICAL;
		headpassly.setLayoutParams(lylp);
		add_devicely.setLayoutParams(lylp);
		yunbackuply.setLayoutParams(lylp);
		sharewioi.setLayoutParams(lylp);
		headpassly.setOnClickListener(this);
		add_devicely.setOnClickListener(this);
		yunbackuply.setOnClickListener(this);
		sharewioi.setOnClickListener(this);

		// Row icons are squares of 65/640 of the width with margins of 35/640 and 20/640; for
		// example, 720 px gives a 73 px icon and margins of 39 px and 22 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(phonewidth * 65 / 640), phonewidth * 65 / 640);// 640 65
		lp.setMargins((phonewidth * 35 / 640), 0, phonewidth * 20 / 640, 0);// 640
		// 35
		// 20
		headpassiv.setLayoutParams(lp);
		add_deviceiv.setLayoutParams(lp);
		yunbackupiv.setLayoutParams(lp);
		sharewioi2.setLayoutParams(lp);

		usermanager = (LinearLayout) view.findViewById(R.id.usermanager);
		// Height scaled from a 1136-tall layout; for example, 1280 px gives 1280*300/1136 = 338
		// px.
		int usermanagerlpheight = phoneheight * 300 / 1136;// 1136
																		// 300
		LinearLayout.LayoutParams usermanagerlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, usermanagerlpheight);
		usermanager.setLayoutParams(usermanagerlp);
		usermanager.setOnClickListener(this);
		userInfoLayout = (TextView) view.findViewById(R.id.userInfoLayout);
		exit_app = (TextView) view.findViewById(R.id.exit_app);
		exit_app.setOnClickListener(this);
		about_wioi = (TextView) view.findViewById(R.id.about_wioi);
		about_wioi.setOnClickListener(this);
		leftusericon = (ImageView) view.findViewById(R.id.leftusericon);
		// The avatar side is taken from the height, not the width; for example, 1280 px gives
		// 1280*180/1136 = 202 px.
		int leftusericonlpwidth = phoneheight * 180 / 1136;// 1136 180
		LinearLayout.LayoutParams leftusericonlp = new LinearLayout.LayoutParams(
				leftusericonlpwidth, leftusericonlpwidth);
		leftusericonlp.gravity = Gravity.CENTER_VERTICAL;
		leftusericonlp.setMargins(phonewidth * 30 / 640, 0,
				phonewidth * 18 / 640, 0);// 640 30 18
		leftusericon.setLayoutParams(leftusericonlp);

		return view;
	}

	/**
	 * Positions 1 to 3 open the device guide, backup and share screens; position 0 and any other
	 * value do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pisition,
			long id) {
		if (pisition == 1) { // 设备管理
			Intent intent = new Intent(context, NewAddDeviceGuideActivity.class);
			startActivity(intent);
		} else if (pisition == 2) { // 设备备份
			Intent intent = new Intent(context, DataBackUpActivity.class);
			startActivity(intent);
		} else if (pisition == 3) { // 分享WIOI
			Intent sharewioiintent = new Intent(context, ShareWioiActivity.class);
			startActivity(sharewioiintent);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Keeps the host as WioiBasedFragmentActivity; the cast throws ClassCastException if the
		// fragment is attached to any other activity.
		basedFragmentActivity = ((WioiBasedFragmentActivity) activity);
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usermanager://有头布局用户
			Intent intent = new Intent(context, UserManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.headpassly:
			WioiBasedFragmentActivity.showContent();
			break;
		case R.id.add_devicely:
			Intent add_deviceintent = new Intent(context,
					NewAddDeviceGuideActivity.class);
			startActivity(add_deviceintent);
			break;
		case R.id.yunbackuply:
			Intent yunbackupintent = new Intent(context, DataBackUpActivity.class);
			startActivity(yunbackupintent);
			break;
		case R.id.sharewioi:
			Intent sharewioiintent = new Intent(context,
					ShareWioiActivity.class);
			startActivity(sharewioiintent);
			break;
		case R.id.exit_app:
			// commit writes synchronously, so the stored flag is already "false" before
			// MainActivity starts.
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString("isAutoLogin", "false");
			editor.commit();
			// Skips the restart when the fragment is detached, since startActivity and finish both
			// need a host.
			if(getActivity()!=null){
				startActivity(new Intent(context, MainActivity.class));
				getActivity().finish();
			}
			break;
		case R.id.about_wioi:
			startActivity(new Intent(context, AboutwioiActivity.class));
			break;
		}
	}

	@Override
	public void update(int count) {

		updateImage.setVisibility(View.VISIBLE);
	}
}
