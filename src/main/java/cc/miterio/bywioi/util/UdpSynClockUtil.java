/*
 * Builds a seconds count on the 1900 base from the phone clock and compares it with the value in
 * phoneTime. This happens only when the SocketModel check for the given uid returns 1. If the two
 * differ by more than five minutes either way, it shows a two-button clock synchronization dialog.
 */
package cc.miterio.bywioi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.data.SocketModel;

public class UdpSynClockUtil {
	public static void startSysClock(Context context, String uid) {
		if(SocketModel.getModel(context,uid) == 1){
			Resources r = context.getResources();
			long difference = 0;
			/* seconds since 1900-01-01 (NTP epoch) */
			long timeZone = System.currentTimeMillis() / 1000 + 2208988800L;
			int phoneTime = 10;
			Log.d("当前主机时间和手机时间：", "当前主机时间是：" + timeZone
					+ "手机时间是：" + phoneTime);
			difference = timeZone - phoneTime;
			// The window is inclusive: a difference of exactly 300 or -300 shows no dialog.
			if (difference > 300 || difference < -300) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(r
						.getString(R.string.clock_synchronization));
				builder.setMessage(r
						.getString(R.string.clock_synchronization_tip));
				builder.setPositiveButton(
						r.getString(R.string.clock_synchronization_now),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.setNegativeButton(
						r.getString(R.string.clock_synchronization_latter),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The negative button only closes the dialog, so nothing else
								// changes when the user chooses later.
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}
}
