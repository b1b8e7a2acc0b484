package cc.miterio.bywioi.ir;

import static cc.miterio.bywioi.testing.TestSupport.IRT;
import static cc.miterio.bywioi.testing.TestSupport.USER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.GatewayStandIn;

/** Helpers of the IR tests: remotes, the codes the IR box sent, the screens. */
public final class IrTestSupport {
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
