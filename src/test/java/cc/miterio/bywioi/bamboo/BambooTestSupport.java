package cc.miterio.bywioi.bamboo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/** Helpers of the Bamboo tests: a logged-in user on Wi-Fi, a Bamboo of the stand-in, the link service. */
public final class BambooTestSupport {
	public static final String USER = "bamboo-user";
	/** The first Bamboo (model SBX) of the gateway stand-in. */
	public static final String BAM = "D00000000000000000000001";
	private static ServiceController<MinaService> service;

	/** A logged-in user on Wi-Fi, the stand-in in its first state, the link service running. */
	public static Context begin() {
		GatewayStandIn.start();
		GatewayStandIn.reset();
		try {
			standin.HttpStandIn.start();
		} catch (java.io.IOException e) {
			// another test run on this machine serves the same files
		}
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", USER).commit();
		MicroSmartApplication.getInstance().setU_id(USER);
		MinaService.outletUidToIpMap.clear();
		DeviceStatusManage.getDeviceStatus().clear();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
		android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(new java.util.ArrayList<android.net.wifi.ScanResult>());
		end();
		service = Robolectric.buildService(MinaService.class).create();
		return c;
	}

	/** Stores the stand-in's Bamboo as the add-device flow leaves it, reached on the LAN. */
	public static WifiDevices store(Context c) {
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		WifiDevices w = new WifiDevices();
		w.setUid(d.uid);
		w.setModel(d.model);
		w.setLocalPassword(d.localPwd);
		w.setRemotePassword(d.remotePwd);
		w.setName(d.name);
		w.setUdpIp(GatewayStandIn.HOST);
		w.setUsername(USER);
		w.setType("4");
		w.setStatus(0);
		w.setHardwVersion(d.hardware);
		w.setFirmwareVersion(d.firmware);
		new WifiDevicesDao(c).insSockets(Collections.singletonList(w));
		SocketModel.saveModel(c, d.uid, 1);
		MinaService.outletUidToIpMap.put(d.uid, GatewayStandIn.HOST);
		DeviceStatusManage.getDeviceStatus().put(d.uid, 0);
		WifiDevices stored = new WifiDevicesDao(c).queryOutletByUid(d.uid, USER);
		MicroSmartApplication.getInstance().setWifiDevices(stored);
		return stored;
	}

	/** The device's play state row, as the link service's status sync leaves it after the login. */
	public static void synced(Context c, WifiDevices bam) {
		cc.miterio.bywioi.yun.bo.DeviceNewStatus st = new cc.miterio.bywioi.yun.bo.DeviceNewStatus();
		st.setUid(bam.getUid());
		st.setUsername(USER);
		st.setPlayControl("Stop");
		new cc.miterio.bywioi.yun.dao.DeviceNewStatusDao(c).insDeviceStatus(st);
	}

	/** Stops the link service and closes its socket, so the next test starts a fresh one. */
	public static void end() {
		if (service != null) {
			service.destroy();
			service = null;
		}
		FreshSingletons.stopLink();
	}

	/** Runs the main looper (its clock keeping pace) until cond holds; answers come from other threads (up to 10 s). */
	public static boolean waitFor(BooleanSupplier cond) {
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

	/** Runs the main looper for ms, so late answers and delayed messages arrive. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** The fragment now in the screen's content frame. */
	public static Fragment top(FragmentActivity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(cc.miterio.bywioi.R.id.id_content);
	}

	/** The music-source home of the Bamboo, as the home page starts it, after its first answers. */
	public static BambooSourceActivity home(Context c, WifiDevices bam) {
		android.content.Intent i = new android.content.Intent(c, BambooSourceActivity.class).putExtra("wifiDevice", bam);
		BambooSourceActivity a = Robolectric.buildActivity(BambooSourceActivity.class, i).setup().get();
		settle(500);
		return a;
	}

	/** A private field of a screen (its popup views are reached through it). */
	public static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Song entries as the device keeps them in a list: resource type, name, path, length. */
	public static java.util.List<com.alibaba.fastjson.JSONObject> songs(String... names) {
		java.util.List<com.alibaba.fastjson.JSONObject> l = new java.util.ArrayList<com.alibaba.fastjson.JSONObject>();
		for (String n : names) {
			com.alibaba.fastjson.JSONObject s = new com.alibaba.fastjson.JSONObject(true);
			s.put("R", "LocalMusic");
			s.put("N", n);
			s.put("P", "/mnt/sda1/music/" + n);
			s.put("T", 100);
			l.add(s);
		}
		return l;
	}

	/** The text of the latest toast, or null. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
