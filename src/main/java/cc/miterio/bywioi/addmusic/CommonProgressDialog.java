package cc.miterio.bywioi.addmusic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The upload progress dialog of AddMusicActivity; the activity it belongs to owns it.
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context, Activity owner) {
		super(context);
		setOwnerActivity(owner);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
