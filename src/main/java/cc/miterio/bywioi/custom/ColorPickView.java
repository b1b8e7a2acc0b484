package cc.miterio.bywioi.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel of the RGB lamp screens: a touch inside the inner disc picks the colour (hue from
 * the angle, saturation from the distance to the centre); a touch on the outer ring sets the
 * intensity 0..120 from the angle, clockwise from the top.
 */
public class ColorPickView extends View {

	public interface OnColorChangedListener {
		void onColorChange(int color);
	}

	public interface OnIntensityChangedListener {
		void onIntensityChange(int intensity);
	}

	/** The largest intensity, reached at a full turn of the ring */
	public static final int MAX_INTENSITY = 120;

	private OnColorChangedListener colorListener;
	private OnIntensityChangedListener intensityListener;
	private int intensity = 0;
	private int color = Color.WHITE;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickView(Context context) {
		super(context);
	}

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		colorListener = l;
	}

	public void setOnIntensityChangedListener(OnIntensityChangedListener l) {
		intensityListener = l;
	}

	/** Moves the intensity mark of the ring to the given intensity */
	public void setlampangle(int intensity) {
		this.intensity = Math.max(0, Math.min(MAX_INTENSITY, intensity));
		invalidate();
	}

	public int getIntensity() {
		return intensity;
	}

	public int getColor() {
		return color;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 6);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r * 11 / 12, paint);
		paint.setColor(Color.rgb(0x02, 0xc2, 0x91));
		canvas.drawArc(cx - r * 11 / 12, cy - r * 11 / 12, cx + r * 11 / 12, cy + r * 11 / 12, -90,
				intensity * 360f / MAX_INTENSITY, false, paint);
		paint.setStyle(Paint.Style.FILL);
		for (int h = 0; h < 360; h += 30) {
			paint.setColor(Color.HSVToColor(new float[] { h, 1, 1 }));
			canvas.drawArc(cx - r * 3 / 4, cy - r * 3 / 4, cx + r * 3 / 4, cy + r * 3 / 4, h - 90, 30, true, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
			double dist = Math.sqrt(dx * dx + dy * dy);
			float r = radius();
			float deg = (float) ((Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360);
			if (dist <= r * 3 / 4) {
				color = Color.HSVToColor(new float[] { deg, (float) Math.min(1, dist / (r * 3 / 4)), 1 });
				invalidate();
				if (colorListener != null) {
					colorListener.onColorChange(color);
				}
			} else if (dist <= r) {
				intensity = Math.round(deg * MAX_INTENSITY / 360);
				invalidate();
				if (intensityListener != null) {
					intensityListener.onIntensityChange(intensity);
				}
			}
		}
		return true;
	}
}
