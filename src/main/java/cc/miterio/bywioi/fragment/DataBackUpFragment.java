/*
 * Shows the data-sync page: a title bar, the logged-in account name read from shared preferences,
 * and two buttons that open the backup and restore screens. onCreate keeps the activity as context
 * and builds a GestureDetector around the gestureListener field. findView then sends touches on
 * the page layout into that detector and wires both buttons to onClick. Every gesture callback
 * returns false, so the detector reports touches as unhandled.
 */
package cc.miterio.bywioi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.DataBeginBackupActivity;
import cc.miterio.bywioi.activity.DataReductionActivity;
import cc.miterio.bywioi.constants.Constant;

//数据备份fragment
public class DataBackUpFragment extends Fragment implements View.OnClickListener{
	private Context context;
	private View mView;
	// 手势相关
	private GestureDetector gesture;
	private LinearLayout data_back_up_ll;
	/**
	 * Minimum fling speed checked in onFling; with 0, any nonzero horizontal velocity passes the
	 * test.
	 */
	private final int minSpeed = 0;
	private SharedPreferences sharedPreferences;
	private ImageView titleBack;
	private ImageView titleMore;
	private TextView titleContent;
	private TextView userLoginName;
	private Button dataSyncToService_button;
	private Button dataSyncToClient_button;
	public static DataBackUpFragment newInstance(String fragmentName) {
		DataBackUpFragment newFragment = new DataBackUpFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fragment", fragmentName);
		newFragment.setArguments(bundle);
		return newFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取上下文
		context = getActivity();
		// gestureListener is a field initialized when the object is built, so it is already set
		// when it is passed here.
		gesture = new GestureDetector(gestureListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.datasync, container,
				false);
		findView();
		return mView;
	}

	private void findView() {

		titleContent = (TextView)mView.findViewById(R.id.title_content);
		titleContent.setText(R.string.dataSync_string);
		titleMore = (ImageView)mView.findViewById(R.id.title_more);
		data_back_up_ll=(LinearLayout)mView.findViewById(R.id.data_back_up_ll);
		data_back_up_ll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns the detector's result as whether the touch was consumed; since onDown
				// returns false, the down event is reported unhandled.
				return gesture.onTouchEvent(event);
			}
		});
		//返回
		titleBack = (ImageView)mView.findViewById(R.id.title_back);
		titleMore = (ImageView)mView.findViewById(R.id.title_more);
		// INVISIBLE hides the icon but keeps its space in the title bar, unlike GONE.
		titleMore.setVisibility(View.INVISIBLE);
		//登录账户
		userLoginName = (TextView)mView.findViewById(R.id.userLoginName);
		//云备份
		dataSyncToService_button = (Button)mView.findViewById(R.id.dataSyncToService_button);
		dataSyncToService_button.setOnClickListener(this);
		//还原数据
		dataSyncToClient_button = (Button)mView.findViewById(R.id.dataSyncToClient_button);
		dataSyncToClient_button.setOnClickListener(this);
		//初始化shareprecences
		sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		//获取账户
		String uOtherName = sharedPreferences.getString("uOtherName", "");
		//设置账户
		userLoginName.setText(getString(R.string.yourloginAccount)+uOtherName);
	}

	// 点击某个按钮
	public void back_button(View v) {
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String FILE_NAME = Constant.FILE_NAME;
	@Override
	public void onClick(View v) {
		// Each button starts its screen from the fragment; any other id matches no case and does
		// nothing.
		switch (v.getId()) {
		// 数据备份按钮
		case R.id.dataSyncToService_button:
			Intent intent = new Intent(context,DataBeginBackupActivity.class);
			startActivity(intent);
			break;
		// 数据还原按钮
		case R.id.dataSyncToClient_button:
			Intent intent1 = new Intent(context, DataReductionActivity.class);
			startActivity(intent1);
			break;
		}
	}
	// 手势监听器
	GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	  
		public void onShowPress(MotionEvent e) {
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onScroll(MotionEvent e1,
				MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
			
				// A rightward swipe of more than 200 pixels, for example from x 100 to x 350, a
				// distance of 250, passes this test at any nonzero speed; the method returns false
				// either way.
				if (e2.getX() - e1.getX() > 200
						&& Math.abs(velocityX) > minSpeed) {
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}
	};
}
