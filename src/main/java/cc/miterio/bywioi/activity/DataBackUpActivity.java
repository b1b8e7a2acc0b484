/*
 * Shows the data-sync menu: the saved account name, a button that opens DataBeginBackupActivity to
 * upload data and one that opens DataReductionActivity to restore it. Views and click handlers are
 * bound through xUtils annotations, so ViewUtils.inject must run before any injected field is
 * used. A rightward fling on the main layout closes the screen.
 */
package cc.miterio.bywioi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.constants.Constant;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 数据同步
 * */
@SuppressWarnings("deprecation")
public class DataBackUpActivity extends BaseFragmentActivity {

	@ViewInject(R.id.title_back)
	private ImageView titleBack;// 标题栏的控件
	@ViewInject(R.id.title_more)
	private ImageView titleMore;
	@ViewInject(R.id.userLoginName)
	private TextView userLoginName;
	@ViewInject(R.id.title_content)
	private TextView titleContent;
	
	@ViewInject(R.id.dataSyncToService_button)
	private Button dataSyncToService_button;
	@ViewInject(R.id.dataSyncToClient_button)
	private Button dataSyncToClient_button;
	
	@ViewInject(R.id.data_back_up_ll)
	private LinearLayout data_back_up_ll;
	
	private String FILE_NAME =Constant.FILE_NAME;
	private Context context;
	private SharedPreferences sharedPreferences ;
	private GestureDetector gesture;
	private final int minSpeed =  0;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		 // Fills every @ViewInject field and wires the @OnClick methods; data_back_up_ll and
		 // userLoginName are null before this call.
		 ViewUtils.inject(this);			//注解
		AppManager.getAppManager().addActivity(this);
		
		// gestureListener is a field initializer, so it already exists when initView runs.
		gesture = new GestureDetector( gestureListener);
		data_back_up_ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the layout goes to the detector, whose result decides whether the
				// event is consumed.
				return gesture.onTouchEvent(event);
			}
		});
		
		
		context = this;
		sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		// A missing key gives an empty string, so only the prefix text is shown.
		String uOtherName = sharedPreferences.getString("uOtherName", "");
		
		userLoginName.setText(getString(R.string.yourloginAccount)+(uOtherName));
		
		initTitle();	//标题栏
	}
	
	GestureDetector.OnGestureListener gestureListener  = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Closes the screen when the finger ends more than 200 px to the right of where it
				// started, for example from x=100 to x=350; because minSpeed is 0, any nonzero
				// horizontal velocity passes.
				if (e2.getX() - e1.getX() > 200
						&& Math.abs(velocityX) > minSpeed) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown keeps the detector receiving the rest of the gesture;
			// without it, flings would not be reported.
			return true;
		}
	};
	
	private void initTitle() {
		titleContent.setText(R.string.dataSync_string);
		titleMore = (ImageView) findViewById(R.id.title_more);
		// INVISIBLE hides the icon but keeps its space, so the title layout does not shift.
		titleMore.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 返回导航
	 * @param v
	 */
	@OnClick(R.id.title_back)
	public void back_button(View v) {
		finish();
	}
	/**
	 * 上传数据到服务器
	 * @param v
	 */
	@OnClick(R.id.dataSyncToService_button)
	public void dataSyncToService_button(View v){
		Intent intent = new Intent(context, DataBeginBackupActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 从服务器中恢复
	 * @param v
	 */
	@OnClick(R.id.dataSyncToClient_button)
	public void dataSyncToClient_button(View v){
		Intent intent = new Intent(context,DataReductionActivity.class);
		startActivity(intent);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.datasync;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from AppManager's tracking after the framework teardown.
		AppManager.getAppManager().finishActivity(this);
	}
}
