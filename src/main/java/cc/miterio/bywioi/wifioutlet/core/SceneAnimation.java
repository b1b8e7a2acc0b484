package cc.miterio.bywioi.wifioutlet.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cc.miterio.bywioi.R;

/**
 * 场景动画效果
 */
public class SceneAnimation {
	private ImageView mImageView;
	private boolean running;
	private int mLastFrameNo;
	private int startCount;
	private int[] frames;
	private Context context;
	private int type;
	Drawable	drawable	= null;

	public SceneAnimation(ImageView pImageView, Context context, int type) {
		this.mImageView = pImageView;
		this.context = context;
		this.type = type;
	}

	/**
	 * 初始化动画
	 */
	private void initFrames() {
		// A type other than 0, 1 or -1 leaves frames null, and startAinm then throws on
		// frames.length.
		if (type == 0) {
			frames = new int[] { R.drawable.nightlighton };
		} else if (type == 1) {

			// 模式场景
			frames = new int[] {  R.drawable.nightlighton, R.drawable.nightlightoff };

		} else if (type == -1) {
			// 搜索动画
			frames = new int[] { R.drawable.control_config_signal, R.drawable.control_config_signal_1, R.drawable.control_config_signal_2, R.drawable.control_config_signal_3,
					R.drawable.control_config_signal_4, R.drawable.control_config_signal };
		}
	}

	/**
	 * 开始动画
	 */
	public void startAinm() {
		this.running = true;
		this.startCount++;
		initFrames();
		this.mLastFrameNo = (this.frames.length - 1);
		// Playback starts at index 1 (index 0 when there is a single frame), so frame 0 is
		// otherwise shown only when a looping type wraps round.
		this.playConstant(Math.min(1, this.mLastFrameNo));

	}

	/**
	 * 停止动画
	 * 
	 * @param status
	 */
	public void stopAinm(int status) {
		// 删除全部的帧循环
		this.running = false;
		drawable = null;
		// status picks the final image: 0 off, 1 on, 2 offline. It is posted with the same 200 ms
		// delay as a frame step, so a frame posted earlier runs first, sees running false and
		// draws nothing. Type -1 gets no final image.
		if (status == 0) {// 关
			mImageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (type == 0) {
						mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoff));
					} else if (type == 1) {
						mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoff));
					}

				}
			}, 200);

		}
		if (status == 1) {// 开
			mImageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (type == 0) {
						mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlighton));
					} else if (type == 1) {
						mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlighton));
					}

				}
			}, 200);

		}
		if (status == 2) {// 灯离线
			mImageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (type == 0) {
						mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoffline));
					} else if (type == 1) {
						mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoffline));
					}

				}
			}, 200);

		}
	}

	/**
	 * 动画设置
	 * 
	 * @param pFrameNo
	 *            图片序号
	 */
	private void playConstant(final int pFrameNo) {

		final int postedStart = startCount;
		mImageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted callbacks are never removed. Each step checks running and its start after
				// its delay, so a stop or restart takes effect at the next step.
				if (running && postedStart == startCount) {
					drawable = context.getResources().getDrawable(frames[pFrameNo]);
					mImageView.setImageDrawable(drawable);
					if (pFrameNo == mLastFrameNo) {
						// Types 0 and 1 loop forever, while the search animation (-1) plays once
						// and stays on its last frame.
						if (type != -1) {
							SceneAnimation.this.playConstant(0);
						}

					} else {
						SceneAnimation.this.playConstant(pFrameNo + 1);
					}
				}
			}
		}, 200);
	}
}
