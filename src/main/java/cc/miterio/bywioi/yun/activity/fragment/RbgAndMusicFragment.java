/*
 * Player screen that hosts the same music and RGB child pages as RbgAndMusicActivity, switched
 * from its own title radio group. onCreateView copies playback details from the arguments and
 * looks up the device by uid and the application's user id. It then builds the title and restores
 * or creates the children inside R.id.fragment_content, forwarding the arguments to MusicFragment.
 * The children are held by the activity's fragment manager, not a child manager. While this
 * fragment is shown, the activity's bamsourceButton is hidden; onDestroyView makes it visible
 * again and broadcasts flag 0. A static OnClearReceiver is called with 0 after either title button
 * is pressed.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BadgeView;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RbgAndMusicFragment extends Fragment implements View.OnClickListener{
	private Context context;
	private View view;
	private RgbFragment rgbFragment;
	private MusicFragment musicFragment;
	public static final int MESSAGE_FRAGMENT_TYPE = 1;
	public static final int CALL_FRAGMENT_TYPE = 2;
	public int currentFragmentType = -1;
	public FragmentManager fragmentManager;
	public FragmentTransaction transaction;
	private RadioGroup main_title;
	private int phoneheigt;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private ImageButton ivTitleBtnRight;
	private WifiDevices wifiDevice;
	private MicroSmartApplication application;
	private BadgeView badge;
	private String path;
	private String name;
	private String url;
	private int model;
	private int TYPE;
	private String FLAG;
	private int Album;
	private int arg2;
	private int playIndex;
	private String album_id;
	private String musicType;
	private int duration;
	private String radioName;
	private String radioUrl;
	private String AlbumTrackId;
	private TextView textView;
	private TextView right;
	private String uid;
	private FrameLayout bamsourceButton;
	private LinearLayout musictop;
	/**
	 * Starts as an empty list but is replaced by the albumList argument whenever arguments are
	 * present, which gives null if that key is absent.
	 */
	private List<Track> trackList = new ArrayList<Track>();
	private MicroSmartApplication smartApplication;
	private WifiDevicesDao wifiDevicesDao;
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The hosting activity serves as the context for resources, the DAO and broadcasts.
	        context = getActivity();
			smartApplication = MicroSmartApplication.getInstance();

	    }
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.musicandrgb, null);
		Bundle bundle = getArguments();
		// With no arguments every playback field keeps its default and uid stays null.
		if (bundle != null) {
			uid = bundle.getString("uid");
			path = bundle.getString("path");
			name = bundle.getString("name");
	        url = bundle.getString("url");
	        musicType = bundle.getString("musicType");
	        AlbumTrackId = bundle.getString("AlbumTrackId");
	        arg2 = bundle.getInt("arg2");
	        Album = bundle.getInt("Album");
	        duration = bundle.getInt("duration");
	        radioName = bundle.getString("radioName");
	        radioUrl = bundle.getString("radioUrl");
	        model = bundle.getInt("model");
		    TYPE = bundle.getInt("TYPE");
		    FLAG = bundle.getString("FLAG");
		    // The list is stored as a Serializable and cast back without checking its element
		    // type.
		    trackList = (List<Track>)bundle.getSerializable("albumList");
		    playIndex = bundle.getInt("playIndex");
		    album_id = bundle.getString("album_id");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		// The device row is found by uid together with the current user id. Its uid feeds the RGB
		// page and the settings page.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, smartApplication.getU_id());
		application = MicroSmartApplication.getInstance();
		phoneheigt = PhoneTool.getViewWandH(getActivity())[1];
		init();
			// The activity's manager is used, so the children outlive this fragment unless
			// onDestroy removes them.
			fragmentManager = getActivity().getSupportFragmentManager();
			if(savedInstanceState != null)
	        {
	            // Key written by onSaveInstanceState; only a positive type reloads a page.
	            int type = savedInstanceState.getInt("currentFragmentType");

	            // These tags match the ones loadFragment adds under, so restored children are
	            // shown again rather than duplicated.
	            rgbFragment = (RgbFragment)fragmentManager.findFragmentByTag("playrgb");
	            musicFragment = (MusicFragment)fragmentManager.findFragmentByTag("playmusic");

	            if(type > 0)
	            {
	                loadFragment(type);
	            }
	        }
	        else
	        {
	        	// Music is the default page here, matching the light_title background set in
	        	// init. A new child is built from these arguments.
	        	loadFragment(MESSAGE_FRAGMENT_TYPE);
	        }
		 // Looked up in the activity's view tree, not this fragment's; it is hidden while the
		 // player is open.
		 bamsourceButton = (FrameLayout) getActivity().findViewById(R.id.bamsourceButton);
		 bamsourceButton.setVisibility(View.GONE);
		 musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
		return view;
	}
	/**
	 * Same show/hide scheme as the activity: each page is added once, then only shown or hidden.
	 * The music page receives every playback value read from this fragment's arguments. The RGB
	 * page takes its uid from the looked-up device.
	 */
	private void loadFragment(int type) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (type == MESSAGE_FRAGMENT_TYPE) {
            if (musicFragment == null) {
                musicFragment = new MusicFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("model", model);
                bundle.putInt("TYPE", TYPE);
                bundle.putString("uid",uid);
                bundle.putString("path", path);
        		bundle.putString("name", name);
        		bundle.putString("musicType", musicType);
        		bundle.putString("url", url);
        		bundle.putInt("arg2", arg2);
        		bundle.putInt("Album", Album);
        		bundle.putInt("duration", duration);
        		bundle.putString("radioName", radioName);
        		bundle.putString("radioUrl", radioUrl);
        		bundle.putString("AlbumTrackId", AlbumTrackId);
        		bundle.putString("FLAG", FLAG);
        		// The List field is cast to Serializable so it can be put in the Bundle.
        		bundle.putSerializable("albumList", (Serializable) trackList);
        		bundle.putInt("playIndex", playIndex);
        		bundle.putString("album_id", album_id);
                musicFragment.setArguments(bundle);
                transaction.add(R.id.fragment_content, musicFragment, "playmusic");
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
                transaction.add(R.id.fragment_content, rgbFragment, "playrgb");
            } else {
                transaction.show(rgbFragment);
            }

            if (musicFragment != null) {
                transaction.hide(musicFragment);
            }
            currentFragmentType = CALL_FRAGMENT_TYPE;
        }
        // Allows the commit after state has been saved, accepting that the change may be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }
	private void init() {

			 main_title = (RadioGroup)view.findViewById(R.id.main_title);
			 main_title.setVisibility(View.VISIBLE);
			// Scales from a 1136-pixel reference height; a 720 screen gets 720*250/1136 = 158 by
			// 720*65/1136 = 41 after integer division.
			int hi = phoneheigt * 65 / 1136;
			int wi = phoneheigt * 250 / 1136;
			LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(wi,hi);
			testtvlp.gravity = Gravity.CENTER;
			 main_title.setLayoutParams(testtvlp);
			 main_title.setBackgroundResource(R.drawable.light_title);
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

			ivTitleBtnLeft = (ImageButton)view.findViewById(R.id.ivTitleBtnLeft);
			ivTitleBtnLeft.setImageResource(R.drawable.down);
			ivTitleBtnLeft.setOnClickListener(this);
			
			ivTitleBtnRight = (ImageButton)view.findViewById(R.id.ivTitleBtnRight);
			ivTitleBtnRight.setVisibility(View.GONE);
			
			right = (TextView) view.findViewById(R.id.right);
			right.setVisibility(View.VISIBLE);
		    right.setText(R.string.setting);
			right.setOnClickListener(this);
			badge = new BadgeView(getActivity(), right);
			// Comparing with Integer.valueOf(1) copes with a missing entry, since null simply
			// fails the test. The badge appears only when RbgAndMusicActivity's handler stored 1
			// for this uid.
			if (Integer.valueOf(1).equals(application.yunUpdate.get(uid))) {
				badge.setText("1");
				badge.show();
			}
			
			ivTitleName = (TextView)view.findViewById(R.id.ivTitleName);
			ivTitleName.setVisibility(View.GONE);
				   
	}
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
		switch (v.getId()) {
		case R.id.right:
			// With FLAG "home" a new settings page is added on top. Otherwise the stack is popped
			// back to the existing YunSetFragment entry.
			if (FLAG.equals("home")) {
				YunSetFragment first = new YunSetFragment();
          	    Bundle bundle = new Bundle();
          	    bundle.putString("uid", wifiDevice.getUid());
          	    bundle.putString("FLAG", "music");
          	    first.setArguments(bundle);
          	    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
          	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
          	    fragmentTransaction.add(R.id.fl_content, first);
          	    fragmentTransaction.addToBackStack("YunSetFragment");
          	    fragmentTransaction.commit();
			}else {
				// Flag 0 pops the entries above the one named YunSetFragment but keeps that entry,
				// leaving the settings page visible.
				getFragmentManager().popBackStack("YunSetFragment", 0);
			}
			// The static listener may never have been set, so it is checked before being called.
			if(clear!=null){
				clear.clearReceiver(0);
	            }
			break;
		case R.id.ivTitleBtnLeft:
			// Pops the newest back-stack entry. The source button is shown again straight away,
			// before onDestroyView runs.
			getFragmentManager().popBackStack();
			bamsourceButton.setVisibility(View.VISIBLE);
			
			if(clear!=null){
				clear.clearReceiver(0);
	            }
	        break;
		default:
			break;
		}
	 }
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreateView reopen the page that was visible when the state was saved.
		outState.putInt("currentFragmentType", currentFragmentType);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Makes the root view focusable in touch mode and gives it focus each time the fragment
		// resumes.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes what this fragment hides, shows the source button, hides the top bar, and tells
		// listeners of BambooSourceActivity with flag 0.
		bamsourceButton.setVisibility(View.VISIBLE);
		musictop.setVisibility(View.GONE);
		Intent intent = new Intent("BambooSourceActivity");
		intent.putExtra("flag", 0);
		BroadcastUtil.sendBroadcast(context, intent);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The children live in the activity's fragment manager: they leave with this player,
		// but stay for a rotation, which restores them by tag.
		if(isRemoving()){
			FragmentTransaction remove = getActivity().getSupportFragmentManager().beginTransaction();
			if(musicFragment!=null){
				remove.remove(musicFragment);
			}
			if(rgbFragment!=null){
				remove.remove(rgbFragment);
			}
			remove.commitAllowingStateLoss();
		}
		System.gc();
	}
	
	/**
	 * The listener is static, so one value is shared by every instance and remains set after the
	 * fragment that used it is gone.
	 */
	public static void setOnLikeChange(OnClearReceiver clear) {
        RbgAndMusicFragment.clear=clear;
    }
	
	 //回调接口
    public interface OnClearReceiver {
        /**
         * Called with 0 from both title-button branches of onClick.
         */
        void clearReceiver(int like);
    }
    private static OnClearReceiver clear;


}
