/*
 * Runs the login screen. It restores the last saved name and password into the inputs, then sends
 * either a name-and-encrypted-password login or a third-party account login to the server. Both
 * server replies lead to serverPass, which writes the user to the local database and the shared
 * preferences, starts two background services and returns 0; loginHander message 1 then calls
 * skipActivity. Third-party sign-in goes through ShareSDK: onComplete posts message 7 to
 * handleMessage on the main thread, and handleMessage builds the server request. A drop-down
 * PopupWindow lists stored accounts. Picking one fills the inputs, and deleting one runs on a
 * background task and then posts message 6 so delUserInfo redraws the list.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.custom.CustomListView;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.service.ClockHintService;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.DictionaryUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.adapter.LoginUserAdapter;
import cc.miterio.bywioi.wifioutlet.bo.User;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity implements Handler.Callback, PlatformActionListener{
	/** 成员变量*/
	final String PERMISSIONS[] = new String[] {"user_about_me", "user_birthday", "user_photos", "publish_actions", "user_friends"};
	//用户数据库操作类
	private UserDao userDao;
	//登录按钮
	@ViewInject(R.id.loginBtn)
	private Button loginBtn;
	//用户名输入框
	@ViewInject(R.id.login_username)
	private EditText userNameinput;
	//密码输入框
	@ViewInject(R.id.login_password)
	private EditText passWordinput;
	
	/**
	 * List inside the account popup, created the first time onclickDropDown builds popView.
	 */
	private CustomListView listView;
	
	@ViewInject(R.id.show_moreUser)
	private LinearLayout show_moreUser;
	//下拉按钮
	@ViewInject(R.id.dropdown_button)
	private ImageView selectUserImgBtn;
	//用户名输入框所在布局
	@ViewInject(R.id.username_layout)
	private LinearLayout relayLayout;
   	//数据库sharedPreferences参数文件名
    private String FILE_NAME = Constant.FILE_NAME;
    //用户信息sharedPreferences
	private SharedPreferences sharedPreferences;
    
	//是否已经输入手势密码
	private String isgesturepd;
	//用户变量
	private User user;
	private ImageView main_logo;
	/**
	 * Server user id from the last serverPass call; skipActivity uses it to set the gesture
	 * password flag in the database.
	 */
	private String u_id;
	/**
	 * Stored accounts shown in the popup. It becomes null after the last one is deleted, and
	 * delUserInfo treats null as the empty case.
	 */
	private List<User> users;
	private LoginUserAdapter userAdapter;
	/**
	 * Created lazily by onclickDropDown. delUserInfo sets it back to null when no accounts remain,
	 * so the next drop-down click builds it again.
	 */
	private PopupWindow popView;
	private Context context;
	
	//新浪微博登录
   	@ViewInject(R.id.login_with_sinaweibo)
   	private LinearLayout login_with_sinaweibo;
   	//QQ登录
   	@ViewInject(R.id.login_with_qq)
   	private LinearLayout login_with_qq;
   	//登录progressDialog
   	private ProgressDialog proDialog;
   	private View popviewbg;
   	/**
   	 * Screen width in pixels, read once in onCreate and used for the popup width.
   	 */
   	private int phonewidth;
   	@ViewInject(R.id.screen)
   	private ViewGroup screen;
	protected static final String TAG = "MainActivity";
	private long mExitTime;
	private static final String loginAuthen = Constant.WEB+Constant.LOGIN_URL;//登陆认证
	private static final String loginFrontia = Constant.WEB+Constant.LOGIN_FRONTIA; // 使用第三方账号登录微否接口
	/**
	 * Display density, set in onCreate and used to turn dp sizes into pixels for the popup. It is
	 * static, so every instance's onCreate overwrites it.
	 */
	public static float scale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature, which has to be called before the content view is set.
		setContentView(R.layout.activity_main);
		ShareSDK.initSDK(this);
		AppManager.getAppManager().addActivity(this);		
		// Injection fills the @ViewInject fields and binds the @OnClick methods, so it has to
		// follow setContentView and come before any use of those views.
		ViewUtils.inject(this);
		context =this;
		userDao = new UserDao(context);
		phonewidth = PhoneUtil.getScreenPixels(this)[0];
		sharedPreferences= getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		scale = this.getResources().getDisplayMetrics().density;
		// Runs last because it reads sharedPreferences and the injected inputs set up just above.
		initInputValue();
	}

	/**
	 * 初始化变量
	 */
	private void initInputValue() {
		//取出用户名
		String usernameContent = sharedPreferences.getString("userName", "");
		//取出密码
		String passwordContent = sharedPreferences.getString("password", "");
		//解密
		String password = "";
		// The stored password is the encrypted form written by serverPass. It is decoded only when
		// present, so an empty preference leaves the field blank.
		if(!TextUtils.isEmpty(passwordContent)){
			password = AESutil.Decode2str(passwordContent,"");
		}
		//写入输入框
		if(!TextUtils.isEmpty(usernameContent)){
			// These setText calls happen before the TextWatcher below is attached, so filling in
			// the saved name here does not wipe the saved password.
			userNameinput.setText(usernameContent);
			userNameinput.setSelection(userNameinput.getText().toString().length()); //光标位于尾部
			/**让密码具有焦点*/
			userNameinput.clearFocus();//清除焦点
			userNameinput.setCursorVisible(false); //将光标隐藏
			// Moves focus to the password field because the name is already filled in.
			passWordinput.requestFocus();//让下个EditText具有焦点
			userNameinput.setCursorVisible(true);//让光标重新显示
		}
		if(!TextUtils.isEmpty(password)){
			passWordinput.setText(password);
			passWordinput.setSelection(passWordinput.getText().toString().length());
		}

		// Touching the name field closes the account popup if it is open. Returning false lets the
		// field still handle the touch normally.
		userNameinput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(MainActivity.this.popView != null && MainActivity.this.popView.isShowing()){
					MainActivity.this.popView.dismiss();
				}
				return false;
			}
		});

		// Any change to the name clears the password, so a password never stays next to a name it
		// was not entered for. Code that fills both fields must therefore set the name first and
		// the password after it.
		userNameinput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 用户重新输入则将密码首先删除
				passWordinput.setText("");
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * 点击常规登陆按钮
	 * 
	 * @param v
	 */
	@OnClick(R.id.loginBtn)
	public void onclickNornamLogin(View v) {
		// Both values are trimmed. An empty name or password stops here with a toast and sends no
		// request.
		String userNameStr = userNameinput.getText().toString().trim();
		String passwordStr = passWordinput.getText().toString().trim();
		//用户名密码做非空验证
		if (TextUtils.isEmpty(userNameStr)) {
			ToastUtil.showToast(context, R.string.no_userName);
			return;
		}
		if (TextUtils.isEmpty(passwordStr)) {
			ToastUtil.showToast(context, R.string.no_login_password);
			return;
		}
		// One dialog is created and reused by both login paths. The callbacks and skipActivity
		// dismiss it.
		if(proDialog ==null){
			proDialog =new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.requestServer));
		proDialog.setCancelable(true);
		proDialog.show();
		//请求参数
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("name", userNameStr);
		// The password is sent encrypted with the same AESutil call that loginCallBack applies
		// again to the field before serverPass stores it.
		params.addQueryStringParameter("password", AESutil.Encode2str(passwordStr, ""));
		HttpRequest.getInstance().sendPostRequest(loginCallBack,loginAuthen,params);
	}
	/**
	 * 点击空白区域隐藏输入面板
	 * @param v
	 */
	@OnClick(R.id.screen)
	public void onclickScreen(View v){
		// Hides the soft keyboard whenever the background container is tapped.
		InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

    /**
     * 点击展示用户列表按钮
     * @param v
     */
    @OnClick(R.id.dropdown_button)
    public void onclickDropDown(View v) {
        if (MainActivity.this.users != null){
        	MainActivity.this.users.clear();
        }
    	// The list is reloaded from the database on every click, so deletions and new logins show
    	// up. If the popup already exists, the else branch hands the new list to the adapter.
    	MainActivity.this.users = userDao.queryAllLoginNameUsers();
		if(users == null || users.size() == 0){
			LogUtil.e(TAG, "showUsersList()-还没有远程登录帐号");
		}
		if(MainActivity.this.popView == null) {
        	MainActivity.this.popviewbg = LayoutInflater.from(MainActivity.this.context).inflate(R.layout.login_popview_list,null);
        	MainActivity.this.listView = (CustomListView) MainActivity.this.popviewbg.findViewById(R.id.rrruserlistView);
            MainActivity.this.listView.setOnItemClickListener(new ChoiceUserListener());
            MainActivity.this.userAdapter = new LoginUserAdapter(MainActivity.this, MainActivity.this.users,new DeleteUserListener());
            MainActivity.this.listView.setAdapter(MainActivity.this.userAdapter);
        	// The popup shows at most three rows. Example at scale 2.0: itemH = (int)(93 + 0.5) =
        	// 93, and with three or more users h = 3 * 93 - (int)(1.0 + 0.5) = 279 - 1 = 278
        	// pixels.
        	int userCount = MainActivity.this.users.size();
        	if(userCount > 3){
        		userCount = 3;
        	}
        	//计算PopupWindow的高度
        	int itemH = (int) ((46.5 * MainActivity.scale) + 0.5);
        	// Width is 540/640 of the screen, computed with integer maths; on a 1080-pixel screen,
        	// 1080*540/640 = 911.
        	int w = (int) ((phonewidth*540/640) + 0.5f);
        	int h = userCount*itemH - ((int) ((0.5 * MainActivity.scale) + 0.5));
        	// With no stored accounts, no popup is made and the method ends before the keyboard is
        	// hidden. popView stays null, so the next click tries again.
        	if(userCount == 0){
        		return;//加入后，不能打开显示，不影响用户名与密码
        	}
        	MainActivity.this.popView = new PopupWindow(MainActivity.this.popviewbg, w , h);
        	if (MainActivity.this.popView != null) {
        		// DismissListener resets the arrow icon whenever the popup closes, whatever closed
        		// it.
        		MainActivity.this.popView.setOnDismissListener(new DismissListener());
        		MainActivity.this.popView.setFocusable(true);
        		MainActivity.this.popView.setOutsideTouchable(false);
        		MainActivity.this.popView.setBackgroundDrawable(MainActivity.this.getResources().getDrawable(R.drawable.login_popview_background));
			}
        } else {
        	MainActivity.this.userAdapter.setData(MainActivity.this.users);
        }
		InputMethodManager imm = (InputMethodManager) this.passWordinput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.passWordinput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软件盘
		// After 200 ms the popup is toggled: dismissed if it is showing, otherwise shown under the
		// name layout with the open-arrow icon. A null popView does nothing.
		loginHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(MainActivity.this.popView != null && MainActivity.this.popView.isShowing()){
					MainActivity.this.popView.dismiss();
				} else if(MainActivity.this.popView != null && !MainActivity.this.popView.isShowing()){
					MainActivity.this.popView.showAsDropDown(relayLayout);
					MainActivity.this.selectUserImgBtn.setImageResource(R.drawable.indicator_arrow_c);
				}
			}
		}, 200);
    }

	/**
	 * 点击QQ登录按钮
	 * @param v
	 */
	@OnClick(R.id.login_with_qq)
	public void onclickQQ(View v){
		// Both third-party buttons go through platAuthorize, and results come back to this
		// activity's PlatformActionListener methods.
		Platform qq = ShareSDK.getPlatform(this, QZone.NAME);
		platAuthorize(qq);
	}

	/**
	 * 点击Facebook登录按钮
	 * @param v
	 */
	@OnClick(R.id.login_with_sinaweibo)
	public void onclickSinaweibo(View v){
		// Signs in with the Facebook platform.
		Platform facebook = ShareSDK.getPlatform(this, Facebook.NAME);
		platAuthorize(facebook);
	}

    /**
     * Fills both inputs from the tapped stored account and closes the popup.
     */
    private class ChoiceUserListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	User choice = (User) parent.getItemAtPosition(position);
        	String[] message = new String[]{choice.getLoginname(), choice.getPassword()};
        	if(message[0] != null && !"".equals(message[0])){
        		String name = message[0];
            	// The name is set before the password because the name field's TextWatcher clears
            	// the password; the reverse order would leave the password empty.
            	MainActivity.this.userNameinput.setText(name);
        	}
        	if(message[1] != null && !"".equals(message[1])){
        		// Stored passwords are kept encrypted, so they are decoded before display.
        		String password = AESutil.Decode2str(message[1],"");
            	MainActivity.this.passWordinput.setText(password);
        	}
        	MainActivity.this.userNameinput.setSelection(MainActivity.this.userNameinput.getText().toString().length()); //将光标移至尾
        	MainActivity.this.passWordinput.setSelection(MainActivity.this.passWordinput.getText().toString().length()); //光标移至尾
        	if(MainActivity.this.popView != null){
        		MainActivity.this.popView.dismiss();
        	}
        }
    }

    /**
     * 监听popupWindow取消
     *
     */
	class DismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			// Restores the closed-arrow icon each time the popup goes away.
			MainActivity.this.selectUserImgBtn.setImageResource(R.drawable.indicator_arrow_b);
		}
	}

	/**
     * 注册
     * @param v
     */
    public void openRegisterActivity(View v){
    	Intent intent =new Intent();
    	intent.setClass(this, RegisterActivity.class);
    	startActivity(intent);
    }
    
    /**
	 * 安全中心
	 * 
	 * @param v
	 */
	public void openSafetyCenterActivity(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SafetyCenterActivity.class);
		startActivity(intent);
	}

	/**
	 * 请求认证授权
	 *
	 * @param plat
	 */
	private void platAuthorize(Platform plat) {
		// This activity receives the platform's completion, error and cancel calls.
		plat.setPlatformActionListener(this);
		// If the platform already holds a valid session with a user id, that account is dropped
		// and cookies are cleared before a fresh authorization starts, so the previous sign-in is
		// not reused.
		if(plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				plat.removeAccount(true);
				ShareSDK.removeCookieOnAuthorize(true);
				plat.authorize();
				return;
			}
		}
		// Otherwise any account is cleared, and showUser(null) asks the platform for the current
		// user's details, which leads to onComplete.
		ShareSDK.removeCookieOnAuthorize(true);
		plat.removeAccount(true);
		plat.showUser(null);
	}

	@Override
	public void onCancel(Platform platform, int action) {

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Errors are only printed. The progress dialog is not shown until handleMessage, so
		// nothing needs dismissing here.
		t.printStackTrace();

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> userInfo) {
		//切换到主线程处理
		Message msg = new Message();
		// Code 7 is the only code handleMessage acts on; the platform travels in msg.obj.
		msg.what = 7;
		msg.obj = platform;
		UIHandler.sendMessage(msg,this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 7:{
			    // The dialog cannot be cancelled here. It stays up until loginFrontiaCallBack
			    // fails or skipActivity dismisses it.
			    if(proDialog ==null){
					proDialog =new ProgressDialog(context);
				}
				proDialog.setMessage(getString(R.string.auth_complete));
				proDialog.setCancelable(false);
				proDialog.show();
				Platform platform = (Platform)msg.obj;
				String platName = platform.getName();
				PlatformDb platformDb = platform.getDb();
				String userId = platformDb.getUserId();//获取用户账号
				String frontiaType = DictionaryUtil.loginFrontia(platName);
				String name = platformDb.getPlatformNname();//平台名称
				String uOtherName = platformDb.getUserName();//用户昵称
				String gender ="";//获取用户性别，m=男，f=女
				// Gender maps m to 0 and f to 1; a missing or different value sends an empty
				// string.
				if(!TextUtils.isEmpty(platformDb.getUserGender())){
					if("m".equals(platformDb.getUserGender())){
						gender ="0";
					}
					if("f".equals(platformDb.getUserGender())){
						gender ="1";
					}
				}
				String userIcon = platformDb.getUserIcon();//用户头像
				//请求参数
				RequestParams params = new RequestParams("UTF-8");
				params.addQueryStringParameter("frontiaUid", userId);
				// A platform named Facebook sends the fixed type 05. Other platforms send the type
				// that DictionaryUtil maps from the platform name.
				if(name.equals("Facebook")){
					params.addQueryStringParameter("frontiaType", "05");
				}else {
					params.addQueryStringParameter("frontiaType", frontiaType);
				}

				params.addQueryStringParameter("uOtherName", uOtherName);
				params.addQueryStringParameter("gender", gender);
				params.addQueryStringParameter("userIcon", userIcon);
				HttpRequest.getInstance().sendPostRequest(loginFrontiaCallBack,loginFrontia,params);
			}
				break;
			default:
				break;
		}
		return false;
	}

    /**
     * Handles the reply to a name-and-password login. The server code picks the outcome: -1 is a
     * service error, 0 is success, 1 or 3 is an authentication failure and 2 is an unknown user.
     * Any other code only closes the dialog.
     */
    BaseRequestCallBack<JSONObject> loginCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class){

		@Override
		public void successCallBack(JSONObject json) {
			proDialog.dismiss();
			int code = json.getIntValue("code");
			switch (code) {
			case -1://异常
				ToastUtil.showToast(context, R.string.service_error);
				break;
			case 0:
				// The values to save are read again from the inputs when the reply arrives, and
				// the password is encrypted again the same way as in the request.
				String usernameContent = userNameinput.getText().toString().trim();
				String passwordContent = AESutil.Encode2str(passWordinput.getText().toString().trim(), "");
				int result = serverPass(json,usernameContent,passwordContent);
				if(result ==0){
					// Message 1 makes loginHander call skipActivity on the main thread.
					loginHander.sendEmptyMessage(1);
				}else{
					ToastUtil.showToast(context, R.string.dataBaseOperateFail);
				}
				break;
			case 1:
				ToastUtil.showToast(context, R.string.login_auth_fail);
				break;
			case 2:
				ToastUtil.showToast(context, R.string.no_username);
				break;
			case 3:
				ToastUtil.showToast(context, R.string.login_auth_fail);
				break;
			}
		}
		@Override
		public void failureCallBack(String result) {
			// A network failure shows a toast and closes the dialog.
			ToastUtil.show(context, R.string.serverConnectException, 1);
			proDialog.dismiss();
		}
	};

	/**
	 * Handles the reply to a third-party login. Unlike the normal login, the dialog stays up on
	 * success because skipActivity closes it. Codes -1 and 3 both show a service error.
	 */
	BaseRequestCallBack<JSONObject> loginFrontiaCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class){

		@Override
		public void successCallBack(JSONObject json) {
			int code = json.getIntValue("code");
			switch (code) {
				case -1://异常
					proDialog.dismiss();
					ToastUtil.showToast(context, R.string.service_error);
					break;
				case 0:
					// A null name and password make serverPass save empty strings for a new user,
					// and an empty password for a known one.
					int result = serverPass(json,null,null);
					if(result ==0){
						loginHander.sendEmptyMessage(1);
					}else{
						proDialog.dismiss();
						ToastUtil.showToast(context, R.string.dataBaseOperateFail);
					}
					break;
				case 3:
					proDialog.dismiss();
					ToastUtil.showToast(context, R.string.service_error);
					break;
			}
		}
		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context, R.string.serverConnectException, 1);
			proDialog.dismiss();
		}
	};
	/**
	 * 保存U_id并将用户信息保存到数据库
	 * @return 0表示登陆成功
	 */
	private int serverPass(JSONObject json,String usernameContent,String passwordContent){
		// Reads u_id, uOtherName and phoneNumber from the reply and looks the user up by u_id. A
		// new user is inserted with the form's name and password. An existing user keeps its login
		// name but gets the fresh nickname, phone and password. result becomes 0 only when the
		// database call does not return -1.
		u_id = json.getString("u_id");
		String uOtherName = json.getString("uOtherName");
		String phoneNumber = json.getString("phoneNumber");
		User user = userDao.selectbyu_id(u_id);
		int result =1;
		if(user ==null){
			user = new User();
			user.setU_id(u_id);
			user.setuOtherName(uOtherName);
			user.setLoginname(usernameContent ==null?"":usernameContent);
			user.setPassword(passwordContent ==null?"":passwordContent);
			user.setSex(0);
			user.setPhonenumber(phoneNumber);
			// This local long hides the u_id field only inside the block; the preferences and the
			// application below receive the String field.
			long u_id = userDao.insert(user);
			if(u_id != -1){
				result=0;
			}
		}else{
			// The gesture flag is read only from an existing row. For a new user isgesturepd keeps
			// its current value, which is null on a first login, so skipActivity then opens the
			// gesture guide.
			isgesturepd =user.getIsgesturespd();
			user.setuOtherName(uOtherName);
			user.setPhonenumber(phoneNumber);
			user.setPassword(passwordContent ==null?"":passwordContent);
			long u_id =userDao.insertOrUpdate(user);
			if(u_id != -1){
				result=0;
			}
		}
		//将用户数据存入本地
		SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		editor.putString("u_id", u_id);
		editor.putString("userName", user.getLoginname() ==null?"":user.getLoginname());
		editor.putString("uOtherName", uOtherName ==null?"":uOtherName);
		editor.putString("password", user.getPassword() ==null?"":user.getPassword());
		editor.putString("isAutoLogin", "true");
		editor.commit();//提交修改
		
		if(result==0){
			// The id is handed to the application and the two services are started only on
			// success.
			MicroSmartApplication.getInstance().setU_id(u_id);
			startService(new Intent(MainActivity.this,MinaService.class));
			startService(new Intent(MainActivity.this,ClockHintService.class));
		}else{
			editor.remove("userName");
			editor.remove("password");
			editor.remove("u_id");
			editor.remove("isAutoLogin");
			editor.remove("uOtherName");
			editor.commit();
		}
		return result;
	}

	/**
	 * Main-thread dispatcher: message 1 leaves the login screen and message 6 refreshes the
	 * account popup. After any message, pending 1 and 6 messages are removed, so repeated posts
	 * queued behind it do not run.
	 */
	Handler loginHander = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(loginHander!=null){
				switch (msg.what) {
				case 1:
					skipActivity();
					break;
				case 6:
					delUserInfo();
					break;
				default:
					break;
				}
				loginHander.removeMessages(1);
				loginHander.removeMessages(6);
			}
		}
	};

	/**
	 * 进入下一个Activity
	 */
	private void skipActivity() {
		sharedPreferences.getBoolean("isHeadPasswordFirst", true);
		// An empty gesture flag means the gesture password was never set up. In that case the
		// database flag becomes false and the guide opens, told that it came from this activity.
		// Otherwise the main fragment activity opens. Either way the dialog closes and this
		// activity finishes.
		if(TextUtils.isEmpty(isgesturepd)){
			proDialog.dismiss();
			userDao.updateisgesturepdByU_id(u_id, "false");
			Intent intent =new Intent(context, GuideGesturePasswordActivity.class);
			intent.putExtra("activity", "MainActivity");
			startActivity(intent);
			finish();
		}else{
			proDialog.dismiss();
			startActivity(new Intent(this, WioiBasedFragmentActivity.class));
			finish();
		}
	}


	/**
	 * Deletes the stored account whose login name is the clicked view's content description.
	 */
	public class DeleteUserListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final String username = (String)v.getContentDescription();
			LogUtil.d(TAG, "onClick()-删除用户["+username+"]");
			// The background step works on a copy; the shown list and user change on the UI thread.
			final List<User> saved = new ArrayList<User>(MainActivity.this.users);
			new AsyncTask<Void, Void, User>(){
				@Override
				protected User doInBackground(Void... params) {
		        	// Only the first matching account is deleted. If it is also the remembered
		        	// login, the saved name, password, id and nickname are blanked, so
		        	// initInputValue finds nothing to restore at the next start.
		        	for (User user : saved) {
		        		if(user.getLoginname().equals(username)){
		        			MainActivity.this.userDao.delUserByU_id(user.getU_id());
		        			String usernameContent = sharedPreferences.getString("userName", "");
		        			if(user.getLoginname().equals(usernameContent)){
		        				SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		        				editor.putString("userName", "");
		        				editor.putString("password", "");
		        				editor.putString("u_id", "");
		        				editor.putString("uOtherName", "");
		        				editor.commit();
		        			}
		        			return user;
		        		}
		        	}
					return null;
				}
				protected void onPostExecute(User result) {
					// Runs on the main thread. The removed user is dropped from the shown list and
					// the first remaining account becomes the current user; an emptied list
					// becomes null. Message 6 then asks delUserInfo to redraw.
					MainActivity.this.users.remove(result);
		        	if(MainActivity.this.users != null && MainActivity.this.users.size() > 0){
		        		MainActivity.this.user = MainActivity.this.users.get(0);
		        	}else{
		        		MainActivity.this.users =null;
		        	}
					MainActivity.this.loginHander.sendEmptyMessage(6);
				};
        	}.execute();
		}
	}

	/**
	 * 刷新用户信息（删除当前用户后）
	 */
	private void delUserInfo() {
		//刷新PopupWindow中的用户列表
		if(MainActivity.this.users == null){
			/** 没有其他用户保留的情况 */
			MainActivity.this.userNameinput.setText("");
			MainActivity.this.passWordinput.setText("");
			MainActivity.this.userNameinput.requestFocus(); // 获得焦点
			// With no accounts left, the popup is passed to PopupWindowUtil.disPopup and then
			// forgotten, so the next drop-down click rebuilds it.
			PopupWindowUtil.disPopup(popView);
			popView = null;
		}else{
			/** 有其他用户保留的情况 */
			MainActivity.this.userAdapter.setData(MainActivity.this.users);
			//刷新输入框
			MainActivity.this.userNameinput.setText(user.getLoginname());
			// Fields are filled from the first remaining account. The name is set first, so the
			// watcher clears the password and this line then refills it.
			MainActivity.this.passWordinput.setText(AESutil.Decode2str(user.getPassword(), ""));
			MainActivity.this.userNameinput.setSelection(userNameinput.getText().toString().length()); //将光标移至尾
			MainActivity.this.passWordinput.setSelection(passWordinput.getText().toString().length());
			//更新PopupWindow的高度
        	int userCount = MainActivity.this.users.size();
        	if(userCount > 3){
        		userCount = 3;
        	}
        	//计算PopupWindow的尺寸
        	int itemH = (int) ((46.5 * MainActivity.scale) + 0.5);
        	// Here the width is a fixed 250 dp, for example 500 pixels at scale 2.0, and the
        	// height uses the same three-row cap as onclickDropDown.
        	int w = (int) ((250 * MainActivity.scale) + 0.5f);
        	int h = userCount*itemH - ((int) ((0.5 * MainActivity.scale) + 0.5));
        	MainActivity.this.popView.setWidth(w);
        	MainActivity.this.popView.setHeight(h);
        	//显示PopupWindow
        	MainActivity.this.popView.dismiss();
        	MainActivity.this.popView.showAsDropDown(relayLayout);
        	MainActivity.this.selectUserImgBtn.setImageResource(R.drawable.indicator_arrow_c);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
 	protected void onDestroy(){
		super.onDestroy();
		// Hands this activity to AppManager, which it was registered with in onCreate.
		AppManager.getAppManager().finishActivity(this);

	 }
}
