/*
 * Draws a circular dial over a background image and lets the user drag around the ring to set a
 * value from 0 to 360 degrees, which is reported to a listener. onDraw recomputes the geometry
 * from the view width on each frame and paints the swept arc and a knob at its end. onTouchEvent
 * turns each touch into a clockwise angle from the top with getAngleABC and compares it with the
 * previous touch to move the value. The flags isfull, iszero and istouch are shared by touch
 * handling and setangle, and they keep the value from wrapping past either end.
 */
package cc.miterio.bywioi.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;

/**
 * 自定义圆环滑动条
 **/
public class Lampradialseekbar extends View {
    /**
     * mxcenter is the view width, read in onDraw and used as both the diameter and the vertical
     * size; center is half of it and innercenter is 80% of center. Touch handling reads mxcenter,
     * so it holds the value from the most recent draw.
     */
    private int mxcenter, mycenter, center, innercenter;
    private OnLampOnIntensityChangedListener LampIntensitylistener;
    private Paint paint;
    private Paint circlepaint;
    //背景图片
    private Bitmap bitmap;
    private double mprogress;
    /**
     * Offsets from the dial center filled in by getXY, getendXY and getlittleXY; onDraw uses XX
     * and YY to place the knob.
     */
    private float XX, YY, endXX, endYY, littlex, littley;
    /**
     * Previous touch point of the current drag; each move measures its angle against this point
     * and then replaces it.
     */
    private int oldeventx, oldeventy;
    private int phonewidth;
    private int ringWidth;
    /**
     * isfull and iszero mark the value pinned at 360 or 0. While one is set, moves in the blocked
     * direction are dropped, which keeps the value from jumping between 0 and 360.
     */
    private boolean isfull = false;
    private boolean iszero = false;
    /**
     * Cleared when a drag reaches either end, so the rest of that drag is ignored; ACTION_DOWN and
     * ACTION_UP set it again.
     */
    private boolean istouch = true;
    /**
     * Current value in degrees clockwise from the top of the dial, 0 to 360; it is the sweep of
     * the arc and the value the listener receives.
     */
    private int angle = 0;

