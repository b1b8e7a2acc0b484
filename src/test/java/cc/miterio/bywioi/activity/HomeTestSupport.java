package cc.miterio.bywioi.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cc.miterio.bywioi.testing.FreshSingletons;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesVersionDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/** Helpers of the home and outlet screen tests: a logged-in user on Wi-Fi, a stored outlet, the link service. */
final class HomeTestSupport {
	static final String USER = "home-user";
	static final String OLT = "A00000000000000000000001";

	private static ServiceController<MinaService> service;

	/** A logged-in user on Wi-Fi, the device stand-in in its first state, the link service running. */
	static Context begin() {
		GatewayStandIn.start();
		GatewayStandIn.reset();
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", USER)
				.putString("uOtherName", "Tester").putString("isAutoLogin", "true").commit();
		MicroSmartApplication.getInstance().setU_id(USER);
		MinaService.outletUidToIpMap.clear();
		DeviceStatusManage.getDeviceStatus().clear();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
		// the phone sees no other networks (the Wi-Fi screens read the scan list)
		shadowOf((android.net.wifi.WifiManager) c.getSystemService(Context.WIFI_SERVICE))
				.setScanResults(new java.util.ArrayList<android.net.wifi.ScanResult>());
		end();
		service = Robolectric.buildService(MinaService.class).create();
		return c;
	}

	/** Stores the stand-in's outlet as the add-device flow leaves it, logged in on the LAN. */
	static WifiDevices storeOutlet(Context c) {
		GatewayStandIn.Device d = GatewayStandIn.device(OLT);
		WifiDevices w = new WifiDevices();
		w.setUid(d.uid);
		w.setModel(d.model);
		w.setLocalPassword(d.localPwd);
		w.setRemotePassword(d.remotePwd);
		w.setName(d.name);
		w.setUdpIp(GatewayStandIn.HOST);
		w.setUsername(USER);
		w.setType("1");
		w.setStatus(2);
		w.setHardwVersion("2.0.0.1");
		w.setFirmwareVersion("2.1.0.0");
		w.setNetfirmwareVersion("2.0.0.1");
		new WifiDevicesDao(c).insSockets(Collections.singletonList(w));
		new WifiDevicesVersionDao(c).insOutletVersions(d.uid, USER);
		SocketModel.saveModel(c, d.uid, 1);
		MinaService.outletUidToIpMap.put(d.uid, GatewayStandIn.HOST);
		DeviceStatusManage.getDeviceStatus().put(d.uid, 0);
		WifiDevices stored = new WifiDevicesDao(c).queryOutletByUid(d.uid, USER);
		MicroSmartApplication.getInstance().setWifiDevices(stored);
		return stored;
	}

	/** Stops the link service and its loops, so the next test starts fresh ones. */
	static void end() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		FreshSingletons.stopLink();
	}

	/** Text of the last toast (ToastUtil shows its text in a view of its own). */
	static String toast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView();
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper (its clock going on with the real one) until cond holds; answers come from other threads (up to 10 s). */
	static boolean waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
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
}
