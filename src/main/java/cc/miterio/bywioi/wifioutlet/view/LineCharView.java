package cc.miterio.bywioi.wifioutlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of the energy screen: x labels under the axis, one point per value scaled to the
 * y maximum given with the values, the points joined by a line, each value written above it.
 */
public class LineCharView extends View {

	private String yvalueunit = "";
	private int bgColor = 0;
	private int xylinecolor = 0xFF000000;
	private int xylinewidth = 2;
	private int xytextcolor = 0xFF000000;
	private int xytextsize = 20;
	private int linecolor = 0xFF000000;
	private int xyinlinecolor = 0;
	private boolean showvaluetext = false;
	private int valuesize = 20;
	private List<String> xValues = new ArrayList<String>();
	private List<Double> yValues = new ArrayList<Double>();
	private float maxY = 1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineCharView(Context context) {
		super(context);
	}

	public LineCharView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setYvalueunit(String yvalueunit) {
		this.yvalueunit = yvalueunit;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setXylinecolor(int xylinecolor) {
		this.xylinecolor = xylinecolor;
	}

	public void setXylinewidth(int xylinewidth) {
		this.xylinewidth = xylinewidth;
	}

	public void setXytextcolor(int xytextcolor) {
		this.xytextcolor = xytextcolor;
	}

	public void setXytextsize(int xytextsize) {
		this.xytextsize = xytextsize;
	}

	public void setLinecolor(int linecolor) {
		this.linecolor = linecolor;
	}

	/** Colour of the grid lines inside the chart; 0 draws none */
	public void setXyinlinecolor(int xyinlinecolor) {
		this.xyinlinecolor = xyinlinecolor;
	}

	public void setShowvaluetext(boolean showvaluetext) {
		this.showvaluetext = showvaluetext;
	}

	public void setValuesize(int valuesize) {
		this.valuesize = valuesize;
	}

	/**
	 * @param xValues labels of the x axis
	 * @param yValues one value a label
	 * @param maxY the value drawn at the top of the chart
	 */
	public void setValue(List<String> xValues, List<Double> yValues, float maxY) {
		this.xValues = new ArrayList<String>(xValues);
		this.yValues = new ArrayList<Double>(yValues);
		this.maxY = maxY > 0 ? maxY : 1;
		invalidate();
	}

	public List<String> getXValues() {
		return xValues;
	}

	public List<Double> getYValues() {
		return yValues;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bgColor != 0) {
			canvas.drawColor(bgColor);
		}
		int w = getWidth(), h = getHeight();
		float left = xytextsize * 2, bottom = h - xytextsize * 2, top = valuesize * 2, right = w - xytextsize;
		paint.setStrokeWidth(xylinewidth);
		paint.setColor(xylinecolor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		int n = xValues.size();
		if (n == 0) {
			return;
		}
		float step = (right - left) / n;
		float lastX = 0, lastY = 0;
		for (int i = 0; i < n; i++) {
			float x = left + step * (i + 0.5f);
			paint.setColor(xytextcolor);
			paint.setTextSize(xytextsize);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(xValues.get(i), x, bottom + xytextsize * 1.5f, paint);
			if (xyinlinecolor != 0) {
				paint.setColor(xyinlinecolor);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			if (i >= yValues.size()) {
				continue;
			}
			double v = yValues.get(i);
			float y = (float) (bottom - (bottom - top) * v / maxY);
			paint.setColor(linecolor);
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			canvas.drawCircle(x, y, xylinewidth * 2, paint);
			if (showvaluetext) {
				paint.setTextSize(valuesize);
				canvas.drawText(String.valueOf(v) + yvalueunit, x, y - valuesize / 2, paint);
			}
			lastX = x;
			lastY = y;
		}
	}
}