    public Lampradialseekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.rgb(0x02, 0xc2, 0x91));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        circlepaint = new Paint();
        circlepaint.setColor(Color.WHITE);
        circlepaint.setStyle(Paint.Style.FILL);
        circlepaint.setAntiAlias(true);
        circlepaint.setStrokeWidth(5);

        // The context must be an Activity, because it is cast before PhoneTool is asked for its
        // size.
        phonewidth = PhoneTool.getViewWandH((Activity) context)[0];

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lampbg);
    }

    public void setOnLampOnIntensityChangedListener(OnLampOnIntensityChangedListener LampIntensitylistener) {
        this.LampIntensitylistener = LampIntensitylistener;
    }

    /**
     * Turns degrees measured clockwise from the top into offsets: XX = r·sin and YY = r·cos.
     * Screen y grows downward, so callers subtract YY. For r 235 and 90°, XX is 235 and YY is
     * about 0, which is the right edge.
     */
    private void getXY(Float radius, int degrees) {
        double rad = Math.toRadians(degrees * 1);
        double X = radius * Math.sin(rad);
        double Y = radius * Math.cos(rad);
        XX = (float) X;
        YY = (float) Y;
    }

    private void getendXY(Float radius, int degrees) {
        double rad = Math.toRadians(degrees * 1);
        double X = radius * Math.sin(rad);
        double Y = radius * Math.cos(rad);
        endXX = (float) X;
        endYY = (float) Y;
    }

    private void getlittleXY(Float radius, int degrees) {
        double rad = Math.toRadians(degrees * 1);
        double x = radius * Math.sin(rad);
        double y = radius * Math.cos(rad);
        littlex = (float) x;
        littley = (float) y;
    }

    /**
     * Uses postInvalidate, so it may be called from a thread other than the UI thread.
     */
    public void setPorgress(double progress) {
        this.mprogress = progress;
        postInvalidate();
    }

    /**
     * 第一步，先判断点击是否在中间空白处
     * 第二步，判断圆环是否在边界范围，不再移动
     * 第三步，进行旋转旋钮，计算偏移位置
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches nearer the center than 0.6 × half the width are not consumed, so the blank
        // middle does not turn the knob. For example, on a 500 px dial that means closer than 150
        // px.
        if (Isnottouchcenter(event.getX(), event.getY(), mxcenter, mxcenter)) {
            return false;
        }
        // At zero the knob is marked as at zero, so only clockwise drags move it away from there.
        if (angle == 0 || iszero) {
            Log.e("aa", "eeeeeeangle" + angle + "----------iszero" + iszero);
            iszero = true;
        }
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.e("aa", "isfull" + isfull + "----------iszero" + iszero);
                    istouch = true;
                    oldeventx = (int) event.getX();
                    oldeventy = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!istouch) {
                        return true;
                    }
                    // Both points become clockwise angles from the top around the view center, so
                    // a move becomes a change of dial angle. For example, old 80 and new 95 moves
                    // the value to 95.
                    int angleold = getAngleABC(new Point(getWidth() / 2, 0), new Point(getWidth() / 2, getHeight() / 2), new Point(oldeventx, oldeventy));
                    int anglenew = getAngleABC(new Point(getWidth() / 2, 0), new Point(getWidth() / 2, getHeight() / 2), new Point((int) event.getX(), (int) event.getY()));
                    oldeventx = (int) event.getX();
                    oldeventy = (int) event.getY();
                    Log.e("ACTION_MOVE", "isfull" + isfull + "-----iszero" + iszero);
                    Log.e("ACTION_MOVE", "angleold" + angleold);
                    Log.e("ACTION_MOVE", "anglenew" + anglenew);
                    Log.e("ACTION_MOVE", "anglenew-angleold" + (anglenew - angleold));
                    // Once the value reaches 360, a finger passing over the top would read as a
                    // small angle, so moves below 20° are dropped. The check at 340 does the same
                    // near 0.
                    if (isfull && anglenew < 20) {
                        return true;
                    }
                    if (iszero && anglenew > 340) {
                        return true;
                    }
                    if (anglenew == angleold) {
                        return true;
                    } else if (anglenew > angleold) {
                        if (isfull) {
                            return true;
                        }
                        // A rise from under 90 to over 270 means the finger crossed the top
                        // counter-clockwise, for example from 10 to 350. The value is pinned at 0
                        // and the drag is stopped, instead of jumping to 350.
                        if (anglenew > 270 && (angleold < 90)) {
                            angle = 0;
                            iszero = true;
                            istouch = false;
                        } else {
                            iszero = false;
                            angle = anglenew;
                            // Within 3° of either end the value snaps to 0 or 360 and the drag is
                            // stopped.
                            if (anglenew < 3) {
                                angle = 0;
                                iszero = true;
                                istouch = false;
                            } else if (anglenew > 354) {
                                angle = 360;
                                isfull = true;
                                istouch = false;
                            }
                        }
                    } else if (anglenew < angleold) {
                        if (iszero) {
                            return true;
                        }
                        // A drop from over 270 to under 90 is a clockwise crossing of the top, for
                        // example 350 to 10, so the value is pinned at 360.
                        if (anglenew < 90 && (angleold > 270)) {
                            angle = 360;
                            isfull = true;
                            istouch = false;
                        } else {
                            isfull = false;
                            angle = anglenew;
                            if (anglenew < 3) {
                                angle = 0;
                                iszero = true;
                                istouch = false;
                            } else if (anglenew > 354) {
                                angle = 360;
                                isfull = true;
                                istouch = false;
                            }
                        }
                    }
                    Log.e("ACTION_MOVE", "ACTION_MOVE" + angle);
                    break;
                case MotionEvent.ACTION_UP:
                    // Resets the lock, so a new drag can move the knob again after it hit an end.
                    istouch = true;
                    oldeventx = -1;
                    oldeventy = -1;
                    Log.e("ACTION_UP", "ACTION_UP" + angle);
                    break;
            }
            Log.e("send", "angle" + angle);
            // Reached for down, for up and for every move not dropped above. A listener must be
            // set before touches arrive, because it is called without a null check.
            LampIntensitylistener.onLampIntensityChange(angle);
            invalidate();
            return true;
        }
    }

    /**
     * 描绘界面
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mxcenter = getWidth(); //获取圆心的x坐标
        mycenter = mxcenter; //圆心的y坐标
        center = mxcenter / 2;
        // The ring stroke is 6% of the half-width. For example, width 500 gives center 250 and
        // ringWidth 15.
        ringWidth = (int) (0.06 * center);
        paint.setStrokeWidth(ringWidth);//圆环的宽度
        innercenter = (int) (0.8 * center);
        // Replaces the stored image with one scaled to width × width, so the background fills a
        // square view.
        bitmap = Bitmap.createScaledBitmap(bitmap, mxcenter, mxcenter, false);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        mxcenter = getWidth(); //获取圆心的x坐标
        mycenter = mxcenter; //圆心的y坐标
        // The arc rect is inset by ringWidth, so with width 500 it spans 15..485. Its radius is
        // 235, which equals center × 0.94, so the knob drawn below sits on the arc line.
        RectF re1 = new RectF((int) (0.06 * center), (int) (0.06 * center), mxcenter - (int) (0.06 * center), mxcenter - (int) (0.06 * center));
        // A start of 270 is the top of the circle in Android's angle system, and a positive sweep
        // runs clockwise, which matches the angles from getAngleABC.
        canvas.drawArc(re1, 270, angle, false, paint);   //绘制圆弧

        // At 0 no knob is drawn; at 360 the knob sits back at the top.
        if (angle > 0) {
            getXY((float) (center * 0.94), angle);
            canvas.drawCircle(center + XX, center - YY, ringWidth, circlepaint);
        }
    }

    //以B为顶点，计算从BA到BC的角度（0-360）
    private int getAngleABC(Point A, Point B, Point C) {
        Point ab = new Point(B.x - A.x, B.y - A.y);
        Point cb = new Point(B.x - C.x, B.y - C.y);
        float dot = (ab.x * cb.x + ab.y * cb.y); // dot
        float cross = (ab.x * cb.y - ab.y * cb.x); // cross
        float alpha = (float) Math.atan2(cross, dot);
        return (int) Math.toDegrees(alpha) < 0 ? (int) Math.toDegrees(alpha) + 360 : (int) Math.toDegrees(alpha);
    }

    /**
     * True when the point lies inside the disc of radius 0.3 × mxcenter around (mxcenter/2,
     * mycenter/2); the caller passes the width for both values.
     */
    private Boolean Isnottouchcenter(float x, float y, int mxcenter, int mycenter) {
        int instance = (int) Math.sqrt((mxcenter / 2 - x) * (mxcenter / 2 - x) + (mycenter / 2 - y) * (mycenter / 2 - y));
        if (instance < (int) (0.6 * mxcenter / 2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the value without calling the listener. Under 3 marks zero but keeps the value, so 2
     * stays 2. Over 354 becomes exactly 360 and marks full, so 356 becomes 360.
     */
    public void setangle(int angle) {
        this.angle = angle;
        if (this.angle < 3) {
            iszero = true;
        } else {
            iszero = false;
        }
        if (this.angle > 354) {
            isfull = true;
            this.angle = 360;
        } else {
            isfull = false;
        }
        invalidate();
    }

    public interface OnLampOnIntensityChangedListener {
        void onLampIntensityChange(int intensity);
    }
}
