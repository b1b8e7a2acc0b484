package cc.miterio.bywioi.ir.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.USER;
import static cc.miterio.bywioi.ir.IrTestSupport.next;
import static cc.miterio.bywioi.ir.IrTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.IrCodeStandIn;

/** Remote settings: rename and vibrate, share the learned codes to the server, delete. */
@RunWith(RobolectricTestRunner.class)
public class ControlModifyActivityTest {

	@After
	public void tearDown() {
		IrTestSupport.end();
	}

	private ControlModifyActivity open(Context c, DBUserRemoteControl r) {
		return Robolectric.buildActivity(ControlModifyActivity.class,
				new Intent(c, ControlModifyActivity.class).putExtra("control", r)).setup().get();
	}

	@Test
	public void renameShareAndDelete() {
		Context c = IrTestSupport.begin();
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310113", "A1010100310113");
		UserDatabase db = new UserDatabase(c);

		ControlModifyActivity a = open(c, tv);
		((EditText) a.findViewById(R.id.setControlName)).setText("Bedroom TV");
		a.findViewById(R.id.isVibrator_ll).performClick();
		a.findViewById(R.id.saveControlInfo).performClick();
		DBUserRemoteControl saved = db.queryDBUserRemoteControlByUUID(tv.uuid, USER);
		assertEquals("Bedroom TV", saved.name);
		assertEquals("1", saved.isVibrator);

		a = open(c, saved);
		a.findViewById(R.id.control_share_ll).performClick();
		ControlShareActivity share = Robolectric.buildActivity(ControlShareActivity.class, next(a)).setup().get();
		((EditText) share.findViewById(R.id.share_control_brand)).setText("Sony");
		((EditText) share.findViewById(R.id.share_control_model)).setText("RM-ED009");
		IrCodeStandIn.lastShare = null;
		share.findViewById(R.id.shareToService).performClick();
		assertTrue(waitFor(() -> c.getString(R.string.Backup_success).equals(IrTestSupport.toast())));
		Map<String, String> got = IrCodeStandIn.lastShare;
		assertEquals("2001", got.get("u_id"));
		assertEquals("01", got.get("type"));
		assertEquals("Sony", got.get("equName"));
		assertEquals("A1010100310113", JSON.parseArray(got.get("remoteData")).getJSONObject(0).getString("remoteRed"));

		a = open(c, saved);
		a.findViewById(R.id.title_more).performClick();
		IrTestSupport.popup(R.id.prompt_confim).performClick();
		assertNull(db.queryDBUserRemoteControlByUUID(tv.uuid, USER));
		assertTrue(db.queryAllInfraRedByControlId(tv.id + "", USER).isEmpty());
	}
}
