/*
 * Hosts a device screen with two switchable child pages, a music page and an RGB page, chosen by a
 * radio group in the title bar. initView reads the WifiDevices extra and builds the title views.
 * It then either restores the child pages by tag or creates the RGB page, registers MyReceiver,
 * and asks ReadTablesAction for a table of the device. When the receiver gets flag 13 with event
 * 255, an UpdateHardwareThread runs a version check off the main thread and reports through
 * updateDeviceHandler. The handler shows a badge on the settings text and records the result per
 * uid in the application's yunUpdate map.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BadgeView;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.core.YunDuoVersionCheck;

public class RbgAndMusicActivity extends BaseFragmentActivity implements View.OnClickListener{
	private Context context;
	private RgbFragment rgbFragment;
	private MusicFragment musicFragment;
	/**
	 * Page selectors passed to loadFragment: MESSAGE_FRAGMENT_TYPE shows the music page,
	 * CALL_FRAGMENT_TYPE the RGB page.
	 */
	public static final int MESSAGE_FRAGMENT_TYPE = 1;
	public static final int CALL_FRAGMENT_TYPE = 2;
	/**
	 * Stays -1 until the first loadFragment call; it is saved with the instance state, and only a
	 * positive value is reloaded on restore.
	 */
	public int currentFragmentType = -1;
	public FragmentManager fragmentManager;
	public FragmentTransaction transaction;
	private RadioGroup main_title;
	private int phoneheigt;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private ImageButton ivTitleBtnRight;
	private TextView right;
	private ReadTablesAction readTablesAction;
	private WifiDevices wifiDevice;
	private MicroSmartApplication application;
	private BadgeView badge;
	private MyReceiver receiver;
	private boolean isFirst = true;
	private YunDuoVersionCheck yunDuoVersionCheck;
	/**
	 * what codes for updateDeviceHandler, chosen by the result of the version check.
	 */
	private final int needUpdatemsg = 1;
	private final int notNeedUpdatemsg = 2;
	@Override
	protected int getContentViewID() {
		return R.layout.rgbandmusic;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = RbgAndMusicActivity.this;
		// Element 1 of the returned pair is used as the screen height that scales the title group
		// in init.
		phoneheigt = PhoneTool.getViewWandH(this)[1];
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		application = MicroSmartApplication.getInstance();
		// Seeds 2 only when this uid has no entry yet, so a value already stored for the device is
		// kept.
		if (application.yunMap.get(wifiDevice.getUid())== null) {
			application.yunMap.put(wifiDevice.getUid(), 2);
		}
		init();
			fragmentManager = getSupportFragmentManager();
			if(savedInstanceState != null)
	        {
	            // Key written by onSaveInstanceState; it holds currentFragmentType at the time of
	            // saving.
	            int type = savedInstanceState.getInt("lastFragmentTag");

	            // These tags are the ones loadFragment adds under, so instances the system
	            // recreated are reused and shown instead of added a second time.
	            rgbFragment = (RgbFragment)fragmentManager.findFragmentByTag("wenda");
	            musicFragment = (MusicFragment)fragmentManager.findFragmentByTag("zhishi");

	            if(type > 0)
	            {
	                loadFragment(type);
	            }
	        }
	        else
	        {
	        	transaction = fragmentManager.beginTransaction();
	            Fragment fragment = fragmentManager.findFragmentByTag("rgb");
	            if(fragment != null)
	            {	
	                transaction.replace(R.id.fl_content, fragment);
	                transaction.commit();
	            }
	            else
	            {
	                // With nothing to restore, the RGB page is the first one shown.
	                loadFragment(CALL_FRAGMENT_TYPE);
	            }
	        }
		 // Dropping any earlier receiver first means a repeated call never leaves two receivers
		 // registered.
		 if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, this, "RbgAndMusicActivity");
		readTablesAction = new ReadTablesAction(context);
		// Requests table 0x04 for this device, passing the same name the receiver was registered
		// under.
		int[] tableNos = new int[] { 0x04 };
		readTablesAction.read(tableNos, wifiDevice.getUid(), "RbgAndMusicActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	  @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        // Saving currentFragmentType lets initView reopen the page that was visible before the
	        // activity was recreated.
	        super.onSaveInstanceState(outState);
	        // 保存当前显示的Fragment
	        outState.putInt("lastFragmentTag", currentFragmentType);
	    }
	
	/**
	 * Each page is created once and afterwards only shown or hidden, so its state survives
	 * switching. For example, music, then RGB, then music again adds MusicFragment, then adds
	 * RgbFragment and hides MusicFragment, then shows MusicFragment and hides RgbFragment. Any
	 * type other than MESSAGE_FRAGMENT_TYPE takes the RGB branch.
	 */
	private void loadFragment(int type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (type == MESSAGE_FRAGMENT_TYPE) {
            if (musicFragment == null) {
                musicFragment = new MusicFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("model", 1);
                bundle.putInt("TYPE", 1);
                bundle.putString("FLAG", "home");
                bundle.putBoolean("isFirst", isFirst);
                bundle.putString("uid",wifiDevice.getUid());
                musicFragment.setArguments(bundle);
                transaction.add(R.id.fl_content, musicFragment, "zhishi");
            } else {
                transaction.show(musicFragment);
            }

            if (rgbFragment != null) {
                transaction.hide(rgbFragment);
            }
            currentFragmentType = MESSAGE_FRAGMENT_TYPE;
        } else {
            if (rgbFragment == null) {
                rgbFragment = new RgbFragment();
                Bundle bundle = new Bundle();
    			bundle.putInt("defaultShow", 1);
    			bundle.putString("uid", wifiDevice.getUid());
    			rgbFragment.setArguments(bundle);
                transaction.add(R.id.fl_content, rgbFragment, "wenda");
            } else {
                transaction.show(rgbFragment);
            }

            if (musicFragment != null) {
                transaction.hide(musicFragment);
            }
            currentFragmentType = CALL_FRAGMENT_TYPE;
        }
        // Allows the commit even after the state has been saved, at the cost that such a change
        // may be lost on restore.
        transaction.commitAllowingStateLoss();
    }


	private void init() {

			 main_title = (RadioGroup)findViewById(R.id.main_title);
			 main_title.setVisibility(View.VISIBLE);
			// Sizes scale from a 1136-pixel reference height. A 1136 screen gets 250 by 65; a 1920
			// screen gets 1920*250/1136 = 422 by 1920*65/1136 = 109, with integer division
			// truncating.
			int hi = phoneheigt * 65 / 1136;
			int wi = phoneheigt * 250 / 1136;
			LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(wi,hi);
			testtvlp.gravity = Gravity.CENTER;
			 main_title.setLayoutParams(testtvlp);
			 main_title.setBackgroundResource(R.drawable.play_title);
			 
			 // Swaps the group background to match the chosen tab and switches the page; other
			 // checked ids do nothing.
			 main_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@SuppressLint("NewApi")
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						 if (checkedId == R.id.yun_message) {
							 main_title.setBackground(context.getResources().getDrawable(R.drawable.light_title));
							 switchFragment(MESSAGE_FRAGMENT_TYPE);
						} else if (checkedId == R.id.yun_device) {
							 main_title.setBackground(context.getResources().getDrawable(R.drawable.play_title));
							 switchFragment(CALL_FRAGMENT_TYPE);
						}
					}
				});

		    ivTitleBtnLeft = (ImageButton)findViewById(R.id.ivTitleBtnLeft);
			ivTitleBtnLeft.setImageResource(R.drawable.back_head);
			ivTitleBtnLeft.setOnClickListener(this);
			
			ivTitleName = (TextView)findViewById(R.id.ivTitleName);
			ivTitleName.setVisibility(View.GONE);

			ivTitleBtnRight = (ImageButton)findViewById(R.id.ivTitleBtnRight);
			ivTitleBtnRight.setVisibility(View.GONE);

		    right = (TextView) findViewById(R.id.right);
		    right.setText(R.string.setting);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(this);
			// The badge hangs on the settings text; it stays hidden until updateDeviceHandler
			// receives needUpdatemsg.
			badge = new BadgeView(this, right);
				   
	}
	
	
	/**
	 * Forwards only the two known page types; any other value is ignored.
	 */
	private void switchFragment(int fragmentType) {
        switch (fragmentType) {
            case MESSAGE_FRAGMENT_TYPE:
                loadFragment(MESSAGE_FRAGMENT_TYPE);
                break;

            case CALL_FRAGMENT_TYPE:
                loadFragment(CALL_FRAGMENT_TYPE);
                break;
            default:
            	break;
        }
    }




	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.right:
			// The settings page is added over the current content and recorded under the
			// back-stack name YunSetFragment. RbgAndMusicFragment pops back to that same name, and
			// the back key removes it.
			YunSetFragment first = new YunSetFragment();
      	    Bundle bundle = new Bundle();
      	    bundle.putString("uid", wifiDevice.getUid());
      	    bundle.putString("FLAG", "homepage");
      	    first.setArguments(bundle);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	        fragmentTransaction.add(R.id.fl_content, first);
	        fragmentTransaction.addToBackStack("YunSetFragment");
	        fragmentTransaction.commit();
	        break;
		default:
			break;
		}
	 }
	


	/**
	 * Only a value of 0 starts a version check; any other value does nothing beyond creating an
	 * empty WifiDevices when none is set.
	 */
	private void initModifyDeviceView(int value) {
		if (wifiDevice == null) {
			wifiDevice = new WifiDevices();
		}
		if (value == 0) {
			String softwareVersion = wifiDevice.getFirmwareVersion();
			String hardwareVersion = wifiDevice.getHardwVersion();
			 // Without a model there is nothing to compare, so no check thread is started.
			 if (wifiDevice.getModel() == null || "".equals(wifiDevice.getModel())) {
					return;
				}
			 // The model is normalised before the check; for example, " AbC " becomes "abc".
			 String deviceModel = wifiDevice.getModel().trim().toLowerCase();
				yunDuoVersionCheck = new YunDuoVersionCheck(softwareVersion, hardwareVersion, deviceModel);
				// The check runs on a new thread so the main thread is not blocked while
				// checkVersion works.
				new UpdateHardwareThread().start();
		}
	}	
	private final class UpdateHardwareThread extends Thread {

		public UpdateHardwareThread() {

		}

		@Override
		public void run() {
			super.run();

			try {
				Log.d("DEBUG", "检查更新的线程");
				if (yunDuoVersionCheck != null) {
					// The result is handed to the handler instead of touching views here, because
					// the badge must be changed on the thread that owns it.
					if (yunDuoVersionCheck.checkVersion()) {
						// Clearing a pending message of the same kind first keeps at most one of
						// each queued when checks finish close together.
						updateDeviceHandler.removeMessages(needUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(needUpdatemsg);
					} else {
						updateDeviceHandler.removeMessages(notNeedUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(notNeedUpdatemsg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	  /**
	   * Built with the no-argument constructor on the thread creating the activity, so
	   * handleMessage runs on that thread's looper. yunUpdate gets 1 when an update is needed and
	   * 2 when it is not.
	   */
	  private Handler updateDeviceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int msgWhat = msg.what;
				if (updateDeviceHandler != null) {
					
						if (msgWhat == needUpdatemsg) {
							updateDeviceHandler.removeMessages(needUpdatemsg);
							badge.setText("1");
							badge.show();
							// A stored 1 is what RbgAndMusicFragment reads to show its own badge
							// for this uid.
							application.yunUpdate.put(wifiDevice.getUid(), 1);
						} else if (msgWhat == notNeedUpdatemsg) {
							updateDeviceHandler.removeMessages(notNeedUpdatemsg);
							application.yunUpdate.put(wifiDevice.getUid(), 2);
						}	
				}
			}

		};
	


	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// The receiver registered in initView is released here and the field cleared, so it is not
		// unregistered twice.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		System.gc();
	}

	private class MyReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			// Intents without a flag read as -1 and are ignored, like every flag other than 13.
			if (flag != 13) {
				return;
			}
			switch (event) {
			// Only event 255 leads to a version check; every other event calls
			// initModifyDeviceView with a non-zero value, which starts no check.
			case 255:
				initModifyDeviceView(0);
				break;
			case 11:
				initModifyDeviceView(1);
				break;
			case 259:
				initModifyDeviceView(1);
				break;
			case 260:
				initModifyDeviceView(2);
				break;
			default:
				initModifyDeviceView(1);
			}

		}

	}

}
