package cc.miterio.bywioi.testing;

import android.support.v4.content.LocalBroadcastManager;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.DeviceStatusKeep;
import cc.miterio.bywioi.core.StartWifidevice;
import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.mina.MinaService;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;

/**
 * Before each test, drops what an earlier test's app left behind in this JVM: the
 * LocalBroadcastManager (receivers of its screens), the database helper, and the link service's
 * sockets and loops. A Robolectric plugin, listed in META-INF/services.
 */
public class FreshSingletons implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		MicroSmartApplication old = ReflectionHelpers.getStaticField(MicroSmartApplication.class, "instance");
		if (old != null) {
			old.setExitApp(true);
		}
		stopLink();
	}

	/** Closes the link service's sockets and stops its device loops (also the tests' end of a link). */
	public static void stopLink() {
		for (String name : new String[] { "server", "nServer" }) {
			DatagramSocket socket = ReflectionHelpers.getStaticField(MinaService.class, name);
			if (socket != null) {
				socket.close();
			}
			ReflectionHelpers.setStaticField(MinaService.class, name, null);
		}
		for (Class<?> loop : new Class<?>[] { StartWifidevice.class, DeviceStatusKeep.class }) {
			Object instance = ReflectionHelpers.getStaticField(loop, "instance");
			if (instance != null) {
				ReflectionHelpers.setField(instance, "flag", false);
				ReflectionHelpers.setStaticField(loop, "instance", null);
			}
		}
	}
}
