/*
 * Shows the given text in a short Android toast on the given context.
 */
package cc.miterio.bywioi.ir.widget;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
