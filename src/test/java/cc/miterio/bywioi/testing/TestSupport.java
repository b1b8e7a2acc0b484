package cc.miterio.bywioi.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesVersionDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/** Helpers of the tests: a logged-in user with the stand-ins and the link service, a stored device, waiting, what the user sees. */
public final class TestSupport {
	/** The logged-in user as the app stores it (AES-encoded id 2001). */
	public static final String USER = AESutil.Encode2str("2001", "");
	/** The first outlet, IR box, YunDuo and Bamboo of the gateway stand-in. */
	public static final String OLT = "A00000000000000000000001", IRT = "B00000000000000000000001", YUN = "C00000000000000000000001",
			BAM = "D00000000000000000000001";

	private static ServiceController<MinaService> service;

	/** A logged-in user on Wi-Fi, the device and HTTP stand-ins in their first state, the link service running. */
	public static Context begin() {
		GatewayStandIn.start();
		GatewayStandIn.reset();
		http();
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", USER)
				.putString("uOtherName", "Tester").putString("isAutoLogin", "true").commit();
		MicroSmartApplication.getInstance().setU_id(USER);
		MinaService.outletUidToIpMap.clear();
		DeviceStatusManage.getDeviceStatus().clear();
		network(ConnectivityManager.TYPE_WIFI);
		// the phone sees no other networks (the Wi-Fi screens read the scan list)
		shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		startLink();
		return c;
	}

	/** The HTTP stand-in (accounts, IR codes, TV guide, versions). */
	public static void http() {
		try {
			standin.HttpStandIn.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The audio content stand-in, and the phone permission the audio player asks for. */
	public static void audio() {
		try {
			standin.AudioContentStandIn.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
	}

	/** The phone's network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	/** Starts the link service as login does; the one started before is stopped first. */
	public static MinaService startLink() {
		end();
		service = Robolectric.buildService(MinaService.class).create();
		return service.get();
	}

	/**
	 * Stores a device of the gateway stand-in (A... outlet, B... IR box, C... YunDuo, D... Bamboo) as the
	 * add-device flow leaves it, reached on the LAN, and makes it the current device.
	 */
	public static WifiDevices store(Context c, String uid) {
		GatewayStandIn.Device d = GatewayStandIn.device(uid);
		String type = String.valueOf(uid.charAt(0) - 'A' + 1);
		WifiDevices w = new WifiDevices();
		w.setUid(d.uid);
		w.setModel(d.model);
		w.setLocalPassword(d.localPwd);
		w.setRemotePassword(d.remotePwd);
		w.setName(d.name);
		w.setUdpIp(GatewayStandIn.HOST);
		w.setUsername(USER);
		w.setType(type);
		w.setHardwVersion(d.hardware);
		w.setFirmwareVersion(d.firmware);
		w.setNetfirmwareVersion(d.network);
		WifiDevicesDao dao = new WifiDevicesDao(c);
		if (dao.queryOutletByUid(d.uid, USER) == null) {
			dao.insSockets(Collections.singletonList(w));
			WifiDevicesVersionDao versions = new WifiDevicesVersionDao(c);
			if ("1".equals(type)) {
				versions.insOutletVersions(d.uid, USER);
			} else if ("2".equals(type)) {
				versions.insIrVersions(d.uid, USER);
			} else {
				versions.insYunVersions(d.uid, USER);
			}
		}
		SocketModel.saveModel(c, d.uid, 1);
		MinaService.outletUidToIpMap.put(d.uid, GatewayStandIn.HOST);
		DeviceStatusManage.getDeviceStatus().put(d.uid, 0);
		WifiDevices stored = dao.queryOutletByUid(d.uid, USER);
		MicroSmartApplication.getInstance().setWifiDevices(stored);
		return stored;
	}

	/**
	 * Each device of the model (RGB, SBX) sees eight more networks after HomeWifi and Neighbour, so that
	 * its list reply (type 5) runs to 258 bytes, whose length's low byte (byte 25) reads 2.
	 */
	public static void tenNetworks(String model) {
		for (GatewayStandIn.Device d : GatewayStandIn.devices(model)) {
			for (int i = 0; i < 8; i++) {
				d.networks.add("Distant-network-number-" + i + (i % 2 == 0 ? "ab" : "abc"));
			}
		}
	}

	/** How many network lists (df type 5) the devices were asked for. */
	public static long listRequests() {
		return GatewayStandIn.received("df").stream().filter(b -> b[24] == 5).count();
	}

	/** Stops the link service and its loops, so the next test starts fresh ones. */
	public static void end() {
		try {
			if (service != null) {
				service.destroy();
			}
		} finally {
			service = null;
			FreshSingletons.stopLink();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's clock run on by ms (resends, timeouts, delayed steps). */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper, its clock keeping pace, until cond holds; answers come from other threads (up to 10 s). */
	public static boolean waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 200; i++) {
			later(50);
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

	/** Closes a screen once its late answers are in, so its parts leave the device listeners. */
	public static void close(ActivityController<?> screen) {
		if (screen != null) {
			settle(300);
			screen.pause().stop().destroy();
		}
	}

	/** The text of the latest toast (ToastUtil shows its text in a view of its own), or null. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Collects the local broadcasts sent on action. */
	public static List<Intent> listen(Context c, String action) {
		List<Intent> got = Collections.synchronizedList(new ArrayList<Intent>());
		LocalBroadcastManager.getInstance(c).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	/** Goes back one page of a screen's pages. */
	public static void back(FragmentActivity a) {
		a.getSupportFragmentManager().popBackStack();
		idle();
	}

	/** The rows of a list or grid, without its header and footer rows. */
	public static int count(View v) {
		Adapter a = ((AdapterView<?>) v).getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}
}
