/*
 * Collects the user's feedback text, a contact phone number or email and one of three problem
 * categories, then posts them to the web server and reports the outcome as a toast. initView wires
 * the category rows, the submit button and the title back icon to onClick. feedBack validates the
 * input, shows a full-screen progress popup and starts a worker thread. The thread posts a result
 * code to the handler, which dismisses the popup, shows a toast and clears pending messages. A
 * delayed timeout message takes the same handler path, and a rightward fling on the scroll view
 * closes the screen.
 */
package cc.miterio.bywioi.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.util.HttpUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.WifiUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewGroup feedback_title;
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private Context context;
	private LinearLayout softwarepro_ll;
	private LinearLayout goodspro_ll;
	private LinearLayout otherpro_ll;
	private ImageView softwarepro_rb;
	private ImageView goodspro_rb;
	private ImageView otherpro_rb;
	private EditText your_feedback;
	private EditText your_contact;
	private Button confirm_feedback;
	/**
	 * Tag of the currently selected category icon. selectProblem sets it, and the worker thread
	 * sends it as the problem field.
	 */
	private String problem;
	private ViewGroup feedbackcontent_ll;
	private View progress_view;
	private PopupWindow progress_popup;
	private SharedPreferences sharedPreferences; // 获取SharedPreferences对象
	private String FILE_NAME = Constant.FILE_NAME;
	/**
	 * User name read from SharedPreferences in initView, empty if none is stored. It is sent with
	 * each submission.
	 */
	private String uName;
	private ScrollView feedback_view;

	
	/**
	 * Binds the views and listeners, preselects the first category and loads the stored user name.
	 * onClick, feedBack and the worker thread all read the fields filled here.
	 */
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		initTitle();
		feedback_view=(ScrollView) getView(R.id.feedback_view);
		 /* 创建GestureDetector对象 */
		gesture = new GestureDetector(gestureListener);
		/* 将触摸事件交给GestureDetector处理 */
		feedback_view.setOnTouchListener(new View.OnTouchListener() {
			// Each GestureListener callback returns false, so the detector reports the event as
			// unhandled. The ScrollView then still scrolls normally, while onFling still sees the
			// swipe.
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
				// 设置屏幕高宽
		feedbackcontent_ll = (ViewGroup) getView(R.id.feedbackcontent_ll);
		PhoneUtil.setLinearLayoutTitleHeight(this, feedbackcontent_ll, 1040, -1);
		softwarepro_ll = (LinearLayout) getView(R.id.softwarepro_ll);
		goodspro_ll = (LinearLayout) getView(R.id.goodspro_ll);
		otherpro_ll = (LinearLayout) getView(R.id.otherpro_ll);
		softwarepro_ll.setOnClickListener(this);
		goodspro_ll.setOnClickListener(this);
		otherpro_ll.setOnClickListener(this);
		softwarepro_rb = (ImageView) getView(R.id.softwarepro_rb);
		goodspro_rb = (ImageView) getView(R.id.goodspro_rb);
		otherpro_rb = (ImageView) getView(R.id.otherpro_rb);
		// The first category starts selected, and its tag is the problem sent unless another row is tapped.
		selectProblem(softwarepro_rb);
		your_feedback = (EditText) getView(R.id.your_feedback);
		your_contact = (EditText) getView(R.id.your_contact);
		confirm_feedback = (Button) getView(R.id.confirm_feedback);
		confirm_feedback.setOnClickListener(this);
		sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE); // 获取SharedPreferences对象
		uName = sharedPreferences.getString("userName", "");

	}

	/**
	 * Sizes the title bar, hooks its back icon to onClick and sets the feedback title text.
	 */
	private void initTitle() {
		feedback_title = (ViewGroup) getView(R.id.feedback_title);
		PhoneUtil.setLinearLayoutTitleHeight(this, feedback_title, 96, -1);
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.feedback);
		titleMore = (ImageView) getView(R.id.title_more);
		// INVISIBLE rather than GONE, so the hidden icon still keeps its space in the title bar.
		titleMore.setVisibility(View.INVISIBLE);
	}

	/** 点击事件处理 */

	
	public void onClick(View v) {
		// Category rows move the selection, the submit button starts validation and sending, and
		// the title back icon closes the screen. Any other id is ignored.
		int viewId = v.getId();
		switch (viewId) {
		case R.id.softwarepro_ll:
			selectProblem(softwarepro_rb);
			break;
		case R.id.goodspro_ll:
			selectProblem(goodspro_rb);
			break;
		case R.id.otherpro_ll:
			selectProblem(otherpro_rb);
			break;
		case R.id.confirm_feedback:
			feedBack();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择问题类型
	 * 
	 * @param v
	 */
	private void selectProblem(View v) {
		// Clears all three icons first so that exactly one is selected after the call. The passed
		// icon must carry a tag, because its string form becomes problem.
		softwarepro_rb.setSelected(false);
		goodspro_rb.setSelected(false);
		otherpro_rb.setSelected(false);
		v.setSelected(true);
		problem = v.getTag().toString();
	}

	/**
	 * 用户意见反馈
	 */
	private void feedBack() {
		// A result of -1 means there is no connection. The user gets a toast and nothing is sent.
		int netFlag = WifiUtil.checkNet(context);
		if (netFlag == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			return;
		}
		String your_feedback_str = your_feedback.getText().toString().trim();
		// Checks run in order: network, non-blank feedback, non-blank contact, then contact
		// format. The first failure shows its toast and returns before the popup or the thread is
		// created.
		if (your_feedback_str == null || "".equalsIgnoreCase(your_feedback_str)) {
			ToastUtil.showToast(context, R.string.feedback_null);
			return;
		}
		String contact = your_contact.getText().toString().trim();
		if (contact == null || "".equalsIgnoreCase(contact)) {
			ToastUtil.show(context, R.string.inputYourContactWay, 0);

			return;
		}
		// Either check passing is enough; only a contact that fails both the phone and the email
		// format is rejected.
		Boolean phone = StringUtil.checkPhoneOK(contact); // 验证手机号

		Boolean email = StringUtil.checkEmailOK(contact); // 邮箱格式

		if (!(phone == true || email == true)) {
			ToastUtil.showToast(context, R.string.error_input);
			return;
		}
		// Queues message 3 to arrive after 15000 ms. If the server has not answered by then, the
		// handler dismisses the popup and shows the delay toast.
		hander.sendEmptyMessageDelayed(3, 15000);
		progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
		progress_popup = new PopupWindow(progress_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(progress_popup, context);
		// The full-screen popup covers the form, so it cannot be resubmitted while the request is
		// running.
		progress_popup.showAtLocation(progress_view, Gravity.CENTER, -1, -1);
		new opinionFeedback().start();
	}

	/**
	 * Runs the network post off the UI thread and reports back only through hander. It reads the
	 * form text again at send time, untrimmed, and adds the version, the fixed platform and model
	 * codes, the selected problem and uName.
	 */
	private class opinionFeedback extends Thread {
		public void run() {
			String opinion = your_feedback.getText().toString();
			String contact = your_contact.getText().toString();
			String softwareVersion = "";
			String platform = "01";
			try {
				// The version name comes from the package info. If the lookup fails, it stays
				// empty and the post still goes out.
				if (context != null)
					softwareVersion = context.getPackageManager().getPackageInfo("cc.miterio.bywioi", 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			String softwareModel = "01";
			Map<String, String> map = new HashMap<String, String>();
			map.put("contact", contact);
			map.put("opinion", opinion);
			map.put("softwareVersion", softwareVersion);
			map.put("platform", platform);
			map.put("softwareModel", softwareModel);
			map.put("problem", problem);
			map.put("uName", uName);
			String url = Constant.WEB + Constant.SUBMITOPINION;
			int flag = HttpUtil.HttpClientDoPost(map, url); // 网络连接（WEB服务器）
			// Maps HttpUtil codes onto handler messages: -1, -2 and -3 become -1 (service error),
			// -4 becomes -2 (client network error), 0 becomes 2 (failure) and 1 becomes 1
			// (success). Any other code sends nothing, which leaves the timeout message to close
			// the popup.
			if (flag == -1 || flag == -2 || flag == -3)
				hander.sendEmptyMessage(-1);// 系统异常
			if (flag == -4)
				hander.sendEmptyMessage(-2);// 网络异常
			if (flag == 0)
				hander.sendEmptyMessage(2);// 反馈失败
			else if (flag == 1)
				hander.sendEmptyMessage(1);// 成功
		}
	}

	Handler hander = new Handler() {
		// Whichever message arrives first dismisses the popup, shows the toast for its code and
		// then removes all pending codes. A reply within 15 s therefore also cancels the queued
		// timeout message.
		public void handleMessage(Message msg) {
			if (hander != null) {
				int what = msg.what;
				PopupWindowUtil.disPopup(progress_popup);
				if (what == -1 && context != null) {
					ToastUtil.showToast(context, R.string.service_error);
				}
				if (what == -2 && context != null) {
					ToastUtil.showToast(context, R.string.client_net_error);
				}
				if (what == 2 && context != null) {
					ToastUtil.showToast(context, R.string.feedback_fail);

				}
				if (what == 1 && context != null) {
					ToastUtil.showToast(context, R.string.feedback_success);
				}
				if (what == 3 && context != null) {
					ToastUtil.showToast(context, R.string.feedback_delay);
				}
				removeAllMsg();
			}
		}

	};

	/**
	 * Removes every what value the handler reacts to, including the delayed 3.
	 */
	private void removeAllMsg() {

		hander.removeMessages(-1);
		hander.removeMessages(-2);
		hander.removeMessages(1);
		hander.removeMessages(2);
		hander.removeMessages(3);
	}

	
	protected int getContentViewID() {
		return R.layout.activity_feedback;
	}

	
	/**
	 * Removes this activity from AppManager's list, pairing with addActivity in initView.
	 */
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	private GestureDetector gesture;
	/**
	 * With a minimum of 0, any non-zero horizontal velocity passes the speed test in onFling.
	 */
	private final int minSpeed = 0;

	/* implements OnGestureListener */
	GestureListener gestureListener = new GestureListener();

	/* 手指向右滑动时关闭页面 */
	class GestureListener implements GestureDetector.OnGestureListener {

		
		public boolean onDown(MotionEvent e) {
			return false;
		}

		/**
		 * Notified when a scroll occurs with the initial on down MotionEvent and
		 * the current move MotionEvent. The distance in x and y is also
		 * supplied for convenience.
		 */
		
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return false;
		}

		/**
		 * The user has performed a down MotionEvent and not performed a move or
		 * up yet. This event is commonly used to provide visual feedback to the
		 * user to let them know that their action has been recognized i.e.
		 * highlight an element.
		 */
		
		public void onShowPress(MotionEvent e) {

		}

		/**
		 * A fling event occurs when a user performs a down MotionEvent quickly
		 * followed by an up MotionEvent.
		 */
		
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A swipe counts when the finger ends more than 200 px right of where it went down.
			// For example, down at x=100 and up at x=350 gives 250 and closes the screen; leftward
			// or shorter moves do nothing.
			try {
				// 向右滑动
				if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > minSpeed) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		
		public void onLongPress(MotionEvent arg0) {

		}

	}
}
