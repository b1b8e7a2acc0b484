package cc.miterio.bywioi.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Waiting dialog (a spinning progress bar) shown while a device answers.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public static Dialog getMyDialog(Context context) {
		return new MyDialog(context);
	}

	/** Shows the dialog unless it shows already or its activity is finishing. */
	public static void show(Context context, Dialog dialog) {
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog.show();
	}

	public static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
