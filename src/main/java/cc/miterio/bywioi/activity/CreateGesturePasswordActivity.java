/*
 * Records a new gesture unlock pattern in two passes and stores it for the current user. The first
 * drawing must cover at least four cells. It is copied into mChosenPattern and marked on the 3x3
 * preview grid, and isFirst turns false. A later drawing that equals it is encoded with AESutil
 * and written with an enabled flag through UserDao. Wrong drawings stay on screen in the wrong
 * style for two seconds before being cleared. When the 'activity' extra is 'MainActivity', the
 * back arrow, the back key and a successful save all go on to WioiBasedFragmentActivity.
 */
package cc.miterio.bywioi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.LockPatternUtils;
import cc.miterio.bywioi.util.LockPatternView;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码界面
 */
public class CreateGesturePasswordActivity extends BaseFragmentActivity {

    private static final int ID_EMPTY_MESSAGE = -1;
    private static final String KEY_UI_STAGE = "uiStage";
    private static final String KEY_PATTERN_CHOICE = "chosenPattern";

    protected TextView mHeaderText;
    private LockPatternView mLockPatternView;

    protected List<LockPatternView.Cell> mChosenPattern = null;
    /**
     * Preview cells indexed [row][column] to match LockPatternView.Cell; filled by
     * initPreviewViews.
     */
    private View[][] mPreviewViews = new View[3][3];

    private TextView titleContent;
    private ImageView titleBack;
    private ImageView titleMore;
    /**
     * True until a first pattern of four or more cells is accepted; after that every drawing is
     * checked against mChosenPattern.
     */
    private boolean isFirst = true;
    private String activityName;
    private Intent intent;
    private Bundle bundle;
    private SharedPreferences sharedPreferences;

    private final List<LockPatternView.Cell> mAnimatePattern = new ArrayList<LockPatternView.Cell>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // May be null; every check calls equals on the 'MainActivity' literal, so a missing extra
        // just counts as no match.
        activityName = getIntent().getStringExtra("activity");
        sharedPreferences = getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE);
        initTitle();
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
        initPreviewViews();
    }

    private void initTitle() {
        titleBack = (ImageView) getView(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("MainActivity".equals(activityName)) {
                    startActivity(new Intent(CreateGesturePasswordActivity.this, WioiBasedFragmentActivity.class));
                }
                finish();
            }
        });
        titleContent = (TextView) getView(R.id.title_content);
        titleContent.setText(R.string.gesture_password_guide_creat_btn);
        titleMore = (ImageView) getView(R.id.title_more);
        titleMore.setVisibility(View.INVISIBLE);
    }

    private void initPreviewViews() {
        // Ids run row by row, so preview_n sits at [n / 3][n % 3]; for example preview_5 is row 1,
        // column 2.
        mPreviewViews = new View[3][3];
        mPreviewViews[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
        mPreviewViews[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
        mPreviewViews[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
        mPreviewViews[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
        mPreviewViews[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
        mPreviewViews[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
        mPreviewViews[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
        mPreviewViews[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
        mPreviewViews[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);

    }

    private void updatePreviewViews() {
        // Only marks cells as selected; it runs once, when the first pattern is accepted, so
        // nothing needs resetting.
        if (mChosenPattern != null) {
            for (LockPatternView.Cell cell : mChosenPattern) {
                mPreviewViews[cell.getRow()][cell.getColumn()]
                        .setBackgroundResource(R.drawable.gesture_create_grid_selected);

            }
        }
    }

    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            // Cancels a pending clear so the timer of a rejected drawing can't wipe the new one
            // being drawn.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // Turns the back arrow on again after patternInProgress disabled it for the drawing.
            titleBack.setEnabled(true);
            if (pattern != null) {
                if (isFirst) {
                    // For example, a three-cell drawing is rejected and cleared after the delay,
                    // while a four-cell one is accepted.
                    if (pattern.size() < 4) {
                        mHeaderText.setText(R.string.lockpattern_recording_incorrect_too_short);
                        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        postClearPatternRunnable();
                    } else {
                        mHeaderText.setText(R.string.lockpattern_need_to_confirm);
                        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        // A separate copy, so later changes to the list passed in by the view
                        // don't alter the saved choice.
                        mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                        // Clears the drawing at once so the confirmation starts from an empty
                        // grid.
                        mLockPatternView.clearPattern();
                        updatePreviewViews();
                        isFirst = false;
                    }
                } else {
                    // List.equals compares element by element in order, so the same cells drawn in
                    // another order do not match.
                    if (mChosenPattern.equals(pattern)) {
                        saveChosenPatternAndFinish();
                    } else {
                        // On a mismatch isFirst stays false, so the user retries the confirmation
                        // against the same first pattern.
                        mHeaderText.setText(R.string.lockpattern_need_to_unlock_wrong);
                        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        postClearPatternRunnable();
                    }
                }
            }
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {}

        private void patternInProgress() {
            mHeaderText.setText(R.string.lockpattern_recording_inprogress);
            titleBack.setEnabled(false);
        }
    };

    private void postClearPatternRunnable() {
        mLockPatternView.removeCallbacks(mClearPatternRunnable);
        // A rejected pattern stays visible in the wrong style for 2000 ms; removing the callback
        // first keeps only one clear pending.
        mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
    }

    private void saveChosenPatternAndFinish() {
        // Turns the chosen cells into a string with LockPatternUtils and encodes it with AESutil
        // before storing it.
        String gedturepwjiami = AESutil.Encode2str(LockPatternUtils.patternString(mChosenPattern), "");
        UserDao userDao = new UserDao(getBaseContext());
        // Marks the gesture password as enabled and then stores the encoded pattern, both under
        // the current user's U_id.
        userDao.updateisgesturepdByU_id(MicroSmartApplication.getInstance().getU_id(), "true");
        userDao.updategesturepdpwByU_id(MicroSmartApplication.getInstance().getU_id(), gedturepwjiami);// 加密
        if ("MainActivity".equals(activityName)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isSetHeadPasswordFirst", true);
            // commit writes synchronously, so the flag is saved before the next activity starts.
            editor.commit();
            startActivity(new Intent(CreateGesturePasswordActivity.this, WioiBasedFragmentActivity.class));
            finish();
        } else {
            finish();
        }

    }
    
    @Override
    protected int getContentViewID() {
        return R.layout.gesturepassword_create;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only for the 'MainActivity' flow; otherwise the default back handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && "MainActivity".equals(activityName)) {
            startActivity(new Intent(CreateGesturePasswordActivity.this, WioiBasedFragmentActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands this activity to AppManager.finishActivity, pairing the addActivity call in
        // initView.
        AppManager.getAppManager().finishActivity(this);
    }
}
