/*
 * Builds and shows full-screen PopupWindow dialogs, prompts, a search list, a device menu, a guide
 * overlay and a dot-loading overlay from inflated layouts, through one shared instance. Each show
 * method inflates a layout, fills its texts, attaches click listeners and shows the window
 * centered; the device menu instead drops down under an anchor view. Every builder overwrites the
 * shared popupWindow and view fields, so dismissPop and isShowing act only on the most recently
 * built popup. pointAnimPop starts a Handler chain that pulses five dots one after another, and
 * dismissPop cancels any steps still pending.
 */
package cc.miterio.bywioi.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.CameraAddActivity;
import cc.miterio.bywioi.activity.SelectIrDeviceActivity;
import cc.miterio.bywioi.activity.SmartConfigActivity;
import cc.miterio.bywioi.adapter.HomePageAddPopAdapter;
import cc.miterio.bywioi.yun.activity.YunduoConfigActivity;

public class PromptPopUtil {

	/**
	 * Created on the first getInstance call; every caller then shares the popupWindow, view and
	 * widget fields below.
	 */
	private static PromptPopUtil popUtil;
	/**
	 * Holds only the latest popup; each show method replaces it, so an earlier popup still on
	 * screen can no longer be closed through dismissPop.
	 */
	private PopupWindow popupWindow;
	private View view;
	private TextView titleView;
	private TextView contentTV;
	private Button confirm, cancel;
	private ListView contentLV;
	/**
	 * Pixel height of one search row, assigned in showSearchPop before setListViewHeight reads it;
	 * it stays 0 until then.
	 */
	private int ITEM_HEIGHT; // 列表项高度
	public static PromptPopUtil getInstance() {
		if (popUtil == null) {
			popUtil = new PromptPopUtil();
		}
		return popUtil;

	}
	/**
	 * Full-screen overlay from load_pop with no buttons; it stays up until dismissPop closes it,
	 * and it passes android.R.style.Animation through the three-argument initPopup.
	 */
	public void LoadPop(Context context){
		
		View progress_view = LayoutInflater.from(context).inflate(R.layout.load_pop, null);
		popupWindow = null;
		popupWindow = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.drawable.black_bg), android.R.style.Animation);
		popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
		
	}
	/**
	 * Label views of the prompt layouts, reassigned by showPromptPop, showPromptYunduoGradePop,
	 * showPromptYunduo and showPromptPopes.
	 */
	private TextView promptConfirm,promptCancel;
	private ImageView slippingtipiv;
	/**
	 * Neither caller listener is wrapped with dismissPop, so the listeners must close the popup
	 * themselves; titleContent is never displayed. Local views are used here, so the shared
	 * contentTV, promptConfirm and promptCancel fields keep whatever an earlier popup left in
	 * them.
	 */
	public void showPromptPopupWindow(Context context, String titleContent, 
			String content,String confirmContent,String cancelContext, android.view.View.OnClickListener confirmListener,android.view.View.OnClickListener cancelListener)
	{
		View mView = LayoutInflater.from(context).inflate(R.layout.prompt_pop, null);
		popupWindow = new PopupWindow(mView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow,context.getResources().getDrawable(R.drawable.black_bg));
		// Outside touches do not close this prompt, so closing depends on the two buttons'
		// listeners or on dismissPop.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(R.style.gender_dialog);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		TextView contentTV = (TextView) mView.findViewById(R.id.prompt_content);
		contentTV.setText(content);
		TextView promptConfirm = (TextView) mView.findViewById(R.id.prompt_confim);
		promptConfirm.setText(confirmContent);
		promptConfirm.setOnClickListener(confirmListener);
		TextView promptCancel = (TextView) mView.findViewById(R.id.prompt_cancel);
		promptCancel.setText(cancelContext);
		promptCancel.setOnClickListener(cancelListener);
		popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
	}
    /**
     * Retry runs the caller's listener and leaves the popup open unless that listener dismisses
     * it; skip closes the popup and finishes the activity passed in.
     */
    public void irStudyPop(final Activity context,android.view.View.OnClickListener confirmListener) {

        view = LayoutInflater.from(context).inflate(R.layout.dialog,
                null);
        popupWindow = null;
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // 初始化popupWindow
        PopupWindowUtil.initPopup(popupWindow, context.getResources()
                .getDrawable(R.drawable.black_bg));
        // Title, content and both button labels are fixed literals here, not string resources.
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText("遇到问题？");

        contentTV = (TextView) view.findViewById(R.id.dialog_content);
        contentTV.setText("将遥控器直接对准云遥控（硬件）！");
        contentTV.setTextSize(15);
        confirm = (Button) view.findViewById(R.id.dialogconfirm_btn);
        confirm.setText("重试");
        confirm.setOnClickListener(confirmListener);

        cancel = (Button) view.findViewById(R.id.dialogcancel_btn);
        cancel.setText("跳过");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skip closes the popup and finishes the hosting activity.
                dismissPop();
                context.finish();
            }
        });

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
	
	/**
	 * Title, content and confirm label come from the caller; cancel only dismisses, so closing
	 * after confirm is up to confirmListener.
	 */
	public void showPop(
			Context context, String title, String content, String confirmContent,
			OnClickListener confirmListener) {

		view = LayoutInflater.from(context).inflate(R.layout.dialog,
				null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.drawable.black_bg));
		titleView = (TextView) view.findViewById(R.id.dialog_title);
		titleView.setText(title);

		contentTV = (TextView) view.findViewById(R.id.dialog_content);
		contentTV.setText(content);
		contentTV.setTextSize(15);
		confirm = (Button) view.findViewById(R.id.dialogconfirm_btn);
		confirm.setText(confirmContent);
		confirm.setOnClickListener(confirmListener);

		cancel = (Button) view.findViewById(R.id.dialogcancel_btn);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
    /**
     * Shown over a transparent background with no listeners attached, so only dismissPop closes
     * it.
     */
    public void showIrSend(Context context) {

        view = LayoutInflater.from(context).inflate(R.layout.irsend_pop,
                null);
        popupWindow = null;
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // 初始化popupWindow
        PopupWindowUtil.initPopup(popupWindow, context.getResources()
                .getDrawable(R.color.transparent));
   
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
    
	/**
	 * Cancel is built in and only dismisses; confirm runs the caller's listener, which must close
	 * the popup itself if it should disappear.
	 */
	public void showPromptPop(Context context, String content,
			String confirmContent,
			OnClickListener confirmListener) {

		view = LayoutInflater.from(context).inflate(R.layout.prompt_pop,
				null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.color.transparent));
		contentTV = (TextView) view.findViewById(R.id.prompt_content);
		contentTV.setText(content);

		promptConfirm = (TextView) view.findViewById(R.id.prompt_confim);
		promptConfirm.setText(confirmContent);
		promptConfirm.setOnClickListener(confirmListener);

		promptCancel = (TextView) view.findViewById(R.id.prompt_cancel);
		promptCancel.setText(R.string.cancel);
		promptCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	
	/**
	 * Single-button notice on prompt_pop3 whose confirm only closes the popup.
	 */
	public void showPromptYunduoGradePop(Context context, String content,
			String confirmContent) {

		view = LayoutInflater.from(context).inflate(R.layout.prompt_pop3,
				null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.color.transparent));
		contentTV = (TextView) view.findViewById(R.id.prompt_content);
		contentTV.setText(content);

		promptConfirm = (TextView) view.findViewById(R.id.prompt_confim);
		promptConfirm.setText(confirmContent);
		promptConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	
	
	/**
	 * Same layout as showPromptYunduoGradePop, but confirm runs confirmListener instead, and no
	 * code here dismisses the popup.
	 */
	public void showPromptYunduo(Context context, String content,
			String confirmContent,
			OnClickListener confirmListener) {

		view = LayoutInflater.from(context).inflate(R.layout.prompt_pop3,
				null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.color.transparent));
		contentTV = (TextView) view.findViewById(R.id.prompt_content);
		contentTV.setText(content);

		promptConfirm = (TextView) view.findViewById(R.id.prompt_confim);
		promptConfirm.setText(confirmContent);
		promptConfirm.setOnClickListener(confirmListener);
		
		
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	

	/**
	 * Both buttons are caller-driven: the parameter named dismissPop is just the cancel listener
	 * and closes nothing unless its own code calls dismissPop().
	 */
	public void showPromptPopes(Context context, String content,
			String confirmContent,
			OnClickListener confirmListener,OnClickListener dismissPop) {

		view = LayoutInflater.from(context).inflate(R.layout.prompt_pop2,
				null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.color.transparent));
		contentTV = (TextView) view.findViewById(R.id.prompt_content);
		contentTV.setText(content);

		promptConfirm = (TextView) view.findViewById(R.id.prompt_confim);
		promptConfirm.setText(confirmContent);
		promptConfirm.setOnClickListener(confirmListener);
		
		promptCancel = (TextView) view.findViewById(R.id.prompt_cancel);
		promptCancel.setText(R.string.cancel);
		promptCancel.setOnClickListener(dismissPop);
	
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Unlike the other builders, the content is filled in before the PopupWindow exists; the
	 * window is created only once the list and buttons are wired.
	 */
	public void showSearchPop(
			Activity context, BaseAdapter listAdapter,
			OnItemClickListener itemClickListener, OnClickListener clickListener) {
		view = LayoutInflater.from(context).inflate(R.layout.ca_seachpopup,
				null);
		titleView = (TextView) view.findViewById(R.id.dialog_title1);
		titleView.setText(R.string.add_search_result);

		contentLV = (ListView) view.findViewById(R.id.ca_listview1);
		contentLV.setAdapter(listAdapter);
		// Three or more results cap the list at exactly three rows' height; fewer rows keep the
		// layout's own height.
		if (contentLV.getCount() >= 3) {
			// Multiplying before dividing keeps integer precision: a 1600 px tall screen gives
			// 1600*62/800 = 124 px per row, so setListViewHeight sets 372 px.
			ITEM_HEIGHT = PhoneUtil.getScreenPixels(context)[1] * 62 / 800;
			setListViewHeight(contentLV);
		}
		contentLV.setOnItemClickListener(itemClickListener);
		

		// These buttons are locals, so the confirm and cancel fields still point at a previous
		// dialog's buttons.
		Button confirm = (Button) view.findViewById(R.id.dialogconfirm_btn1);
		confirm.setText(R.string.refresh);
		confirm.setOnClickListener(clickListener);

		Button cancel = (Button) view.findViewById(R.id.dialogcancel_btn1);
		cancel.setText(R.string.cancle);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});

		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.drawable.black_bg));

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/**
	 * Needs the list to already have layout params and ITEM_HEIGHT to be set first; with
	 * ITEM_HEIGHT still 0 the list height becomes 0.
	 */
	public void setListViewHeight(ListView listView) {
		LayoutParams params = listView.getLayoutParams();
		params.height = ITEM_HEIGHT * 3;
		listView.setLayoutParams(params);
	}

	
	/**
	 * Confirm closes the popup, starts the intent and finishes the activity; cancel only
	 * dismisses.
	 */
	public void show(final Activity context, String title, String content,
			String confirmContent, final Intent intent) {
		view = LayoutInflater.from(context).inflate(R.layout.dialog,
				null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.drawable.black_bg));
		titleView = (TextView) view.findViewById(R.id.dialog_title);
		titleView.setText(title);

		contentTV = (TextView) view.findViewById(R.id.dialog_content);
		contentTV.setText(content);
		contentTV.setTextSize(15);
		confirm = (Button) view.findViewById(R.id.dialogconfirm_btn);
		confirm.setText(confirmContent);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null intent, confirm does nothing and the popup stays open; otherwise
				// dismissing first keeps the popup from staying attached to the finishing
				// activity's window.
				if (intent != null) {
					dismissPop();
					context.startActivity(intent);
					context.finish();
				}
			}
		});

		cancel = (Button) view.findViewById(R.id.dialogcancel_btn);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Confirm runs clickListener; the intent is used by cancel instead, as the comment inside its
	 * listener notes.
	 */
	public void show(final Activity context, String title, String content,
			String confirmContent, OnClickListener clickListener,
			final Intent intent) {
		view = LayoutInflater.from(context).inflate(R.layout.dialog,
				null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.drawable.black_bg));
		titleView = (TextView) view.findViewById(R.id.dialog_title);
		titleView.setText(title);

		contentTV = (TextView) view.findViewById(R.id.dialog_content);
		contentTV.setText(content);
		contentTV.setTextSize(15);
		confirm = (Button) view.findViewById(R.id.dialogconfirm_btn);
		confirm.setText(confirmContent);
		confirm.setOnClickListener(clickListener);

		cancel = (Button) view.findViewById(R.id.dialogcancel_btn);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In this overload cancel, not confirm, starts the intent and finishes the
				// activity. The popup is dismissed first, and a null intent leaves cancel
				// doing nothing.
				if (intent != null) {
					dismissPop();
					context.startActivity(intent);
					context.finish();
				}
			}
		});

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 首页添加设备pop
	 * @param context
	 * @param adapter
	 * @param v
	 */
	private GridView pop_gridview;
	/**
	 * Grid menu anchored below v; the popup instance used when an item is tapped is whatever the
	 * popupWindow field holds at that moment.
	 */
	public void homePageAddDevicePop(final Context context,
			HomePageAddPopAdapter adapter, View v) {
		view = LayoutInflater.from(context).inflate(
				R.layout.home_page_add_pop, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop_gridview = (GridView) view.findViewById(R.id.pop_gridview);
		pop_gridview.setAdapter(adapter);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.drawable.black_bg));
		pop_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Closing comes first, then position picks the target: 0 opens SmartConfigActivity
				// with type 1, 1 CameraAddActivity, 2 SelectIrDeviceActivity, 3
				// YunduoConfigActivity with style 2; any other position only closes. The adapter's
				// item order must match these positions.
				popupWindow.dismiss();
				switch (position) {
				case 0:
					Intent intent = new Intent(context,
							SmartConfigActivity.class);
					intent.putExtra("type", 1);
					context.startActivity(intent);
					break;
				case 1:
					context.startActivity(new Intent(context,
							CameraAddActivity.class));
					break;
				case 2:

					context.startActivity(new Intent(context,
							SelectIrDeviceActivity.class));
					break;
				case 3:

					Intent yunIntent = new Intent(context,
							YunduoConfigActivity.class);
					yunIntent.putExtra("style", 2);
					context.startActivity(yunIntent);
					break;
				}

			}
		});
		// Drops down under the anchor view instead of centering like the other builders.
		popupWindow.showAsDropDown(v);
	}

	/**
	 * 开始使用教程的pop
	 * @param context
	 * @param v
	 * @param phonewidth
	 * @param phoneheight
	 */

	private ImageView guide1,guide2,isee;//指导图片,开始使用说明文字，按钮
	/**
	 * Image sizes scale with phoneheight against 1136 and horizontal offsets with phonewidth
	 * against 640, so every piece keeps its proportions on any screen.
	 */
	public void homePageAddPop(Context context, View v, int phonewidth,int phoneheight) {
		
		view = LayoutInflater.from(context).inflate(R.layout.navigation, null);
		/**
		 * 箭头图片
		 */
		guide1 = (ImageView) view.findViewById(R.id.guide1);
		// Width also comes from phoneheight, keeping the image's aspect ratio fixed: phoneheight
		// 1136 gives 310x100 px, 2272 gives 620x200.
		int guide1lpwidth = phoneheight*310/1136;
		int guide1lpheight = phoneheight*100/1136;
		LinearLayout.LayoutParams guide1lp = new LinearLayout.LayoutParams(guide1lpwidth,guide1lpheight);
		// The left offset mixes both axes: with phonewidth 640 and phoneheight 1136 it is 25+180 =
		// 205 px, and the top is 250 px.
		guide1lp.setMargins(phonewidth*25/640+phoneheight*180/1136, phoneheight*250/1136, 0, 0);
		guide1.setLayoutParams(guide1lp);
		/**
		 * 箭头图片下面的说明文字
		 */
		guide2 = (ImageView) view.findViewById(R.id.guide2);
		int guide2lpwidth = phoneheight*500/1136;
		int guide2lpheight = phoneheight*144/1136;
		LinearLayout.LayoutParams guide2lp = new LinearLayout.LayoutParams(guide2lpwidth,guide2lpheight);
		// The top margin is a difference of the two scales: 640 by 1136 gives 165-50 = 115 px.
		guide2lp.setMargins(phonewidth*25/640, phonewidth*165/640-phoneheight*50/1136, 0, 0);
		guide2.setLayoutParams(guide2lp);
		
		/**
		 * 滑动的图片
		 */
		slippingtipiv = (ImageView) view.findViewById(R.id.slippingtipiv);
		int slippingtipivlpheight = phoneheight*206/1136;
		int slippingtipivlpwidth = phoneheight*408/1136;
		LinearLayout.LayoutParams slippingtipivlp = new LinearLayout.LayoutParams(slippingtipivlpwidth,slippingtipivlpheight);
		slippingtipivlp.gravity=Gravity.CENTER_HORIZONTAL;
		slippingtipiv.setLayoutParams(slippingtipivlp);
		
		
		/**
		 * 我知道了
		 */
		isee = (ImageView) view.findViewById(R.id.isee);
	    int iseelpheight = phoneheight*100/1136;
		int iseelpwidth = phoneheight*299/1136;
		LinearLayout.LayoutParams iseelp = new LinearLayout.LayoutParams(iseelpwidth,iseelpheight);
		iseelp.gravity=Gravity.CENTER_HORIZONTAL;
	    isee.setLayoutParams(iseelp);
	    popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 点击“我知道了”关闭
		isee = (ImageView) view.findViewById(R.id.isee);
		isee.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes through the field, so it closes whichever popup is current when the
				// button is tapped.
				popupWindow.dismiss();
			}
		});
	
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Five dots start pulsing one after another: the first step runs 100 ms after the call and
	 * each later one 200 ms after the previous.
	 */
	public void pointAnimPop(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.point_anim, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化popupWindow
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.drawable.black_bg));

		imageView1 = (ImageView) view.findViewById(R.id.point_1);
		imageView2 = (ImageView) view.findViewById(R.id.point_2);
		imageView3 = (ImageView) view.findViewById(R.id.point_3);
		imageView4 = (ImageView) view.findViewById(R.id.point_4);
		imageView5 = (ImageView) view.findViewById(R.id.point_5);

		TextView loading_tv = (TextView) view.findViewById(R.id.loading_tv);
		loading_tv.setText("");

		// Posted only after the five dot fields are assigned above, so the first handler step
		// finds the new views.
		handler.sendEmptyMessageDelayed(1, 100);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Written by pointAnimPop and read by the handler, so they always refer to the most recently
	 * inflated point_anim layout.
	 */
	private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
	
	/**
	 * Step n animates dot n and schedules step n+1 after 200 ms, so the dots start at about 100,
	 * 300, 500, 700 and 900 ms; step 5 schedules nothing. Only dots 2 to 5 are set VISIBLE here,
	 * while dot 1 keeps its layout visibility.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(2, 200);
				alpha_vtog(imageView1);
				break;
			case 2:
				alpha_vtog(imageView2);
				imageView2.setVisibility(View.VISIBLE);
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(3, 200);
				break;
			case 3:
				alpha_vtog(imageView3);
				imageView3.setVisibility(View.VISIBLE);
				handler.removeMessages(3);
				handler.sendEmptyMessageDelayed(4, 200);
				break;

			case 4:
				alpha_vtog(imageView4);
				imageView4.setVisibility(View.VISIBLE);
				handler.removeMessages(4);
				handler.sendEmptyMessageDelayed(5, 200);
				break;
			case 5:
				handler.removeMessages(5);
				alpha_vtog(imageView5);
				imageView5.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Scales the view from 0 to 1.2 about its center over 800 ms after a 100 ms offset, then
	 * reverses endlessly, so each pulse takes 1600 ms up and down.
	 */
	private void alpha_vtog(View v) {
		ScaleAnimation animaition = new ScaleAnimation(0, 1.2f, 0, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animaition.setDuration(800);
		animaition.setStartOffset(100);
		animaition.setRepeatMode(Animation.REVERSE);
		animaition.setRepeatCount(Animation.INFINITE);
		v.setAnimation(animaition);
		v.startAnimation(animaition);
	}

	/**
	 * Pending dot steps are removed first so no further steps run for a closed overlay; the field
	 * is cleared only when a popup was actually showing.
	 */
	public void dismissPop() {
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
			handler.removeMessages(4);
			handler.removeMessages(5);
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	/**
	 * True only while the most recently built popup is on screen.
	 */
	public boolean isShowing(){
		return popupWindow!=null&&popupWindow.isShowing();
	}

}
