/*
 * Shows the signed-in user's profile (nickname, birthday, gender and phone number), lets the user
 * edit it, and saves it to a server. On every resume, ininData first fills the views from the
 * local user record for the application's u_id, and getNetWorkData then asks the server for its
 * copy. infoCallBack writes the server values into the local database, the preferences file and
 * the views. The birthday and gender popups only change the text on screen. The save button reads
 * those texts back, posts them, and saveCallBack copies them into the local record on success.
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
import android.view.ViewGroup;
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
import android.widget.Toast;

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
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.User;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;
import cc.miterio.bywioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.bywioi.wifioutlet.view.wheelview.OnWheelChangedListener;
import cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Uses the layout from getContentViewID and does its one-time setup in initView, before onResume
 * loads any data.
 */
public class AccountManagerActivity extends BaseFragmentActivity {

	@ViewInject(R.id.account_title)
	private ViewGroup title;

	@ViewInject(R.id.title_back)
	private ImageView titleBack;

	@ViewInject(R.id.title_content)
	private TextView titleContent;

	@ViewInject(R.id.title_more)
	private ImageView titleMore;

	@ViewInject(R.id.account_content_ll)
	private LinearLayout account_content_ll;

	@ViewInject(R.id.account_view)
	private ViewGroup account_view;
	/** 昵称 */
	@ViewInject(R.id.info_user_name)
	private EditText info_userName;
	/** 出生年月 */
	@ViewInject(R.id.birthday)
	private TextView info_birthday;
	/** 性别 */
	@ViewInject(R.id.gender)
	private TextView info_gender;
	/** 手机号 */
	@ViewInject(R.id.phone_number)
	private TextView phone_number;
	@ViewInject(R.id.improve_personal_information_btn)
	private Button information_btn;
	/**
	 * One row per gender option, rebuilt each time the gender popup opens; the row whose select
	 * flag is true is the checked one.
	 */
	private List<SelectInfo> selectInfos;
	private Context context;
	/**
	 * Nickname from the last load, either from the local record or from the server reply.
	 */
	private String uotherName;
	private User user;
	private SharedPreferences sharedPreferences;

	/**
	 * Full save and load URLs, built from the base address in Constant.WEB plus each endpoint
	 * path.
	 */
	private static final String save_user_info = Constant.WEB + Constant.SAVE_USER_INFO;

	private static final String get_user_info = Constant.WEB + Constant.GET_USER_INFO;

	/**
	 * The current birthday wheel selection as calendar values, with month and day 1-based; the
	 * wheel listeners set them and getTimeStr formats them.
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * Birthday text and localized gender label from the last load; gen keeps its previous value
	 * when the stored sex is neither 0 nor 1.
	 */
	private String birth;
	private String gen;
	/**
	 * Shared by the birthday and gender popups; each open replaces it, and the listeners dismiss
	 * whatever popup the field refers to at that moment.
	 */
	private PopupWindow popupWindow;
	/**
	 * Gender chosen in the open popup; it reaches info_gender only when confirm is pressed.
	 */
	private String newGender;
	/**
	 * Pending birthday as yyyy-MM-dd; it is written to info_birthday only when confirm is pressed.
	 */
	private String newBirthday;
	private ScreenInfo screenInfo;
	private UserDao userDao;
	private CheckAdapter checkAdapter;
	private ProgressDialog proDialog;
	private String phoneNum;
	/**
	 * Localized placeholder for unset values; the code compares view text with it to tell unset
	 * fields apart, so an unset view must show exactly this string.
	 */
	private String non_set;

