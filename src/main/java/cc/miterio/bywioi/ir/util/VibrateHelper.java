/*
 * Gives one short double vibration through the system Vibrator service.
 */
package cc.miterio.bywioi.ir.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {

	public static void shake(Context context) {
		Vibrator vib =  (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// Alternating off and on times in milliseconds: wait 100, vibrate 200, pause 100, vibrate
		// 200. A repeat index of -1 plays the pattern once.
		long[] pattern = {100,200,100,200};
		vib.vibrate(pattern, -1);
		
	}
	
}
