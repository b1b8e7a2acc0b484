/*
 * Shows and toggles whether the current user's gesture lock is enabled, storing the choice as the
 * string "true" or "false" through UserDao. onResume reloads the user each time the screen returns
 * and sets the switch icon, the gestures_lock flag and the visibility of the change-password
 * button. onClick flips that state, or sends a user with no saved gesture password to
 * GuideGesturePasswordActivity. It also opens CreateGesturePasswordActivity to change the
 * password. A rightward fling on the main layout closes the screen.
 */
package cc.miterio.bywioi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.wifioutlet.bo.User;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

public class GesturesLockActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView titleContent;
	private ImageView titleBack, titleMore;
	private Button revise_gestures_pwd;
	private ImageButton gestures_lock_btn;
	/**
	 * Null until onResume finds a user; onClick ignores the toggle while it is null.
	 */
	private Boolean gestures_lock;
	private Context context;
	private UserDao userDao;
	private User user;
	private String isGesturePassword;
	private LinearLayout gestures_view;
	private GestureDetector gesture;

	
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		initTitle();
		gesture = new GestureDetector(context, gestureListener);
		gestures_view = (LinearLayout) getView(R.id.gestures_view);
		gestures_view.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
		userDao = new UserDao(context);
		gestures_lock_btn = (ImageButton) getView(R.id.gestures_lock_btn);
		revise_gestures_pwd = (Button) getView(R.id.revise_gestures_pwd);
		revise_gestures_pwd.setOnClickListener(this);
		gestures_lock_btn.setOnClickListener(this);
	}

	private void initTitle() {
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.gestures_password);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);

	}

	
	/**
	 * Runs on every return to this screen, so state saved by the password screens is picked up
	 * here. An empty or missing flag is written back as "false". Only the exact value "true"
	 * counts as enabled; any other value shows the lock as off.
	 */
	public void onResume() {
		super.onResume();
		user = userDao.selectbyu_id(MicroSmartApplication.getInstance().getU_id());
		if (user != null) {
			isGesturePassword = user.getIsgesturespd();
			if (isGesturePassword == null || "".equals(isGesturePassword)) {
				userDao.updateisgesturepdByU_id(MicroSmartApplication.getInstance().getU_id(), "false");
				gestures_lock_btn.setImageResource(R.drawable.unselect);
				gestures_lock = false;
				revise_gestures_pwd.setVisibility(View.GONE);
			} else {
				if (isGesturePassword.equals("true")) {
					gestures_lock = true;
					gestures_lock_btn.setImageResource(R.drawable.selected);
					revise_gestures_pwd.setVisibility(View.VISIBLE);
					revise_gestures_pwd.setOnClickListener(this);
				} else {
					gestures_lock_btn.setImageResource(R.drawable.unselect);
					gestures_lock = false;
					revise_gestures_pwd.setVisibility(View.GONE);
				}
			}
		}
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.gestures_lock_btn:
			// Needs onResume to have loaded a user and set the flag. Without them, the tap does
			// nothing.
			if (user == null || gestures_lock == null) {
				break;
			}
			if (gestures_lock) {
				gestures_lock_btn.setImageResource(R.drawable.unselect);
				userDao.updateisgesturepdByU_id(MicroSmartApplication.getInstance().getU_id(), "false");
				gestures_lock = false;
				revise_gestures_pwd.setVisibility(View.GONE);
			} else {
				gestures_lock_btn.setImageResource(R.drawable.selected);
				// Turning the lock on is stored only when a gesture password already exists.
				// Otherwise the icon shows selected but gestures_lock and the stored flag stay
				// off, and the guide screen opens. When the user comes back, onResume resets the
				// icon from the stored flag.
				if (user.getGesturepassword() != null && !"".equals(user.getGesturepassword())) {
					userDao.updateisgesturepdByU_id(MicroSmartApplication.getInstance().getU_id(), "true");
					revise_gestures_pwd.setVisibility(View.VISIBLE);
					gestures_lock = true;
				} else {
					Intent intent = new Intent();
					intent.setClass(context, GuideGesturePasswordActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.revise_gestures_pwd:
			// Opens the create screen without an "activity" extra.
			Intent intent = new Intent();
			intent.setClass(context, CreateGesturePasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	
	protected int getContentViewID() {
		return R.layout.gestures_lock;
	}

	
	/**
	 * Removes this activity from AppManager, pairing with addActivity in initView.
	 */
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/* implements OnGestureListener */
	GestureListener gestureListener = new GestureListener();

	private final int minSpeed = 0;

	/* 手指向右滑动时关闭页面 */
	 class GestureListener implements GestureDetector.OnGestureListener {

		
		/**
		 * Returning true makes the touch listener consume ACTION_DOWN. The layout then keeps
		 * receiving the move and up events the detector needs to report a fling.
		 */
		public boolean onDown(MotionEvent e) {
			return true;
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
			// Closes the screen when the finger ends more than 200 px right of its start. For
			// example, x going from 50 to 300 gives 250; with minSpeed 0, any non-zero horizontal
			// speed passes.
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

	};
}
