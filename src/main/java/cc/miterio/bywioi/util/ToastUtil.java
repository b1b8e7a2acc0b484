/*
 * Shows messages in a toast whose view is a TextView built with a fixed colour, size and
 * background. Every public show method builds a fresh TextView and passes it to one of two private
 * routines. Both routines reuse a single static Toast, so a new message replaces the current
 * toast's view instead of adding a second toast. showToast with a resource ID goes through showT,
 * which also positions the toast at the bottom. dismissToast cancels the shared toast.
 */
package cc.miterio.bywioi.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;

/**
 * 自定义吐司工具
 */
public class ToastUtil {
    /**
     * 字体颜色
     */
    private static final int FONT_COLOR = 0xff373636;
    /**
     * 字体背景颜色
     */
    private static final int FONT_BG_COLOR = Color.TRANSPARENT;
    /**
     * 字体大小
     */
    private static final int FONT_SIZE = 18;

    private static final int BG_ID = R.drawable.toast;

    /**
     * Created lazily with the context of the first call and then reused for every later call,
     * whatever context those calls pass.
     */
    private static Toast toast;



    public static void showToast(Context context, String text) {
        TextView tView = getTextView(context);
        tView.setText(text);
        show(context, tView, Toast.LENGTH_SHORT);
    }

    /**
     * Unlike the String form, this form goes through showT, so the toast also gets the bottom
     * gravity and offset.
     */
    public static void showToast(Context context, int textId) {
        String text = context.getResources().getString(textId);
        TextView tView = getTextView(context);
        tView.setText(text);
        showT(context, tView, Toast.LENGTH_SHORT);
    }

    /**
     * The int argument is a duration, passed through the conversion in the private show.
     */
    public static void show(Context context, int textId, final int LONG) {
        String text = context.getResources().getString(textId);
        TextView tView = getTextView(context);
        tView.setText(text);
        show(context, tView, LONG);
    }

    public static void show(Context context, String text, int LONG) {
        TextView tView = getTextView(context);
        tView.setText(text);
        show(context, tView, LONG);
    }

    /**
     * Cancels the shared toast but keeps the object, so the next show call reuses it.
     */
    public static void dismissToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 获得格式化之后的字符串
     */
    public static String getToastStr(Context context, int id, String content) {
        String str = context.getResources().getString(id);
        // The resource string serves as the format pattern, so it needs a placeholder such as %s.
        // For example, "Saved %s" with "a.txt" gives "Saved a.txt".
        return String.format(str, content);
    }

    private static TextView getTextView(Context context) {
        TextView tView = new TextView(context);
        tView.setTextColor(FONT_COLOR);
        tView.setBackgroundColor(FONT_BG_COLOR);
        tView.setGravity(Gravity.CENTER);
        // This replaces the transparent colour set two lines above with the toast drawable as the
        // background.
        tView.setBackgroundResource(BG_ID);
        // setTextSize with a plain number uses sp units, so 18 means 18sp.
        tView.setTextSize(FONT_SIZE);
        return tView;
    }

    private static void show(Context context, TextView textView, final int LONG) {
        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setView(textView);
        // Any duration other than LENGTH_SHORT becomes LENGTH_LONG; for example, passing 3000
        // gives the long duration.
        toast.setDuration(LONG == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }

    private static void showT(Context context, TextView textView, final int LONG) {
        if (toast == null) {
            toast = new Toast(context);
        }
        // The gravity is set on the shared toast and is never reset, so after one showT call,
        // later show calls also appear at the bottom with the 130-pixel offset.
        toast.setGravity(Gravity.BOTTOM,0,130);
        toast.setView(textView);
        toast.setDuration(LONG == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }
}
