package cc.miterio.bywioi.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short vibration as feedback for a key press.
 */
public class VibratorUtil {

	public void setVirbrator(Context context) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null && vib.hasVibrator()) {
			vib.vibrate(50);
		}
	}
}
