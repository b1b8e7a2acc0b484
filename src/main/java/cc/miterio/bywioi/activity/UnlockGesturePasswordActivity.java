/*
 * Keeps the user on a gesture-lock screen until the drawn pattern matches the one stored for the
 * current user. Each finished pattern is turned into a string by LockPatternUtils and compared
 * with the stored value after AESutil decodes it, and a match finishes the activity. Wrong
 * patterns of at least four cells are counted, and the fifth triggers attemptLockout, which
 * disables the view for about 30 seconds and then resets the count. The forget link clears the
 * saved login and gesture data in SharedPreferences and UserDao and moves to MainActivity. The
 * Back key is swallowed.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.LockPatternUtils;
import cc.miterio.bywioi.util.LockPatternView;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

import java.util.List;

/**
 * 解锁手势密码
 * 解锁后结束当前界面
 *
 */
public class UnlockGesturePasswordActivity extends Activity {
	private LockPatternView mLockPatternView;
	private Toast mToast;
	private TextView mHeadTextView;
	private Animation mShakeAnim;
	private Context context;
	private UserDao userDao;
	private MicroSmartApplication application;
    private SharedPreferences sharedPreferences;
    private TextView forget;
	/**
	 * One Toast is reused, so quick successive messages replace the text instead of queueing.
	 */
	private void showToast(CharSequence message) {
        if (null == mToast) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
			mToast.setText(message);
        }
		mToast.show();
	}

    /**
     * 记录失败的次数
     */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;

    /**
     * 超时
     */
	private CountDownTimer mCountdownTimer = null;

    /**
     * 异步延迟线程
     */
	private Handler mHandler = new Handler();
    private String FILE_NAME=Constant.FILE_NAME;
	/**
	 * 清除手势轨迹线程
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			// 清除手势轨迹
			mLockPatternView.clearPattern();
		}
	};

    /**
     * 手势监听，通过线程让手势轨迹滞留2秒后再清除，否则人眼分辨不了轨迹
     */
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// 移除清除手势轨迹线程
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		@Override
		public void onPatternCleared() {
			// 移除清除手势轨迹线程
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (null == pattern)
                return;
			String gesturepassword=LockPatternUtils.patternString(pattern);//得到手势设置的字符串
            // When no stored value exists for this user, nothing below runs: there is no check and
            // no count, and the pattern stays on screen.
            String gesturePwd=userDao.selectgreatepwbyU_id(MicroSmartApplication.getInstance().getU_id());//得到数据库加密的设置的密码
            if (!TextUtils.isEmpty(gesturePwd)) {
                String aesPwd=AESutil.Decode2str(gesturePwd, "");
                if (aesPwd.equals(gesturepassword)) {//通过验证，界面跳转
                    finish();
                }else{
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // 判断手势轨迹的起碼值
                    if (pattern.size() >= 4) {
                        mFailedPatternAttemptsSinceLastTimeout++; // 错误次数递增
                        // After the first counted failure the head text offers 4 more tries; at
                        // the fifth it shows 0 and also shows the wait toast.
                        int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                        if (retry >= 0) {
                            if (retry == 0){
                                showToast(getString(R.string.fiveInputErrorRetry));//对于第5次的输错，提示稍后再试
                            }
                            mHeadTextView.setText(getString(R.string.pwdErrorAgain) + retry +getString(R.string.times));
                            mHeadTextView.setTextColor(Color.RED);
                            mHeadTextView.startAnimation(mShakeAnim);//左右震动的动画特效
                        }

                    } else
                        showToast(getString(R.string.inputLengthNotenoughRetry));//至少4个轨迹点才能实现轨迹
                }

                // After the fifth counted failure the pattern stays visible for two seconds until
                // attemptLockout clears it; otherwise only the trace is cleared after the same
                // delay.
                if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
                    mHandler.postDelayed(attemptLockout, 2000);//5次错误的输错
                } else {
                    // 清除手势轨迹
                    mLockPatternView.postDelayed(mClearPatternRunnable,
                            2000);
                }
            }
        }

		private void patternInProgress() {
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除顶部的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_unlock);
		this.context=this;
		AppManager.getAppManager().addActivity(this);
		application=MicroSmartApplication.getInstance();
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);//设置是否触摸有反馈，设为ture有震动
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		// The same preferences file that the forget handler rewrites.
		sharedPreferences = this.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        userDao=new UserDao(this);
        forget= (TextView) findViewById(R.id.gesturepwd_unlock_forget);
        forget.setOnClickListener(new View.OnClickListener() {//忘记密码的点击
            @Override
            public void onClick(View v) {
                // Clears the saved password and account, resets the gesture flag, turns off
                // auto-login and sets isHeadPasswordFirst; commit writes synchronously before the
                // screen changes.
                SharedPreferences.Editor editor = sharedPreferences
                        .edit();// 获取编辑器
                editor.putString("password", "");
                editor.putString("uOtherName","");//账号
                editor.putString("isGesPwd","");
                editor.putString("isAutoLogin", "false");//是否自动登录
                editor.putBoolean("isHeadPasswordFirst", true);
                editor.commit();// 提交修改
                // Empties the stored gesture and sets its flag to false, so onPatternDetected
                // later finds an empty value for this user and checks nothing.
                userDao.updategesturepdpwByU_id(application.getU_id(),"");
                userDao.updateisgesturepdByU_id(application.getU_id(),"false");
                Intent intent = new Intent(UnlockGesturePasswordActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                ToastUtil.show(UnlockGesturePasswordActivity.this, R.string.gesture_clearaway, Toast.LENGTH_SHORT);
            }
        });
	}

	// 密码错误 太多时的对策
	Runnable attemptLockout = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			// 30001 ms in 1000 ms ticks with one second subtracted: the first tick shows about 29
			// seconds, and once the value reaches 0 the head text returns to the draw prompt in
			// white before onFinish re-enables the view.
			mCountdownTimer = new CountDownTimer(30001, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining
								+ getString(R.string.sBehindRetry));
					} else {
						mHeadTextView
								.setText(R.string.drawGesturePwd);
						mHeadTextView.setTextColor(Color.WHITE);
					}

				}

				@Override
				public void onFinish() {
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		// Removing the pending lockout and cancelling the timer keep their callbacks from touching
		// views after destroy.
		mHandler.removeCallbacks(attemptLockout);
		if (mCountdownTimer != null)
			mCountdownTimer.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back means this screen can only be left by unlocking or through the forget
		// link.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
