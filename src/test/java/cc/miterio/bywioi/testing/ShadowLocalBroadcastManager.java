package cc.miterio.bywioi.testing;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drops the process-wide LocalBroadcastManager after each test, so that receivers of one test's
 * screens do not hear the next test's broadcasts (registered for every test in robolectric.properties).
 */
@Implements(LocalBroadcastManager.class)
public class ShadowLocalBroadcastManager {

	@Resetter
	public static void reset() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}
}
