package cc.miterio.bywioi.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cc.miterio.bywioi.testing.FreshSingletons;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesVersionDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/** Helpers of the device-link tests: the gateway stand-in, a logged-in user, the link service. */
final class LinkTestSupport {
	static final String USER = "core-user";
	static final String OLT = "A00000000000000000000001";

	private static ServiceController<MinaService> service;

	/** A logged-in user on Wi-Fi (1) or mobile data (2), the stand-in in its first state. */
	static Context begin(int net) {
		GatewayStandIn.start();
		GatewayStandIn.reset();
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", USER).commit();
		MicroSmartApplication.getInstance().setU_id(USER);
		MinaService.outletUidToIpMap.clear();
		DeviceStatusManage.getDeviceStatus().clear();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				net == 1 ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, true));
		return c;
	}

	/** Stores a device of the stand-in as the add-device flow leaves it. */
	static WifiDevices store(Context c, String uid, String type) {
		GatewayStandIn.Device d = GatewayStandIn.device(uid);
		WifiDevices w = new WifiDevices();
		w.setUid(d.uid);
		w.setModel(d.model);
		w.setLocalPassword(d.localPwd);
		w.setRemotePassword(d.remotePwd);
		w.setName(d.name);
		w.setUdpIp(GatewayStandIn.HOST);
		w.setUsername(USER);
		w.setType(type);
		w.setStatus(2);
		w.setHardwVersion("2.0.0.1");
		w.setFirmwareVersion("2.1.0.0");
		w.setNetfirmwareVersion("2.0.0.1");
		new WifiDevicesDao(c).insSockets(Collections.singletonList(w));
		if ("2".equals(type)) {
			new WifiDevicesVersionDao(c).insIrVersions(d.uid, USER);
		} else if ("1".equals(type)) {
			new WifiDevicesVersionDao(c).insOutletVersions(d.uid, USER);
		} else {
			new WifiDevicesVersionDao(c).insYunVersions(d.uid, USER);
		}
		SocketModel.saveModel(c, d.uid, 1);
		MinaService.outletUidToIpMap.put(d.uid, GatewayStandIn.HOST);
		return new WifiDevicesDao(c).queryOutletByUid(d.uid, USER);
	}

	/** Starts the link service as login does; the one of an earlier test is stopped first. */
	static MinaService startService() {
		end();
		service = Robolectric.buildService(MinaService.class).create();
		return service.get();
	}

	/** Stops the service and its loops, so the next test starts a fresh one. */
	static void end() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		FreshSingletons.stopLink();
	}

	static Field field(Class<?> k, String name) throws NoSuchFieldException {
		Field f = k.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs the main looper until cond holds; answers come from other threads (up to 10 s). */
	static boolean waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Lets the app's clock run on by ms (resends and timeouts). */
	static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Collects the local broadcasts sent on action. */
	static List<Intent> listen(Context c, String action) {
		List<Intent> got = Collections.synchronizedList(new ArrayList<Intent>());
		LocalBroadcastManager.getInstance(c).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}
}
