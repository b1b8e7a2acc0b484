package cc.miterio.bywioi.wifioutlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial of the timer and countdown screens: a grey ring with an arc from 12 o'clock covering
 * currentValue / maxValue of the circle. The screens turn it by touch and read the value back.
 */
public class RadialProgressWidget extends View {

	private int maxValue = 12;
	private int maxChangeValue = 12;
	private int currentValue = 0;
	private int angle = 0;
	private Paint ringPaint;
	private Paint arcPaint;
	private RectF oval = new RectF();

	public RadialProgressWidget(Context context) {
		this(context, null);
	}

	public RadialProgressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.rgb(0xE4, 0xEE, 0xF8));
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.rgb(0x37, 0xAB, 0xCE));
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (currentValue > maxValue) {
			currentValue = maxValue;
		}
		invalidate();
	}

	public int getMaxChangeValue() {
		return maxChangeValue;
	}

	/** The largest value a turn of the dial may give */
	public void setMaxChangeValue(int maxChangeValue) {
		this.maxChangeValue = maxChangeValue;
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(int currentValue) {
		this.currentValue = currentValue;
		invalidate();
	}

	public int getAngle() {
		return angle;
	}

	/** Angle of the last touch, clockwise from 12 o'clock */
	public void setAngle(int angle) {
		this.angle = angle;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 20f;
		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		float left = (getWidth() - size) / 2 + stroke;
		float top = (getHeight() - size) / 2 + stroke;
		oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		if (maxValue > 0) {
			canvas.drawArc(oval, -90, currentValue * 360f / maxValue, false, arcPaint);
		}
	}
}
