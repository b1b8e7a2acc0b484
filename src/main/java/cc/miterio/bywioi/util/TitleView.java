/*
 * A FrameLayout that inflates a title bar layout with a left button, a right button and a title
 * text, all hidden until configured. The setLeftButton and setRightButton overloads that take a
 * listener set the background (and text where given), make the button visible and store the
 * listener. The constructor registers this view as the click listener of both buttons, and onClick
 * routes each click by button ID to whichever listener is stored at that moment. setTitle makes
 * the title visible and applies a text appearance and text.
 */
package cc.miterio.bywioi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;

public class TitleView extends FrameLayout implements View.OnClickListener {
    /**
     * Callback for the right button. onClick calls it only while a listener is stored in
     * mOnRightButtonClickListener.
     */
    public interface OnRightButtonClickListener {
        public void onClick(View v);
    }

    public interface OnLeftButtonClickListener {
        public void onClick(View v);
    }

    /**
     * Null until a listener-taking setter runs, and set back to null by the remove methods.
     * onClick checks for null, so a click with no listener does nothing.
     */
    private OnRightButtonClickListener mOnRightButtonClickListener;
    private OnLeftButtonClickListener mOnLeftButtonClickListener;

    /**
     * Changes only the background. Visibility and listener are left as they were, so right after
     * construction the button remains invisible until a show or listener-taking setter runs.
     */
    @SuppressLint("NewApi")
    public void setLeftButton(Drawable srcid) {
        mLeftBtn.setBackground(srcid);
    }

    /**
     * Replaces any earlier listener. Passing null leaves the button visible but makes its clicks
     * do nothing.
     */
    public void setLeftButton(int drawable, OnLeftButtonClickListener listener) {
        mLeftBtn.setBackgroundResource(drawable);
        mLeftBtn.setVisibility(View.VISIBLE);
        mOnLeftButtonClickListener = listener;
    }

    @SuppressLint("NewApi")
    public void setLeftButton(String text, int drawable, OnLeftButtonClickListener listener) {
        mLeftBtn.setText(text);
        mLeftBtn.setBackgroundResource(drawable);
        mLeftBtn.setVisibility(View.VISIBLE);
        mOnLeftButtonClickListener = listener;
    }

    @SuppressLint("NewApi")
    public void setLeftButton(int stringID, int drawableid, OnLeftButtonClickListener listener) {
        mLeftBtn.setText(stringID);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setBackgroundResource(drawableid);
        mOnLeftButtonClickListener = listener;
    }

    /**
     * Clears the text and listener as well as hiding the button. hiddenLeftButton, by contrast,
     * keeps both, so showLeftButton brings back the same working button.
     */
    public void removeLeftButton() {
        mLeftBtn.setText("");
        mLeftBtn.setVisibility(View.INVISIBLE);
        mOnLeftButtonClickListener = null;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    public void hiddenLeftButton() {
        mLeftBtn.setVisibility(View.INVISIBLE);
    }

    public void showLeftButton() {
        mLeftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the background, just as setLeftButton(Drawable) does; visibility and listener
     * stay as they were.
     */
    @SuppressLint("NewApi")
    public void setRightButton(int resid) {
        mRightBtn.setBackgroundResource(resid);
    }

    public void setRightButton(int drawableid, OnRightButtonClickListener listener) {
        mRightBtn.setBackgroundResource(drawableid);
        mRightBtn.setVisibility(View.VISIBLE);
        mOnRightButtonClickListener = listener;
    }

    @SuppressLint("NewApi")
    public void setRightButton(String text, int drawableid, OnRightButtonClickListener listener) {
        mRightBtn.setText(text);
        mRightBtn.setBackgroundResource(drawableid);
        mRightBtn.setVisibility(View.VISIBLE);
        mOnRightButtonClickListener = listener;
    }

    @SuppressLint("NewApi")
    public void setRightButton(int stringID, int drawableid, OnRightButtonClickListener listener) {

        mRightBtn.setText(stringID);
        mRightBtn.setBackgroundResource(drawableid);
        mRightBtn.setVisibility(View.VISIBLE);
        mOnRightButtonClickListener = listener;
    }

    /**
     * Clears the text and listener and hides the button. After this, showRightButton makes the
     * button visible again, but its clicks do nothing.
     */
    public void removeRightButton() {
        mRightBtn.setText("");
        mRightBtn.setVisibility(View.INVISIBLE);
        mOnRightButtonClickListener = null;
    }

    public void hiddenRightButton() {
        mRightBtn.setVisibility(View.INVISIBLE);
    }

    public void showRightButton() {
        mRightBtn.setVisibility(View.VISIBLE);
    }

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end up here, with null attributes and style 0 when not given.
     */
    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this FrameLayout, which
        // is why the findViewById calls below can find them.
        inflater.inflate(R.layout.title_view, this, true);
        mLeftBtn = (Button) findViewById(R.id.left_btn);
        mLeftBtn.setVisibility(View.INVISIBLE);
        // One handler serves both buttons. The click goes through onClick, which reads the
        // listener field at click time, so a listener set later still takes effect.
        mLeftBtn.setOnClickListener(this);

        mRightBtn = (Button) findViewById(R.id.right_btn);
        mRightBtn.setVisibility(View.INVISIBLE);
        mRightBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setVisibility(View.INVISIBLE);
    }

    public void setTitle(String text, int resid) {
        mTitle.setVisibility(View.VISIBLE);
        // The style resource is applied before the text is set. Both setTitle overloads make the
        // title visible first.
        mTitle.setTextAppearance(getContext(), resid);
        mTitle.setText(text);
    }

    public void setTitle(int stringID, int resid) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setTextAppearance(getContext(), resid);
        mTitle.setText(stringID);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID. Any ID other than the two buttons is ignored.
        switch (v.getId()) {
            case R.id.right_btn:
                if (mOnRightButtonClickListener != null) {
                    mOnRightButtonClickListener.onClick(v);
                }
                break;
            case R.id.left_btn:
                if (mOnLeftButtonClickListener != null) {
                    mOnLeftButtonClickListener.onClick(v);
                }
                break;

            default:
                break;
        }
    }

    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitle;

    public Button getmLeftBtn() {
        return mLeftBtn;
    }

    /**
     * Only the field changes. The click registration made by the constructor stays on the inflated
     * button, while later show, hide and set calls act on the button given here.
     */
    public void setmLeftBtn(Button mLeftBtn) {
        this.mLeftBtn = mLeftBtn;
    }

    public Button getmRightBtn() {
        return mRightBtn;
    }

    public void setmRightBtn(Button mRightBtn) {
        this.mRightBtn = mRightBtn;
    }

    public TextView getmTitle() {
        return mTitle;
    }

    public void setmTitle(TextView mTitle) {
        this.mTitle = mTitle;
    }

}