	@Override
	protected int getContentViewID() {
		return R.layout.my_profile;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Registers the activity with AppManager; onDestroy removes it again.
		AppManager.getAppManager().addActivity(this);
		// Must run before any @ViewInject field is used, since those fields stay null until
		// injection.
		ViewUtils.inject(this);
		PhoneUtil.setLinearLayoutTitleHeight(this, title, 96, -1);
		PhoneUtil.setLinearLayoutTitleHeight(this, account_content_ll, 1040, -1);
		context = this;
		non_set = getString(R.string.non_set);
		titleContent.setText(R.string.account_manager);
		titleMore.setVisibility(View.INVISIBLE);
		userDao = new UserDao(context);
		screenInfo = new ScreenInfo(this);
		// The same preferences file in which the nickname is cached under the key "uOtherName".
		sharedPreferences = getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Local data first, so the screen shows stored values while the request is pending. Both
		// steps run on every resume, so returning from the phone screens refreshes the number.
		ininData();
		getNetWorkData();
	}

	/**
	 * 绑定点击事件
	 * 
	 * @param v
	 */
	@OnClick(R.id.title_back)
	public void back(View v) {
		finish();
	}

	/**
	 * 初始化
	 */
	private void ininData() {
		// The dao is queried with the u_id exactly as the application holds it, while the requests
		// send it after AESutil.Decode2str.
		user = userDao.selectbyu_id(MicroSmartApplication.getInstance().getU_id());
		if (user != null) {
			uotherName = user.getuOtherName();
			birth = user.getBirthday();
			// Sex 0 maps to the male label and 1 to female; any other value leaves gen as it was,
			// null on a first load, which shows the placeholder.
			if (user.getSex() == 0) {
				gen = getString(R.string.male);
			} else if (1 == user.getSex()) {
				gen = getString(R.string.female);
			}
			phoneNum = user.getPhonenumber();
		}
		// 用户名
		info_userName.setText(uotherName == null ? "" : uotherName);
		// 出生年月
		if (TextUtils.isEmpty(birth)) {
			// Unset fields are marked with the title_bule color; only the popups' confirm handlers
			// switch the text to black.
			info_birthday.setText(non_set);
			info_birthday.setTextColor(getResources().getColor(R.color.title_bule));
		} else {
			info_birthday.setText(birth);
		}

		// 性别
		if (TextUtils.isEmpty(gen)) {
			info_gender.setText(non_set);
			info_gender.setTextColor(getResources().getColor(R.color.title_bule));
		} else {
			info_gender.setText(gen);
		}
		// 手机号
		if (TextUtils.isEmpty(phoneNum)) {
			phone_number.setText(non_set);
			phone_number.setTextColor(getResources().getColor(R.color.title_bule));
		} else {
			phone_number.setText(phoneNum);
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getNetWorkData() {
		// One dialog is created lazily and reused by both the load and save requests.
		if (proDialog == null) {
			proDialog = new ProgressDialog(context);
		}
		proDialog.setCancelable(true);
		proDialog.show();

		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("u_id", AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(), ""));
		// The reply arrives asynchronously in infoCallBack or its failure method.
		HttpRequest.getInstance().sendPostRequest(infoCallBack, get_user_info, params);
	}

	// 获取个人信息
	BaseRequestCallBack<JSONObject> infoCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {
		@Override
		public void successCallBack(JSONObject json) {
			proDialog.dismiss();
			int code = json.getIntValue("code");
			if (code == 0 && user != null) {
				user.setuOtherName(json.getString("uOtherName"));
				user.setBirthday(json.getString("birthday"));
				user.setSex(json.getIntValue("gender"));
				user.setPhonenumber(json.getString("phoneNumber"));

				// Persisting the values lets the next ininData show the server data before the
				// network answers.
				userDao.updateByU_id(user);
				uotherName = user.getuOtherName();

				Editor editor = sharedPreferences.edit();
				// A null nickname is cached as an empty string, so readers of the key never get
				// null from this writer.
				editor.putString("uOtherName", uotherName == null ? "" : uotherName);
				editor.commit();
				info_userName.setText(uotherName == null ? "" : uotherName);

				birth = user.getBirthday();
				if (user.getSex() == 0) {
					gen = getString(R.string.male);
				} else if (1 == user.getSex()) {
					gen = getString(R.string.female);
				}
				phoneNum = user.getPhonenumber();
				if (TextUtils.isEmpty(birth)) {
					info_birthday.setText(non_set);
					info_birthday.setTextColor(getResources().getColor(R.color.title_bule));
				} else {
					info_birthday.setText(birth);
				}

				if (TextUtils.isEmpty(gen)) {
					info_gender.setText(non_set);
					info_gender.setTextColor(getResources().getColor(R.color.title_bule));
				} else {
					info_gender.setText(gen);
				}
				// 手机号
				if (TextUtils.isEmpty(phoneNum)) {
					phone_number.setText(non_set);
					phone_number.setTextColor(getResources().getColor(R.color.title_bule));
				} else {
					phone_number.setText(phoneNum);
				}
			}
		}

		@Override
		public void failureCallBack(String result) {
			proDialog.dismiss();
		}
	};

	/**
	 * 点击更改生日
	 * 
	 * @param v
	 */
	@OnClick(R.id.ll_change_birthday)
	public void onclickBirthday(View v) {
		// Each click inflates a new popup view and replaces popupWindow, so the old listeners are
		// not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.editbirthday_pop, null);
		// 设置弹出框大小
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent));

		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(false);

