package cc.miterio.bywioi.yun.himalayas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.testing.FreshSingletons;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/** Helpers of the audio catalogue tests: the content stand-in, a device of the user. */
public final class AudioTestSupport {
	public static final String USER = "audio-user";
	/** The first YunDuo and the first Bamboo of the device stand-in. */
	public static final String YUN = "C00000000000000000000001", BAMBOO = "D00000000000000000000001";
	private static ServiceController<MinaService> service;

	/**
	 * Starts the content and device stand-ins, logs the user in on Wi-Fi with the link service
	 * running, and stores the stand-in's device (C... a YunDuo, D... a Bamboo) as adding it leaves it.
	 */
	public static WifiDevices setUp(String uid) {
		try {
			standin.AudioContentStandIn.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		GatewayStandIn.start();
		GatewayStandIn.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
		app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", USER).commit();
		MicroSmartApplication.getInstance().setU_id(USER);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
		tearDown();
		service = Robolectric.buildService(MinaService.class).create();
		GatewayStandIn.Device d = GatewayStandIn.device(uid);
		WifiDevices w = new WifiDevices();
		w.setUid(d.uid);
		w.setModel(d.model);
		w.setLocalPassword(d.localPwd);
		w.setRemotePassword(d.remotePwd);
		w.setName(d.name);
		w.setUdpIp(GatewayStandIn.HOST);
		w.setUsername(USER);
		w.setType("3");
		new WifiDevicesDao(app).insSockets(Collections.singletonList(w));
		SocketModel.saveModel(app, d.uid, 1);
		MinaService.outletUidToIpMap.put(d.uid, GatewayStandIn.HOST);
		DeviceStatusManage.getDeviceStatus().put(d.uid, 0);
		WifiDevices stored = new WifiDevicesDao(app).queryOutletByUid(d.uid, USER);
		MicroSmartApplication.getInstance().setWifiDevices(stored);
		return stored;
	}

	/** Stops the link service and closes its socket, so the next test starts a fresh one. */
	public static void tearDown() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		FreshSingletons.stopLink();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds; answers come from other threads (up to 10 s). */
	public static boolean waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 200; i++) {
			idle();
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

	/** Lets the delayed load-more step run. */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null || !(t.getView() instanceof TextView) ? ShadowToast.getTextOfLatestToast() : ((TextView) t.getView()).getText().toString();
	}
}
