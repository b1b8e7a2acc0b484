/*
 * Shows a centered popup with a text field and confirm and cancel buttons. Confirm hands the typed
 * text and the stored uid to the abstract confirm method, and cancel calls the abstract cancle
 * method. Each showPopup call first closes any popup still showing, then rebuilds the view and
 * stores the uid in shared state. It also sizes the window from the screen resolution and raises
 * the soft keyboard shortly afterwards. Closing after a click is left to the confirm and cancle
 * implementations, through dismiss.
 */
package cc.miterio.bywioi.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.PopupWindowUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PopupCommon {

	/**
	 * Holds only the most recent popup; each showPopup replaces it, and dismiss closes whichever
	 * is stored here.
	 */
	PopupWindow popup;
	private EditText content_tv_edit;
	private String newpsw;
	private TextView title_tv;
	private String thisuid;
	private Activity context;

	public abstract void confirm(String content,String uid);
	
	public abstract void cancle();
	
	public PopupCommon(Activity context){
		this.context=context;
	}
	/**
	 * Keeps the layout's own title; the two-argument overload also replaces the title text with
	 * its tip.
	 */
	public void showPopup(String uid){
		if (popup != null) {

			if (popup.isShowing())
				popup.dismiss();
		}
		// Kept in a field rather than captured, so the confirm button reports whatever uid the
		// latest showPopup call stored.
		this.thisuid=uid;
		 View view = LayoutInflater.from(context).inflate(
					R.layout.popup, null);
			content_tv_edit = (EditText) view.findViewById(R.id.content_tv_edit);
			view.findViewById(R.id.cancle_tv).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 cancle();
				}
			});
			view.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The edit box is read at click time, so the text passed on is exactly what is
					// typed, possibly an empty string.
					newpsw=content_tv_edit.getText().toString();
					confirm(newpsw,thisuid);
				}
			});
			int[] xy = PhoneTool.obtainResolution(context);
			// Both sizes scale the resolution by fixed ratios with integer division: on a 1080 by
			// 1920 screen, 1080*599/640 gives 1010 and 1920*383/1136 gives 647.
			int width = xy[0]*599/640;
			int height = xy[1]*383/1136;
			popup = new PopupWindow(view, width, height);
			PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.tra_bg),
					1);
			popup.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			content_tv_edit.setFocusable(true);
			content_tv_edit.setFocusableInTouchMode(true);
			content_tv_edit.requestFocus();
			// The keyboard is requested 100 ms later on the Timer's own thread, after the popup
			// was asked to show and the field took focus. The task cancels its Timer so that
			// thread ends after this one run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) content_tv_edit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(content_tv_edit, 0);
					timer.cancel();
				}
			}, 100);
	}
	public void showPopup(String uid,String tip){
		if (popup != null) {

			if (popup.isShowing())
				popup.dismiss();
		}
		this.thisuid=uid;
		 View view = LayoutInflater.from(context).inflate(
					R.layout.popup, null);
			content_tv_edit = (EditText) view.findViewById(R.id.content_tv_edit);
			title_tv=(TextView) view.findViewById(R.id.title_tv);
			title_tv.setText(tip);
			view.findViewById(R.id.cancle_tv).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 cancle();
				}
			});
			view.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					newpsw=content_tv_edit.getText().toString();
					confirm(newpsw,thisuid);
				}
			});
			int[] xy = PhoneTool.obtainResolution(context);
			int width = xy[0]*599/640;
			int height = xy[1]*383/1136;
			popup = new PopupWindow(view, width, height);
			PopupWindowUtil.initPopup(popup, context.getResources().getDrawable(R.drawable.tra_bg),
					1);
			popup.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			content_tv_edit.setFocusable(true);
			content_tv_edit.setFocusableInTouchMode(true);
			content_tv_edit.requestFocus();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) content_tv_edit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(content_tv_edit, 0);
					timer.cancel();
				}
			}, 100);
	}
	 /**
	  * Delegates to PopupWindowUtil with the latest popup; the button listeners never close it
	  * themselves.
	  */
	 public void dismiss(){
		 PopupWindowUtil.disPopup(popup) ;
	 }
}
