package cc.miterio.bywioi.zscratch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cc.miterio.bywioi.activity.*;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.activity.*;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchAudit78Test {
	@After
	public void tearDown() {
		IrTestSupport.end();
	}

	private static void all(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup && !(v instanceof android.widget.AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private void monkey(Class<? extends Activity> k, Intent i) {
		Activity a;
		try {
			a = Robolectric.buildActivity(k, i).setup().get();
		} catch (Throwable t) {
			System.out.println("MONKEY START " + k.getSimpleName() + " " + t);
			t.printStackTrace(System.out);
			return;
		}
		IrTestSupport.waitFor(() -> false);
		List<View> views = new ArrayList<View>();
		all(a.getWindow().getDecorView(), views);
		for (View v : views) {
			if (v.hasOnClickListeners() || v.isClickable()) {
				String name = v.getId() > 0 ? a.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
				try {
					v.performClick();
					IrTestSupport.waitFor(() -> false);
				} catch (Throwable t) {
					System.out.println("MONKEY " + k.getSimpleName() + " click " + name + " " + t);
					t.printStackTrace(System.out);
				}
			}
		}
	}

	@Test
	public void run() {
		Context c = IrTestSupport.begin();
		IrTestSupport.home();
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310113", "A1010100310113");
		new UserDatabase(c).saveOrUpdateDBIrChannelNo(new DBIrChannelNo(tv.id + "", "7", "17", "湖南卫视", "", 1, "1", "0", 1, IrTestSupport.USER));
		cc.miterio.bywioi.application.MicroSmartApplication.getInstance().remoteControl = tv;
		monkey(TVControlActivity.class, new Intent().putExtra("device_ID", tv.uuid));
		monkey(TVShortcutActivity.class, new Intent());
		monkey(ControlModifyActivity.class, new Intent().putExtra("control", tv));
		monkey(ForecastActivity.class, new Intent().putExtra("channelNo", new UserDatabase(c).queryDBIrChannelNoByIdAndId(IrTestSupport.USER, tv.id + "", "7")));
		monkey(ControlEditProviderActivity.class, new Intent().putExtra("value", 3));
		DBUserRemoteControl box = IrTestSupport.remote(c, "03", "310215", "C3010100310215");
		monkey(TVBoxControlActivity.class, new Intent().putExtra("device_ID", box.uuid));
		DBUserRemoteControl ac = IrTestSupport.remote(c, "02", "262226", "B2010100262226");
		monkey(AirShortcutActivity.class, new Intent());
		monkey(AirControlActivity.class, new Intent());
		monkey(AirTimerManagerAcitivity.class, new Intent().putExtra("uid", IrTestSupport.IRT));
		DBUserRemoteControl cu = IrTestSupport.remote(c, "04");
		monkey(CustomControlActivity.class, new Intent());
		monkey(InfraRedEditActivity.class, new Intent().putExtra("device_ID", IrTestSupport.IRT));
		monkey(AirControlTimerActivity.class, new Intent());
		monkey(SelectProvinceActivity.class, new Intent());
		monkey(AddIRDeviceActivity.class, new Intent());
	}
}
