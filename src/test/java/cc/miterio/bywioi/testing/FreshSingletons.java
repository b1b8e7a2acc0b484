package cc.miterio.bywioi.testing;

import android.support.v4.content.LocalBroadcastManager;

import cc.miterio.bywioi.db.DBHelper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drops the process-wide LocalBroadcastManager and the app's database helper before each test, so
 * that receivers of an earlier test's screens do not hear this test's broadcasts and each test
 * starts on its own database (a Robolectric plugin, listed in META-INF/services).
 */
public class FreshSingletons implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
	}
}
