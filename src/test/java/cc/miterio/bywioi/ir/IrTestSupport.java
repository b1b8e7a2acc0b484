package cc.miterio.bywioi.ir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.testing.FreshSingletons;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.AESutil;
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
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.GatewayStandIn;

/** Helpers of the IR tests: a logged-in user with the stand-in's IR box, remotes, the stand-ins. */
public final class IrTestSupport {
	/** The logged-in user as the app stores it (AES-encoded id 2001). */
	public static final String USER = AESutil.Encode2str("2001", "");
	/** The first IR box of the gateway stand-in. */
	public static final String IRT = "B00000000000000000000001";

	private static ServiceController<MinaService> service;

	/** A logged-in user on Wi-Fi with the IR box stored, the link service and both stand-ins running. */
	public static Context begin() {
		GatewayStandIn.start();
		GatewayStandIn.reset();
		try {
			standin.HttpStandIn.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", USER).commit();
		MicroSmartApplication.getInstance().setU_id(USER);
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
		GatewayStandIn.Device d = GatewayStandIn.device(IRT);
		WifiDevices w = new WifiDevices();
		w.setUid(d.uid);
		w.setModel(d.model);
		w.setLocalPassword(d.localPwd);
		w.setRemotePassword(d.remotePwd);
		w.setName(d.name);
		w.setUdpIp(GatewayStandIn.HOST);
		w.setUsername(USER);
		w.setType("2");
		w.setStatus(2);
		w.setHardwVersion("2.0.0.1");
		w.setFirmwareVersion("2.1.0.0");
		w.setNetfirmwareVersion("2.0.0.1");
		// the database outlives a test in this JVM: the box is stored once
		if (new WifiDevicesDao(c).queryOutletByUid(d.uid, USER) == null) {
			new WifiDevicesDao(c).insSockets(Collections.singletonList(w));
		}
		SocketModel.saveModel(c, d.uid, 1);
		MinaService.outletUidToIpMap.put(d.uid, GatewayStandIn.HOST);
		end();
		service = Robolectric.buildService(MinaService.class).create();
		return c;
	}

	/** Stops the link service and its socket, so the next test starts a fresh one. */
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

	/** The home screen, under the IR screens as after the app's start (they return to it). */
	public static void home() {
		Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup();
	}

	/** Saves a remote of the type bound to the IR box, with the codes key, code, key, code ...; made current. */
	public static DBUserRemoteControl remote(Context c, String type, String... codes) {
		DBUserRemoteControl r = new DBUserRemoteControl(0, "My " + type, UUID.randomUUID().toString(), type, IRT, "", "", "",
				"", USER, "0");
		UserDatabase db = new UserDatabase(c);
		db.saveOrUpdateRemoteControl(r);
		r.id = db.queryRemoteControlMaxId(USER);
		List<DBIrCode> list = new ArrayList<DBIrCode>();
		for (int i = 0; i + 1 < codes.length; i += 2) {
			list.add(new DBIrCode(USER, r.id + "", codes[i], codes[i + 1], 0));
		}
		db.saveIrCodeList(list);
		MicroSmartApplication.getInstance().setNowUsercontrol(r);
		return r;
	}

	/** Runs the main looper until cond holds; answers come from other threads (up to 10 s). */
	public static boolean waitFor(BooleanSupplier cond) {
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

	/** The IR codes the box was asked to send ("ic" frames), as hex, oldest first. */
	public static List<String> sent() {
		List<String> out = new ArrayList<String>();
		for (byte[] b : GatewayStandIn.received("ic")) {
			out.add(hex(b));
		}
		return out;
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	/** Whether the last "ic" frame carries the code. */
	public static boolean lastSent(String code) {
		List<String> s = sent();
		return !s.isEmpty() && s.get(s.size() - 1).contains(code);
	}

	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A view of the popup window shown last. */
	public static View popup(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView().findViewById(id);
	}

	/** The next activity the screen started, or null. */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
