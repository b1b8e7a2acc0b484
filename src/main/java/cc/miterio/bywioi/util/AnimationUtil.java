/*
 * Starts visual effects on a view by building an AnimationSet, adding one or two animations and
 * starting it at once. Each method is self-contained: nothing is kept between calls. Every effect
 * except the rotation repeats without end until the view's animation is cleared or replaced.
 */
package cc.miterio.bywioi.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * 动画特效工具类
 * 
 */
public class AnimationUtil {

	/**
	 * 闪烁效果(透明度变化)
	 * @param v
	 */
	public static void alphaAnimation(View v) {
		// Passing true makes the set share its own interpolator with the animations added to it.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		alphaAnimation.setDuration(200L);
		// Infinite repeats in REVERSE mode fade 1→0 over 200 ms, then 0→1, so one full blink takes
		// 400 ms.
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		animationSet.addAnimation(alphaAnimation);
		v.startAnimation(animationSet);
	}
	/**
	 * 呼吸灯效果(透明度变化)
	 * @param v
	 */
	public static void alphaLightAnimation(View v,int Duration) {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		// Duration is milliseconds per half cycle; for example, 1000 gives a 2 s fade-out-and-in
		// breath.
		alphaAnimation.setDuration(Duration);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		animationSet.addAnimation(alphaAnimation);
		v.startAnimation(animationSet);
	}
	/**
	 * 
	 * @param v
	 * @param fAngle 开始角度
	 * @param toAngle 结束角度
	 */
	public static void rotateAnimation(View v, Float fAngle, Float toAngle) {
		/*
		 * float fFromDegrees, 开始角度 
		 * float ftoDegrees, 结束角度 
		 * int pivotXType, 通过X变量过程
		 * float pivotXValue, 
		 * int pivotYType, 通过Y变量过程
		 * float pivotYValue
		 */
		AnimationSet animationSet = new AnimationSet(true);
		// Both pivots at 0.5 relative to self put the centre of rotation at the view's centre. A
		// null fAngle or toAngle throws on unboxing.
		RotateAnimation rotateAnimation = new RotateAnimation(fAngle, toAngle,Animation.RELATIVE_TO_SELF, 0.5F,Animation.RELATIVE_TO_SELF, 0.5F);
		rotateAnimation.setDuration(200L);
		LinearInterpolator li = new LinearInterpolator();
		rotateAnimation.setInterpolator(li);
		// Fill-after on the set leaves the view at toAngle after the 200 ms instead of snapping
		// back.
		animationSet.setFillAfter(true);
		animationSet.addAnimation(rotateAnimation);
		v.startAnimation(animationSet);
	}
	/**
	 * 缩放+透明
	 * @param v
	 */
	public static void Alpha_Translate(View v) {
		AnimationSet animationSet = new AnimationSet(true);
		// Grows from 1x to 5x around the view's centre.
		ScaleAnimation scaleAnimation = new ScaleAnimation( 1.0f, 5f, 1.0f, 5f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(2000);
		// The default RESTART mode jumps back to 1x every 2 s. The alpha below runs in step, so
		// the view swells and fades out on each cycle.
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		animationSet.addAnimation(scaleAnimation);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0F);
		alphaAnimation.setDuration(2000L);
		alphaAnimation.setFillAfter(false);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		animationSet.addAnimation(alphaAnimation);
		
		v.startAnimation(animationSet);
	}
}
