/*
 * Replacement for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), written for this
 * project from its callers: a view holding a menu behind the content; showing the menu slides the
 * content aside, a tap on the uncovered content or a swipe back shows the content again, and a
 * swipe from the edge (or anywhere, by touch mode) opens the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindWidth;
	private int behindOffset;
	private float behindScrollScale = 0.33f;
	private float fadeDegree;
	private boolean fadeEnabled;
	private final View shadow;
	private int shadowWidth;
	private boolean menuShowing;
	private float downX;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		shadow = new View(context);
		shadowWidth = (int) (10 * getResources().getDisplayMetrics().density);
		addView(shadow, new LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
		shadow.setVisibility(INVISIBLE);
	}

	/** Moves the activity's content (SLIDING_CONTENT) or whole window view into this view and puts this in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_CONTENT ? (ViewGroup) activity.findViewById(android.R.id.content)
				: (ViewGroup) activity.getWindow().getDecorView();
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			above.addView(child);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setContent(int layoutRes) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutRes, above, false));
	}

	public View getContent() {
		return above.getChildCount() > 0 ? above.getChildAt(0) : null;
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setMenu(int layoutRes) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, behind, false));
	}

	public View getMenu() {
		return behind.getChildCount() > 0 ? behind.getChildAt(0) : null;
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutBehind();
	}

	public int getMode() {
		return mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/** Width of the menu; 0 means the width of this view less the behind offset. */
	public void setBehindWidth(int behindWidth) {
		this.behindWidth = behindWidth;
		layoutBehind();
	}

	/** How much of the content stays on screen while the menu shows. */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		this.behindWidth = 0;
		layoutBehind();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
		place();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
		place();
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
		place();
	}

	/** The drawable drawn along the content's edge that faces the menu. */
	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/** The background behind the menu and content (a drawable or colour resource). */
	public void setBackgroundImage(int resId) {
		setBackgroundResource(resId);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		menuShowing = true;
		place();
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		menuShowing = false;
		place();
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (menuShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	private int menuWidth() {
		int w = behindWidth > 0 ? behindWidth : getWidth() - behindOffset;
		return Math.max(0, w);
	}

	private void layoutBehind() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.width = behindWidth > 0 ? behindWidth : LayoutParams.MATCH_PARENT;
		lp.gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		if (behindWidth <= 0) {
			lp.leftMargin = mode == LEFT ? 0 : behindOffset;
			lp.rightMargin = mode == LEFT ? behindOffset : 0;
		}
		behind.setLayoutParams(lp);
		place();
	}

	/** Puts the content and the menu where the current state wants them. */
	private void place() {
		int sign = mode == LEFT ? 1 : -1;
		int w = menuWidth();
		above.setTranslationX(menuShowing ? sign * w : 0);
		behind.setTranslationX(menuShowing ? 0 : -sign * w * behindScrollScale);
		behind.setAlpha(fadeEnabled && !menuShowing ? 1 - fadeDegree : 1);
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		shadow.setTranslationX(mode == LEFT ? w - shadowWidth : getWidth() - w);
		shadow.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	/** True when the touch at x falls on the content that the open menu leaves uncovered. */
	private boolean onContent(float x) {
		float left = above.getTranslationX();
		return x >= left && x < left + getWidth();
	}

	private boolean startsDrag(float x) {
		if (menuShowing) {
			return onContent(x);
		}
		if (touchModeAbove == TOUCHMODE_NONE) {
			return false;
		}
		float margin = 48 * getResources().getDisplayMetrics().density;
		return touchModeAbove == TOUCHMODE_FULLSCREEN || (mode == LEFT ? x < margin : x > getWidth() - margin);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			dragging = startsDrag(downX);
			return dragging && menuShowing;
		}
		return dragging && Math.abs(ev.getX() - downX) > 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = (ev.getX() - downX) * (mode == LEFT ? 1 : -1);
			float slop = 8 * getResources().getDisplayMetrics().density;
			if (menuShowing && dx < slop) {
				showContent();
			} else if (!menuShowing && dx > slop) {
				showMenu();
			}
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return true;
	}
}
