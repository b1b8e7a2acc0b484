/*
 * Account settings screen that shows the signed-in user's nickname, birthday, gender and phone
 * number, and lets the user edit them, change the login password and turn gesture unlock on or
 * off. onResume first fills the fields from the local UserDao row, then posts get_user_info, and
 * infoCallBack_2 overwrites the row, the stored nickname and the labels with the server's answer.
 * Three header rows fold open the info, password and gesture panels. The save button sends
 * whichever of the password or info panel is visible, and infoCallBack or saveCallBack writes the
 * accepted values back to UserDao and SharedPreferences. Birthday and gender are picked in popup
 * windows that change only the on-screen labels until save is pressed.
 */
package cc.miterio.bywioi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.adapter.CheckAdapter;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.User;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;
import cc.miterio.bywioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.bywioi.wifioutlet.view.wheelview.OnWheelChangedListener;
import cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * @类名: UserManagerActivity
 *        <p>
 * @功能: 账户管理页面
 *      <p>
 * 
 */
public class UserManagerActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Tappable header rows; each toggles the matching panel in the next line and sets its
	 * arrow_down image.
	 */
	private LinearLayout myinfo, changepass, handpass;
	private LinearLayout my_info, change_pass, hand_pass;
	private LinearLayout birthday, gender,  revise_pass, phone_number;
	private LinearLayout progress_bar;
	private ImageView arrow_down_1, arrow_down_2, arrow_down_3, lock_btn,
			title_back, title_more;
	private Button save;
	private PopupWindow popupWindow;
	private TextView usernameInfo;
	private CheckAdapter checkAdapter;
	private ProgressDialog proDialog;

	private TextView birthday_a;
	private TextView gender_a;
	private TextView phone_number_a;
	private TextView title_content;

	private EditText oldpass, newpass, comfirmpass, nickname;

	/**
	 * Endpoint URLs built from the shared web root; the three requests load the profile, save the
	 * profile and change the password.
	 */
	private static final String save_user_info = Constant.WEB
			+ Constant.SAVE_USER_INFO;
	private static final String alter_password = Constant.WEB
			+ Constant.ALTER_PASSWORD;
	private static final String get_user_info = Constant.WEB
			+ Constant.GET_USER_INFO;
	/**
	 * Fold state for each header, flipped only by a tap on that header. Another header can hide a
	 * panel without touching its flag: with change at 1, tapping handpass hides the password
	 * panel, the next changepass tap only sets change back to 0, and a second tap reopens it.
	 */
	private int info = 0;
	private int change = 0;
	private int hand = 0;
	// the new password last sent, kept for the login screen once the server accepts it
	private String sentPassword;
	private User user;
	private UserDao userDao;
	private SharedPreferences sharedPreferences;
	private String isGesturePassword;
	/**
	 * Boxed flag that onResume and the lock_btn branch assign. It stays null if onResume found no
	 * local user row, and lock_btn then does nothing.
	 */
	private Boolean gestures_lock;
	private Context context;
	private String uotherName, phoneNum;
	private String birth;
	private String gen;
	/**
	 * Rows of the gender popup, rebuilt each time it opens; the item listener marks one row
	 * selected and copies its title to newGender.
	 */
	private List<SelectInfo> selectInfos;
	/**
	 * Pending picks from the two popups; they reach the labels only when the popup's confirm
	 * button is pressed.
	 */
	private String newGender;
	private String newBirthday;
	/**
	 * Birthday wheel values as calendar numbers, taken from wheel indexes (year index plus 1900,
	 * month and day index plus 1) and formatted by getTimeStr.
	 */
	private int year;
	private int month;
	private int day;
	private ScreenInfo screenInfo;
	/**
	 * Placeholder text for empty fields; onClick compares label text with it to tell an unset
	 * field from a real value.
	 */
	private String non_set;

	@Override
	protected int getContentViewID() {
		return R.layout.accounts_manage;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		non_set =  getString(R.string.non_set);
		userDao = new UserDao(context);
		AppManager.getAppManager().addActivity(this);
		this.screenInfo = new ScreenInfo(this);
		sharedPreferences = getSharedPreferences(
				Constant.FILE_NAME, Context.MODE_PRIVATE);
		// init must run before the lines below, because they use the views it looks up.
		init();
		title_content.setText(R.string.account_manager);

		title_more.setVisibility(View.INVISIBLE);
		// The header nickname comes from the preference that infoCallBack_2 and saveCallBack both
		// write.
		usernameInfo.setText(sharedPreferences.getString("uOtherName", ""));
		myinfo.setOnClickListener(this);
		changepass.setOnClickListener(this);
		handpass.setOnClickListener(this);
		birthday.setOnClickListener(this);
		gender.setOnClickListener(this);
		phone_number.setOnClickListener(this);
		lock_btn.setOnClickListener(this);
		revise_pass.setOnClickListener(this);
		title_back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	/**
	 * @Title: init
	 * @Description: 初始化控制控件
	 * @return void
	 */
	private void init() {
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		myinfo = (LinearLayout) findViewById(R.id.myinfo);
		changepass = (LinearLayout) findViewById(R.id.changepass);
		handpass = (LinearLayout) findViewById(R.id.handpass);
		my_info = (LinearLayout) findViewById(R.id.my_info);
		change_pass = (LinearLayout) findViewById(R.id.change_pass);
		hand_pass = (LinearLayout) findViewById(R.id.hand_pass);
		birthday = (LinearLayout) findViewById(R.id.birthday);
		gender = (LinearLayout) findViewById(R.id.gender);
		phone_number = (LinearLayout) findViewById(R.id.phone_number);
		
		revise_pass = (LinearLayout) findViewById(R.id.revise_pass);

		arrow_down_1 = (ImageView) findViewById(R.id.arrow_down_1);
		arrow_down_2 = (ImageView) findViewById(R.id.arrow_down_2);
		arrow_down_3 = (ImageView) findViewById(R.id.arrow_down_3);
		lock_btn = (ImageView) findViewById(R.id.lock_btn);
		title_more = (ImageView) findViewById(R.id.title_more);
		title_back = (ImageView) findViewById(R.id.title_back);
		oldpass = (EditText) findViewById(R.id.oldpass);
		newpass = (EditText) findViewById(R.id.newpass);
		comfirmpass = (EditText) findViewById(R.id.comfirmpass);
		nickname = (EditText) findViewById(R.id.nickname);
		title_content = (TextView) findViewById(R.id.title_content);
		birthday_a = (TextView) findViewById(R.id.birthday_a);
		gender_a = (TextView) findViewById(R.id.gender_a);
		phone_number_a = (TextView) findViewById(R.id.phone_number_a);
		usernameInfo = (TextView) findViewById(R.id.usernameInfo);
		save = (Button) findViewById(R.id.save);
	}

	@Override
	protected void onResume() {
		// Local data is shown first so the screen is filled while the request from getNetWorkData
		// is pending; infoCallBack_2 later replaces it with the server copy.
		super.onResume();
		// 初始化文本框字段信息
		ininData();
		// 获取网络数据信息
		getNetWorkData();

		// 设置手势状态
		user = userDao.selectbyu_id(MicroSmartApplication
				.getInstance().getU_id());
		// With no local row, the gesture controls keep their layout state and gestures_lock stays
		// null.
		if (null != user) {
			// 读取手势解锁状态
			isGesturePassword = user.getIsgesturespd();

			// Only the exact string "true" counts as enabled; any other non-empty value shows the
			// switch off without rewriting the row.
			if (null != isGesturePassword && !"".equals(isGesturePassword)) {
				if (isGesturePassword.equals("true")) {
					gestures_lock = true;
					lock_btn.setImageResource(R.drawable.selected);
					revise_pass.setVisibility(View.VISIBLE);
					revise_pass.setOnClickListener(this);
				} else {
					lock_btn.setImageResource(R.drawable.unselect);
					gestures_lock = false;
					revise_pass.setVisibility(View.INVISIBLE);
				}
			} else {
				// A missing or empty flag is written back as "false", so later reads find a value.
				userDao.updateisgesturepdByU_id(
						MicroSmartApplication.getInstance()
								.getU_id(), "false");
				lock_btn.setImageResource(R.drawable.unselect);
				gestures_lock = false;
				revise_pass.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 
	 * @Title: ininData
	 * @Description: 用本地个人信息初始化文本框
	 * @return void
	 */
	private void ininData() {
		// 获取本地个人信息
		user = userDao.selectbyu_id(MicroSmartApplication
				.getInstance().getU_id());
		// When no row exists, the fields keep what they held before, and the labels below are
		// filled from those values.
		if (null != user) {
			this.uotherName = user.getuOtherName();
			this.birth = user.getBirthday();
			// Sex 0 maps to male and 1 to female; any other value leaves gen unchanged, so the
			// label keeps an earlier text or shows non_set.
			if (0 == user.getSex()) {
				gen =  getString(R.string.male);
			} else if ( 1 == user.getSex()) {
				gen =  getString(R.string.female);
			}
			this.phoneNum = user.getPhonenumber();
		}

		// 初始化文本框信息
		nickname.setText(uotherName == null ? "" : uotherName);
		// Puts the cursor at the trimmed text length, which is the end of the text unless it has
		// trailing spaces.
		nickname.setSelection(nickname.getText().toString().trim().length());
		// Empty values show non_set in the title_bule color; confirming a popup later turns the
		// label white.
		if (TextUtils.isEmpty(birth)) {
			birthday_a.setText(non_set);
			birthday_a.setTextColor( getResources().getColor(
					R.color.title_bule));
		} else {
			birthday_a.setText(birth);
		}

		if (TextUtils.isEmpty(gen)) {
			gender_a.setText(non_set);
			gender_a.setTextColor( getResources().getColor(
					R.color.title_bule));
		} else {
			gender_a.setText(gen);
		}

		if (TextUtils.isEmpty(phoneNum)) {
			phone_number_a.setText(non_set);
			phone_number_a.setTextColor( getResources().getColor(
					R.color.title_bule));
		} else {
			phone_number_a.setText(phoneNum);
		}
	}

	/**
	 * @Title: getNetWorkData
	 * @Description: 获取网络数据
	 * @return void
	 */
	private void getNetWorkData() {
		// The spinner stays visible until either method of infoCallBack_2 hides it.
		progress_bar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams("UTF-8");
		// The stored id is passed through AESutil.Decode2str before it is sent as u_id; the save
		// and password requests do the same.
		params.addQueryStringParameter("u_id", AESutil.Decode2str(
				MicroSmartApplication.getInstance().getU_id(), ""));
		HttpRequest.getInstance().sendPostRequest(infoCallBack_2,
				get_user_info, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myinfo:
			// info at 0 hides the panel. Reopening it also hides the other two panels and resets
			// their arrows, but it leaves their change and hand flags as they are.
			if (info == 0) {
				my_info.setVisibility(View.GONE);
				arrow_down_1.setImageResource(R.drawable.indicator_arrow_a);
				info = 1;
			} else {
				my_info.setVisibility(View.VISIBLE);
				change_pass.setVisibility(View.GONE);
				hand_pass.setVisibility(View.GONE);
				arrow_down_1.setImageResource(R.drawable.indicator_arrow_b);
				arrow_down_2.setImageResource(R.drawable.indicator_arrow_a);
				arrow_down_3.setImageResource(R.drawable.indicator_arrow_a);
				info = 0;
			}
			break;
		case R.id.birthday: {

			View view = LayoutInflater.from(context).inflate(
					R.layout.editbirthday_pop, null);
			// A fresh popup is built on each tap; it replaces the field that the inner listeners
			// dismiss.
			this.popupWindow = null;
			this.popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(this.popupWindow,getResources().getDrawable(R.color.transparent));
			this.popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			this.popupWindow.setOutsideTouchable(false);
			// 设置选择时间标签的确定事件
			ImageView setBirthdayConfirm = (ImageView) view
					.findViewById(R.id.setBirthdayConfirm);
			setBirthdayConfirm.setOnClickListener(new OnClickListener() {

				// Copies the pending newBirthday, set by the wheel listeners or by the preset at
				// the end of this case, to the label; save later sends the label text.
				@Override
				public void onClick(View v) {
					// 赋值新的生日字符串，是要按指定格式的
					birthday_a.setText(newBirthday);
					birthday_a.setTextColor(getResources().getColor(
							R.color.white));
					popupWindow.dismiss();
				}
			});
			// 设置选择时间标签的取消事件
			ImageView birthday_pop_cancel = (ImageView) view
					.findViewById(R.id.birthday_pop_cancel);
			birthday_pop_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			// 设置标题
			TextView birthday_pop_title = (TextView) view
					.findViewById(R.id.birthday_pop_title);
			birthday_pop_title.setText(R.string.chooseBirthday);

			// 设置滚动选择事件
			final WheelView day_wv = (WheelView) view.findViewById(R.id.day_wv);
			day_wv.setVisibleItems(3);
			day_wv.setCyclic(true);
			day_wv.setLabel(getString(R.string.day));

			// The day wheel first gets the length of the current month; the year and month
			// listeners resize it for the picked month.
			day_wv.setAdapter(new NumericWheelAdapter(1, Calendar.getInstance()
					.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			// Text size is 3 percent of screen height, for example 60 on a screen 2000 pixels
			// tall.
			day_wv.TEXT_SIZE = this.screenInfo.getHeight() * 3 / 100;
			final WheelView month_wv = (WheelView) view
					.findViewById(R.id.mongth_wv);
			month_wv.setVisibleItems(3);
			month_wv.setCyclic(true);
			month_wv.setLabel( getString(R.string.month));

			month_wv.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			month_wv.TEXT_SIZE = this.screenInfo.getHeight() * 3 / 100;

			final WheelView year_wv = (WheelView) view
					.findViewById(R.id.year_wv);
			year_wv.setVisibleItems(3);
			year_wv.setLabel( getString(R.string.year));
			year_wv.setCyclic(false);

			// Index 0 is 1900 and the last index is the current year, so a year is its index plus
			// 1900.
			year_wv.setAdapter(new NumericWheelAdapter(1900, Calendar.getInstance().get(Calendar.YEAR)));
			year_wv.TEXT_SIZE = this.screenInfo.getHeight() * 3 / 100;

			// A year change rebuilds the day wheel for that year and month with DateUtil.getDay
			// and resets it to day 1, so the day has to be picked again after the year or month
			// changes.
			year_wv.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					year = newValue + 1900;
					month = month_wv.getCurrentItem() + 1;
					day_wv.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(
							newValue + 1900, month), "%02d"));
					day_wv.setCurrentItem(0);

					day = day_wv.getCurrentItem() + 1;
					newBirthday = getTimeStr();
				}
			});
			month_wv.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					month = newValue + 1;
					year = year_wv.getCurrentItem() + 1900;
					day_wv.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(
							year, newValue + 1), "%02d"));
					day_wv.setCurrentItem(0);

					day = day_wv.getCurrentItem() + 1;
					newBirthday = getTimeStr();
				}
			});
			day_wv.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Example: year index 90, month index 4 and day index 6 give 1990, 5 and 7,
					// and getTimeStr returns 1990-05-07.
					day = newValue + 1;
					month = month_wv.getCurrentItem() + 1;
					year = year_wv.getCurrentItem() + 1900;
					newBirthday = getTimeStr();
				}
			});
			// A placeholder label is replaced by today's date, so the wheels open on today.
			String birthdays = birthday_a.getText().toString().trim();
			if (birthdays == getString(R.string.non_set)||
					birthdays.equals(getString(R.string.non_set))) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				birthdays = dateFormat.format(new Date());
			}
			// Empty text also falls back to today. Otherwise the label is read as yyyy-MM-dd
			// through fixed substrings (year 0-4, month 5-7, day 8-10); for example, 2001-03-09
			// sets indexes 101, 2 and 8. Text of another shape makes substring or Integer.valueOf
			// throw.
			if (birthdays == null || birthdays.length() == 0
					|| birthdays.length() == 3) {// 如果外面传的生日是null或者空,则传默认值
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				newBirthday = sdf.format(date);
				year_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(
						0, 4)) - 1900);
				month_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(
						5, 7)) - 1);
				day_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(8,
						10)) - 1);
			} else {
				newBirthday = birthdays;
				year_wv.setCurrentItem(Integer.valueOf(birthdays.substring(0, 4)) - 1900);
				month_wv.setCurrentItem(Integer.valueOf(birthdays.substring(5, 7)) - 1);
				day_wv.setCurrentItem(Integer.valueOf(birthdays.substring(8, 10)) - 1);
			}
		}
		break;
		case R.id.gender: {

			selectInfos = new ArrayList<SelectInfo>();
			SelectInfo selectInfo = null;
			// newGender starts as the label text, so confirming without tapping a row keeps the
			// same text but turns it white.
			newGender = gender_a.getText().toString();
			View view = LayoutInflater.from(context).inflate(
					R.layout.select_cycle, null);
			this.popupWindow = null;
			this.popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			this.popupWindow.update();
			PopupWindowUtil.initPopup(this.popupWindow,getResources().getDrawable(R.color.transparent));
			TextView timing_pop_title = (TextView) view
					.findViewById(R.id.timing_pop_title);
			ImageView select_cycle_cancel = (ImageView) view
					.findViewById(R.id.select_cycle_cancel);
			ImageView select_cycle_confirm = (ImageView) view
					.findViewById(R.id.select_cycle_confirm);
			// 设置选择器的确定标签事件
			select_cycle_confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only an empty pick shows the noChooseGender toast; the popup closes in
					// either case.
					if (newGender == null || newGender.length() == 0) {
						ToastUtil.show(context,
								R.string.noChooseGender, 0);
					} else {
						gender_a.setText(newGender);
						gender_a.setTextColor(getResources().getColor(
								R.color.white));
					}

					popupWindow.dismiss();
				}
			});
			// 设置选择器的标题文本
			timing_pop_title.setText(R.string.chooseGender);

			// 提供数据信息
			String[] objects = new String[]{getString(R.string.male),
					getString(R.string.female)};

			// 将待选的性别文本加入到选择器中
			for (int i = 0; i < objects.length; i++) {
				// The row that matches the current label starts checked; while the placeholder is
				// shown, neither row is.
				if (gender_a.getText().toString().equals(objects[i])) {
					selectInfo = new SelectInfo(objects[i], true);
				} else {
					selectInfo = new SelectInfo(objects[i], false);
				}
				this.selectInfos.add(selectInfo);
			}

			ListView listView = (ListView) view
					.findViewById(R.id.select_cycle_lv);
			this.checkAdapter = new CheckAdapter(context, this.selectInfos);
			listView.setAdapter(this.checkAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					// After changeAll is called with false, only the tapped row is set selected,
					// and its title becomes the pending gender.
					Helper.changeAll(selectInfos, false);
					selectInfos.get(position).select = true;
					newGender = selectInfos.get(position).title;
					checkAdapter.notifyDataSetChanged();
				}
			});

			// 设置取消事件
			select_cycle_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			// The popup is shown only after its title, list and buttons are wired.
			this.popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
		break;
		case R.id.phone_number: {
			String phone = "";
			phone = phone_number_a.getText().toString().trim();
			// The label text tells the two cases apart: the placeholder opens the bind screen, and
			// any number opens the change screen.
			if ( non_set .equals(phone)) {
				Intent intent = new Intent(context,AccountBindPhoneActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, AccountUpdataPhoneActivity.class);
				startActivity(intent);
			}
		}
		break;
		case R.id.changepass:
			if (change == 0) {
				change_pass.setVisibility(View.VISIBLE);
				my_info.setVisibility(View.GONE);
				hand_pass.setVisibility(View.GONE);
				arrow_down_2.setImageResource(R.drawable.indicator_arrow_b);
				arrow_down_1.setImageResource(R.drawable.indicator_arrow_a);
				arrow_down_3.setImageResource(R.drawable.indicator_arrow_a);
				change = 1;
			} else {
				change_pass.setVisibility(View.GONE);
				arrow_down_2.setImageResource(R.drawable.indicator_arrow_a);
				change = 0;
			}
			break;
		case R.id.handpass:
			if (hand == 0) {
				hand_pass.setVisibility(View.VISIBLE);
				my_info.setVisibility(View.GONE);
				change_pass.setVisibility(View.GONE);
				arrow_down_3.setImageResource(R.drawable.indicator_arrow_b);
				arrow_down_1.setImageResource(R.drawable.indicator_arrow_a);
				arrow_down_2.setImageResource(R.drawable.indicator_arrow_a);
				hand = 1;
			} else {
				hand_pass.setVisibility(View.GONE);
				arrow_down_3.setImageResource(R.drawable.indicator_arrow_a);
				hand = 0;
			}
			break;
		case R.id.lock_btn:// 手势解锁开关
			// Nothing happens until onResume has read the local row and set the flag.
			if(user == null || gestures_lock == null){
				break;
			}
			if(gestures_lock){
				lock_btn.setImageResource(R.drawable.unselect);
				userDao.updateisgesturepdByU_id(MicroSmartApplication.getInstance().getU_id(), "false");
				gestures_lock = false;
				revise_pass.setVisibility(View.INVISIBLE);
			}else{
				// With no gesture password saved, the guide screen opens and the flag and row stay
				// as they were; onResume reads the row again on return and redraws the switch.
				lock_btn.setImageResource(R.drawable.selected);
				if(user.getGesturepassword() == null || "".equals(user.getGesturepassword())){
					Intent intent = new Intent();
					intent.setClass(context, GuideGesturePasswordActivity.class);
					intent.putExtra("activity", "UserManagerActivity");
					startActivity(intent);
				}else{
					userDao.updateisgesturepdByU_id(MicroSmartApplication.getInstance().getU_id(), "true");
					revise_pass.setVisibility(View.VISIBLE);
					gestures_lock = true;
				}
			}
			break;
		case R.id.revise_pass:
			Intent intent = new Intent();
			intent.setClass(context, CreateGesturePasswordActivity.class);
			startActivity(intent);
			break;	
		case R.id.save:
			// The password panel is checked first, so it takes priority if both panels are
			// visible; with neither visible, the button does nothing.
			if (change_pass.getVisibility() == View.VISIBLE) {
				String old = oldpass.getText().toString();
				String newp = newpass.getText().toString();
				String comfirm = comfirmpass.getText().toString();
				// The checks run in this order and stop at the first failure, so only one toast
				// appears for each tap.
				if(TextUtils.isEmpty(old)){
					ToastUtil.showToast(context, R.string.input_old_password);
					return;
				}
				if(TextUtils.isEmpty(newp)){
					ToastUtil.showToast(context, R.string.input_new_pwd);
					return;
				}
				if(TextUtils.isEmpty(comfirm)){
					ToastUtil.showToast(context, R.string.again_new_password);
					return;
				}
				if(!newp.equals(comfirm)){
					ToastUtil.showToast(context, R.string.errRuPwd);
					return;
				}
				this.progress_bar.setVisibility(View.VISIBLE);
				RequestParams params = new RequestParams("UTF-8");
				params.addQueryStringParameter("u_id", AESutil.Decode2str(
						MicroSmartApplication.getInstance().getU_id(), ""));
				params.addQueryStringParameter("oldPassword",
						AESutil.Encode2str(old, ""));
				params.addQueryStringParameter("newPassword",
						AESutil.Encode2str(newp, ""));
				// The encoded new password is kept so that infoCallBack can store it only after
				// the server answers with code 0.
				sentPassword = AESutil.Encode2str(newp, "");
				HttpRequest.getInstance().sendPostRequest(infoCallBack,
						alter_password, params);
			} else if (my_info.getVisibility() == View.VISIBLE) {
				String uOtherName = nickname.getText().toString().trim();
				String birthday = birthday_a.getText().toString().trim();
				// The placeholder is sent as an empty birthday; gender is sent as 0 for male, 1
				// for female and empty otherwise.
				if(non_set.equals(birthday)){
					birthday = "";
				}
				String gender = gender_a.getText().toString().trim();
				Integer intGender = null;
				if (getString(R.string.male).equals(gender)) {
					intGender = 0;
				} else if (getString(R.string.female).equals(gender)) {
					intGender = 1;
				}
				if(non_set.equals(intGender)){
					intGender = null;
				}
				this.progress_bar.setVisibility(View.VISIBLE);
				RequestParams params = new RequestParams("UTF-8");
				params.addQueryStringParameter("u_id", AESutil.Decode2str(
						MicroSmartApplication.getInstance().getU_id(), ""));
				params.addQueryStringParameter("uOtherName", uOtherName);
				params.addQueryStringParameter("birthday", birthday);
				params.addQueryStringParameter("gender", intGender == null? "": "" + intGender);
				HttpRequest.getInstance().sendPostRequest(saveCallBack,
						save_user_info, params);
			}
			break;
		case R.id.title_back:
			this.finish();
			break;
		}

	}

	/**
	 * 
	 * @Description 获得日期的字符串
	 * @return String
	 */
	protected String getTimeStr() {
		// Pads month and day to two digits and uses the year as is; for example, 2005, 12 and 3
		// give 2005-12-03.
		String mon = month + "";
		String d = day + "";
		if (month < 10) {
			mon = "0" + month;
		}
		if (day < 10) {
			d = "0" + day;
		}

		return year + "-" + mon + "-" + d;
	}

	/**
	 * 
	 * @Title: setTextNULL
	 * @Description: 清除修改密码的所有EditText框的内容
	 * @return void
	 */
	protected void setTextNULL() {
		oldpass.setText("");
		newpass.setText("");
		comfirmpass.setText("");
	}

	/**
	 * Handles the get_user_info reply. On code 0 with a local row, it copies uOtherName, birthday,
	 * gender and phoneNumber into the row, saves it, stores the nickname preference and redraws
	 * the fields the way ininData does. Other codes and failures only hide the spinner.
	 */
	BaseRequestCallBack<JSONObject> infoCallBack_2 = new BaseRequestCallBack<JSONObject>(
			JSONObject.class) {

		@Override
		public void successCallBack(JSONObject json) {
			progress_bar.setVisibility(View.GONE);
			int code = json.getIntValue("code");
			if (code == 0) {
				if (user != null) {
					user.setuOtherName(json.getString("uOtherName"));
					user.setBirthday(json.getString("birthday"));
					// getIntValue gives 0 when gender is absent, and 0 then reads as male below.
					user.setSex(json.getIntValue("gender"));
					user.setPhonenumber(json.getString("phoneNumber"));
					userDao.updateByU_id(user);
					uotherName = user.getuOtherName();
					Editor editor = sharedPreferences.edit();
					editor.putString("uOtherName", uotherName == null ? "" : uotherName);
					editor.commit();
					nickname.setText(uotherName == null ? "" : uotherName);
					nickname.setSelection(nickname.getText().toString().trim()
							.length());
					birth = user.getBirthday();

					if (0 == user.getSex()) {
						gen = getString(R.string.male);
					} else if (1 == user.getSex()) {
						gen = getString(R.string.female);
					}
					phoneNum = user.getPhonenumber();

					if (TextUtils.isEmpty(birth)) {
						birthday_a.setText(non_set);
						birthday_a.setTextColor(getResources().getColor(
								R.color.title_bule));
					} else {
						birthday_a.setText(birth);
					}

					if (TextUtils.isEmpty(gen)) {
						gender_a.setText(non_set);
						gender_a.setTextColor(getResources().getColor(
								R.color.title_bule));
					} else {
						gender_a.setText(gen);
					}

					if (TextUtils.isEmpty(phoneNum)) {
						phone_number_a.setText(non_set);
						phone_number_a.setTextColor(getResources().getColor(
								R.color.title_bule));
					} else {
						phone_number_a.setText(phoneNum);
					}
				}

			}
		}

		@Override
		public void failureCallBack(String result) {
			progress_bar.setVisibility(View.GONE);
		}

	};

	/**
	 * Handles the save reply. On code 0 it reads the values back from the labels rather than from
	 * the request, writes them to the local row and the nickname preference, and reports the
	 * database result.
	 */
	BaseRequestCallBack<JSONObject> saveCallBack = new BaseRequestCallBack<JSONObject>(
			JSONObject.class) {

		@Override
		public void successCallBack(JSONObject jsonObject) {
			progress_bar.setVisibility(View.GONE);
			int code = jsonObject.getIntValue("code");
			// Codes other than 0 and -1 only hide the spinner, with no toast.
			switch (code) {
			case 0:
				String uOtherName = nickname.getText().toString().trim();
				String birthday = birthday_a.getText().toString().trim();
				String gender = gender_a.getText().toString().trim();
				// Gender starts at 0 here, so a label that matches neither choice is stored
				// locally as 0.
				Integer intGender = 0;
				if ( getString(R.string.male).equals(gender)) {
					intGender = 0;
				} else if ( getString(R.string.female).equals(gender)) {
					intGender = 1;
				}
				// result stays -1 when there is no local row or when updateByU_id returns -1, and
				// the database failure toast is shown instead.
				int result = -1;
				if (user != null) {
					user.setuOtherName(uOtherName);
					user.setBirthday(birthday);
					user.setSex(intGender);
					if(userDao.updateByU_id(user) != -1){
						result = 0;
						Editor editor = sharedPreferences.edit();
						editor.putString("uOtherName", uOtherName);
						editor.commit();
					}
				}
				if(result != -1){
					ToastUtil.show(context, R.string.improve_success,  1);
					usernameInfo.setText(nickname.getText().toString()
							.trim());
				}else{
					ToastUtil.showToast(context, R.string.dataBaseOperateFail);
				}
				
				
				break;
			case -1:
				ToastUtil.show(context,
						R.string.serverBusy_lateronSave,  1);
				break;
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context,
					R.string.serverBusy_lateronSave,  1);
			progress_bar.setVisibility(View.GONE);
		}

	};

	/**
	 * Handles the alter_password reply: code 0 means success, 1 means the old password was wrong,
	 * and -1 means the server was busy.
	 */
	BaseRequestCallBack<JSONObject> infoCallBack = new BaseRequestCallBack<JSONObject>(
			JSONObject.class) {

		@Override
		public void successCallBack(JSONObject result) {
			// The three password fields are cleared on every server answer, including when the old
			// password was rejected.
			setTextNULL();
			progress_bar.setVisibility(View.GONE);
			int code = result.getIntValue("code");
			switch (code) {
			case 0:
				ToastUtil.show(context, R.string.success_pwd_revise, 1);
				// The new password goes into the password preference and the local row, both as
				// the encoded value kept in sentPassword.
				sharedPreferences.edit().putString("password", sentPassword).commit();
				userDao.updatepasswordByU_id(MicroSmartApplication.getInstance().getU_id(), sentPassword);
				break;
			case 1:
				ToastUtil.show(context, R.string.fail_oldpwd,  1);
				break;
			case -1:
				ToastUtil.show(context, R.string.serverBusy_lateronGetInfo, 1);
				break;
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context,
					R.string.serverBusy_lateronGetInfo,  1);
			progress_bar.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in initView.
		AppManager.getAppManager().finishActivity(this);
	}

}
