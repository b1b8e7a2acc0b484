package cc.miterio.bywioi.yun.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/** Helpers of the YunDuo tests: a logged-in user on Wi-Fi, a YunDuo of the stand-in, the link service. */
final class YunTestSupport {
	static final String USER = "yun-user";
	/** The first YunDuo (model RGB) of the gateway stand-in. */
	static final String YUN = "C00000000000000000000001";
	private static ServiceController<MinaService> service;

	/** A logged-in user on Wi-Fi, the stand-in in its first state, the link service running. */
	static Context begin() {
		GatewayStandIn.start();
		GatewayStandIn.reset();
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", USER).commit();
		MicroSmartApplication.getInstance().setU_id(USER);
		MinaService.outletUidToIpMap.clear();
		DeviceStatusManage.getDeviceStatus().clear();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
		end();
		service = Robolectric.buildService(MinaService.class).create();
		return c;
	}

	/** Stores the stand-in's YunDuo as the add-device flow leaves it, reached on the LAN. */
	static WifiDevices store(Context c) {
		GatewayStandIn.Device d = GatewayStandIn.device(YUN);
		WifiDevices w = new WifiDevices();
		w.setUid(d.uid);
		w.setModel(d.model);
		w.setLocalPassword(d.localPwd);
		w.setRemotePassword(d.remotePwd);
		w.setName(d.name);
		w.setUdpIp(GatewayStandIn.HOST);
		w.setUsername(USER);
		w.setType("3");
		w.setStatus(0);
		w.setHardwVersion("2.0.0.1");
		w.setFirmwareVersion("2.1.0.0");
		new WifiDevicesDao(c).insSockets(Collections.singletonList(w));
		SocketModel.saveModel(c, d.uid, 1);
		MinaService.outletUidToIpMap.put(d.uid, GatewayStandIn.HOST);
		DeviceStatusManage.getDeviceStatus().put(d.uid, 0);
		WifiDevices stored = new WifiDevicesDao(c).queryOutletByUid(d.uid, USER);
		MicroSmartApplication.getInstance().setWifiDevices(stored);
		return stored;
	}

	/** Stops the link service and closes its socket, so the next test starts a fresh one. */
	static void end() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		FreshSingletons.stopLink();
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

	/** The text of the latest toast, or null. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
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