		// 设置生日
		ImageView setBirthdayConfirm = (ImageView) view.findViewById(R.id.setBirthdayConfirm);
		setBirthdayConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				info_birthday.setText(newBirthday);
				info_birthday.setTextColor(getResources().getColor(R.color.black));
				popupWindow.dismiss();
			}
		});

		// 取消按钮
		ImageView birthday_pop_cancel = (ImageView) view.findViewById(R.id.birthday_pop_cancel);
		birthday_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		// 标题修改
		TextView title = (TextView) view.findViewById(R.id.birthday_pop_title);
		title.setText(R.string.chooseBirthday);

		final WheelView day_wv = (WheelView) view.findViewById(R.id.day_wv);
		day_wv.setVisibleItems(3);
		day_wv.setCyclic(true);
		day_wv.setLabel(getString(R.string.day));
		// The day wheel starts sized to the current month's length; the year and month listeners
		// rebuild it for the chosen month.
		day_wv.setAdapter(new NumericWheelAdapter(1, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
		day_wv.TEXT_SIZE = screenInfo.getHeight() * 3 / 100;

		final WheelView month_wv = (WheelView) view.findViewById(R.id.mongth_wv);
		month_wv.setVisibleItems(3);
		month_wv.setCyclic(true);
		month_wv.setLabel(getString(R.string.month));
		month_wv.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month_wv.TEXT_SIZE = screenInfo.getHeight() * 3 / 100;

		final WheelView year_wv = (WheelView) view.findViewById(R.id.year_wv);
		year_wv.setVisibleItems(3);
		year_wv.setLabel(getString(R.string.year));
		year_wv.setCyclic(false);
		// Item index equals year minus 1900, e.g. index 95 is 1995; non-cyclic, so it stops at
		// 1900 and at the current year.
		year_wv.setAdapter(new NumericWheelAdapter(1900, Calendar.getInstance().get(Calendar.YEAR)));
		year_wv.TEXT_SIZE = screenInfo.getHeight() * 3 / 100;

		year_wv.addChangingListener(new OnWheelChangedListener() {// 滚动监听
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// Example: year index 100 gives 2000 and month index 1 gives February.
						// DateUtil.getDay(2000, 2) then sizes the day wheel, day is reset to its
						// first item (1), and newBirthday becomes "2000-02-01".
						year = newValue + 1900;
						month = month_wv.getCurrentItem() + 1;
						day_wv.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(newValue + 1900, month), "%02d"));
						day_wv.setCurrentItem(0);
						day = day_wv.getCurrentItem() + 1;
						newBirthday = getTimeStr();

					}
				});

		month_wv.addChangingListener(new OnWheelChangedListener() {// 滚动监听
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// Like the year listener, this resets the day to 1 so the day can never
						// exceed the new month's length.
						month = newValue + 1;
						year = year_wv.getCurrentItem() + 1900;
						day_wv.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(year, newValue + 1), "%02d"));
						// 默认显示当前月第一天
						day_wv.setCurrentItem(0);
						day = day_wv.getCurrentItem() + 1;
						newBirthday = getTimeStr();

					}
				});

		day_wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changing the day only reads the other two wheels; the day wheel's range stays
				// the same.
				day = newValue + 1;
				month = month_wv.getCurrentItem() + 1;
				year = year_wv.getCurrentItem() + 1900;
				newBirthday = getTimeStr();

			}
		});
		// 取出原始时间
		String birthdays = info_birthday.getText().toString().trim();
		if (birthdays == null || birthdays.length() == 0 || non_set.equals(birthdays)) {
			Date date = new Date();
			// When unset, today's date is both the starting wheel position and the pending value,
			// so confirming without scrolling saves today.
			newBirthday = new SimpleDateFormat("yyyy-MM-dd").format(date);
			year_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(0, 4)) - 1900);
			month_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(5, 7)) - 1);
			day_wv.setCurrentItem(Integer.valueOf(newBirthday.substring(8, 10)) - 1);

		} else {
			newBirthday = birthdays;
			year_wv.setCurrentItem(Integer.valueOf(birthdays.substring(0, 4)) - 1900);
			month_wv.setCurrentItem(Integer.valueOf(birthdays.substring(5, 7)) - 1);
			day_wv.setCurrentItem(Integer.valueOf(birthdays.substring(8, 10)) - 1);

		}
	}

	/**
	 * 获得日期的时间格式
	 */
	private String getTimeStr() {
		// Month and day are zero-padded to two digits, e.g. year 1995, month 6 and day 5 give
		// "1995-06-05", the format the popup parses.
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

	/** 个人信息性别 */
	@OnClick(R.id.ll_change_gender)
	public void onclickGender(View v) {
		selectInfos = new ArrayList<SelectInfo>();
		// The pending choice starts as the current view text, so confirm without tapping a row
		// keeps that text.
		newGender = info_gender.getText().toString();
		View view = LayoutInflater.from(context).inflate(R.layout.select_cycle, null);
		// 设置选择周期弹出框大小
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.update();
		PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent));
		TextView timing_pop_title = (TextView) view.findViewById(R.id.timing_pop_title);
		ImageView select_cycle_cancel = (ImageView) view.findViewById(R.id.select_cycle_cancel);
		ImageView select_cycle_confirm = (ImageView) view.findViewById(R.id.select_cycle_confirm);

		select_cycle_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A toast is shown only when nothing is pending; the popup closes in either case.
				if (newGender == null || newGender.length() == 0) {
					ToastUtil.show(context, R.string.noChooseGender, Toast.LENGTH_SHORT);

				} else {
					info_gender.setText(newGender);
					info_gender.setTextColor(getResources().getColor(R.color.black));
				}

				popupWindow.dismiss();

			}
		});
		timing_pop_title.setText(R.string.chooseGender);

		// Two options; a row starts checked when its label equals the text now shown.
		final String[] objects = {getString(R.string.male), getString(R.string.female) };
		// 给数据源添加数据
		for (int i = 0; i < objects.length; i++) {
			SelectInfo socketname;
			if (info_gender.getText().toString().equals(objects[i])) {
				socketname = new SelectInfo(objects[i], true);
			} else {
				socketname = new SelectInfo(objects[i], false);
			}
			selectInfos.add(socketname);
		}

		ListView listView = (ListView) view.findViewById(R.id.select_cycle_lv);
		checkAdapter = new CheckAdapter(context, selectInfos);
		listView.setAdapter(checkAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() { // 条目点击事件

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						// Single selection: every flag is cleared before the tapped row is set,
						// then the list is redrawn.
						Helper.changeAll(selectInfos, false);
						selectInfos.get(position).select = true;
						newGender = selectInfos.get(position).title;
						checkAdapter.notifyDataSetChanged();
					}
				});
		// 点击弹出框的取消按钮
		select_cycle_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/** 手机号码 */
	@OnClick(R.id.ll_change_phone)
	public void onclickPhone(View v) {
		String phone = phone_number.getText().toString().trim();
		// The placeholder means no number is bound, so the bind screen opens; otherwise the update
		// screen opens.
		if (non_set.equals(phone)) {
			Intent intent = new Intent(context, AccountBindPhoneActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(context, AccountUpdataPhoneActivity.class);
			startActivity(intent);
		}

	}

	/** 完善资料 */
	@OnClick(R.id.improve_personal_information_btn)
	public void onclickuOtherName(View v) {
		// The save reads what the views show, so only popup choices that were confirmed are sent.
		String uOtherName = info_userName.getText().toString().trim();
		String birthday = info_birthday.getText().toString().trim();
		if (non_set.equals(birthday)) {
			// An unset birthday is sent as an empty string, not as the placeholder.
			birthday = "";
		}
		String gender = info_gender.getText().toString().trim();

		Integer intGender = null;
		// The gender label is mapped back to 0 or 1; any other text leaves null, which is sent as
		// an empty string.
		if (getString(R.string.male).equals(gender)) {
			intGender = 0;
		}
		if (getString(R.string.female).equals(gender)) {
			intGender = 1;
		}
		if (non_set.equals(intGender)) {
			intGender = null;
		}

		if (proDialog == null) {
			proDialog = new ProgressDialog(context);
		}
		proDialog.setCancelable(true);
		proDialog.show();

		// The phone number is not part of this request; it changes only through the phone screens.
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("u_id", AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(), ""));
		params.addQueryStringParameter("uOtherName", uOtherName);
		params.addQueryStringParameter("birthday", birthday);
		params.addQueryStringParameter("gender", intGender == null ? "" : (intGender + ""));

		HttpRequest.getInstance().sendPostRequest(saveCallBack, save_user_info, params);
	}

	/**
	 * 保存用户信息
	 */
	BaseRequestCallBack<JSONObject> saveCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {

		@Override
		public void successCallBack(JSONObject jsonObject) {

			proDialog.dismiss();
			int code = jsonObject.getIntValue("code");

			switch (code) {
				case 0 : // 保存成功
					String uOtherName = info_userName.getText().toString().trim();
					String birthday = info_birthday.getText().toString().trim();
					String gender = info_gender.getText().toString().trim();

					// Unlike the request, here gender defaults to 0 when the label matches neither
					// option.
					Integer intGender = 0;
					if (getString(R.string.male).equals(gender)) {
						intGender = 0;
					}
					if (getString(R.string.female).equals(gender)) {
						intGender = 1;
					}

					// result stays -1 when there is no local record or the dao update returns -1,
					// which shows the database-failure toast even though the server saved the
					// data.
					int result = -1;
					if (user != null) {
						user.setuOtherName(uOtherName);
						user.setBirthday(birthday);
						user.setSex(intGender);
						long i = userDao.updateByU_id(user);

						if (i != -1) {
							result = 0;
							// 保存更新后的名字到文件中
							Editor editor = sharedPreferences.edit();
							// Keeps the cached nickname in step with the record so other readers
							// of "uOtherName" see the new name.
							editor.putString("uOtherName", uOtherName);
							editor.commit();
						}

					}
					if (result != -1) {
						ToastUtil.show(context, R.string.improve_success, Toast.LENGTH_LONG);
					} else {
						ToastUtil.showToast(context, R.string.dataBaseOperateFail);
					}
					break;

				case -1 : // 保存失败
					ToastUtil.show(context, R.string.serverBusy_lateronSave, Toast.LENGTH_LONG);
				default :
					break;
			}
		}

		@Override
		public void failureCallBack(String result) {

			// A failed request shows the same busy-server message as code -1.
			ToastUtil.show(context, R.string.serverBusy_lateronSave, Toast.LENGTH_LONG);
			proDialog.dismiss();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the activity from the AppManager registration made in initView.
		AppManager.getAppManager().finishActivity(this);
	}
}
