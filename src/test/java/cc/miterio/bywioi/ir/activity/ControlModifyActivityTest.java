/*
 * Exercises ControlModifyActivity and the screens it opens. One test renames a TV remote, turns on
 * vibration and binds it to a second stored box. It then shares the remote through
 * ControlShareActivity after picking a brand and a model in their own screens, checks the map
 * IrCodeStandIn.lastShare recorded, and deletes the remote together with its codes. The other test
 * backs out of the brand list and checks that the remote's own brand and model are still the ones
 * sent.
 */
package cc.miterio.bywioi.ir.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.next;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import standin.GatewayStandIn;
import standin.IrCodeStandIn;

/** Remote settings: rename, vibrate and bind to another IR box, share the learned codes to the server with the picked brand and model, delete. */
@RunWith(RobolectricTestRunner.class)
public class ControlModifyActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * The remote travels in the "control" extra, and each call builds a new screen, so a test can
	 * reopen it with the row read back from the database.
	 */
	private ControlModifyActivity open(Context c, DBUserRemoteControl r) {
		return Robolectric.buildActivity(ControlModifyActivity.class,
				new Intent(c, ControlModifyActivity.class).putExtra("control", r)).setup().get();
	}

	@Test
	public void renameShareAndDelete() {
		Context c = begin();
		store(c, IRT);
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310113", "A1010100310113");
		UserDatabase db = new UserDatabase(c);

		// a second IR box to bind the remote to
		WifiDevices box2 = new WifiDevices();
		// Stored for USER through WifiDevicesDao so that the box popup lists it; row 1 of that
		// popup is this box, as the e_id check below shows.
		box2.setUid("B00000000000000000000002");
		box2.setName("IRT-2");
		box2.setType("2");
		box2.setUsername(USER);
		box2.setUdpIp(GatewayStandIn.HOST);
		new WifiDevicesDao(c).insSockets(Collections.singletonList(box2));

		ControlModifyActivity a = open(c, tv);
		((EditText) a.findViewById(R.id.setControlName)).setText("Bedroom TV");
		// One click turns vibration on, which is saved as "1".
		a.findViewById(R.id.isVibrator_ll).performClick();
		a.findViewById(R.id.selectIr_btn).performClick();
		shadowOf((ListView) IrTestSupport.popup(R.id.choose_lv)).performItemClick(1);
		IrTestSupport.popup(R.id.choose_confirm).performClick();
		a.findViewById(R.id.saveControlInfo).performClick();
		DBUserRemoteControl saved = db.queryDBUserRemoteControlByUUID(tv.uuid, USER);
		assertEquals("Bedroom TV", saved.name);
		assertEquals("1", saved.isVibrator);
		assertEquals(box2.getUid(), saved.e_id);

		// Reopens the screen with the saved row, so sharing starts from the stored name and box.
		a = open(c, saved);
		a.findViewById(R.id.control_share_ll).performClick();
		ControlShareActivity share = Robolectric.buildActivity(ControlShareActivity.class, next(a)).setup().get();
		// brand, then that brand's model, from the server's lists
		share.findViewById(R.id.shareBrand_ll).performClick();
		// Each picker is built from the intent the share screen started. Its result is handed back
		// with receiveResult on that same intent because activities built separately do not pass
		// results to each other. The result codes are 101 for the brand and 102 for the model.
		Intent pick = next(share);
		ShareChooseBrandActivity brand = Robolectric.buildActivity(ShareChooseBrandActivity.class, pick).setup().get();
		ListView brands = brand.findViewById(R.id.shareSelectLv);
		assertTrue(waitFor(() -> brands.getAdapter().getCount() == 2));
		shadowOf(brands).performItemClick(1);// Samsung
		// The picker is closed with its back button, and its result intent is then read from its
		// shadow.
		brand.findViewById(R.id.title_back).performClick();
		shadowOf(share).receiveResult(pick, 101, shadowOf(brand).getResultIntent());
		share.findViewById(R.id.shareModel_ll).performClick();
		pick = next(share);
		SelectModelActivity model = Robolectric.buildActivity(SelectModelActivity.class, pick).setup().get();
		ListView models = model.findViewById(R.id.shareSelectLv);
		assertTrue(waitFor(() -> models.getAdapter().getCount() == 1));
		shadowOf(models).performItemClick(0);
		model.findViewById(R.id.title_back).performClick();
		shadowOf(share).receiveResult(pick, 102, shadowOf(model).getResultIntent());
		// Cleared so the checks below see only what this share sends.
		IrCodeStandIn.lastShare = null;
		share.findViewById(R.id.shareToService).performClick();
		// Success is recognised by the Backup_success toast text.
		assertTrue(waitFor(() -> c.getString(R.string.Backup_success).equals(toast())));
		Map<String, String> got = IrCodeStandIn.lastShare;
		assertEquals("2001", got.get("u_id"));
		assertEquals("01", got.get("type"));
		assertEquals("Samsung", got.get("equName"));
		assertEquals("AA59-00", got.get("equVerName"));
		// remoteData is a JSON array; the remoteRed of its first entry holds the one code that
		// remote() saved for this remote.
		assertEquals("A1010100310113", JSON.parseArray(got.get("remoteData")).getJSONObject(0).getString("remoteRed"));

		a = open(c, saved);
		// The title's more button opens the delete prompt, and confirming it must remove both the
		// remote row and its IR codes.
		a.findViewById(R.id.title_more).performClick();
		IrTestSupport.popup(R.id.prompt_confim).performClick();
		assertNull(db.queryDBUserRemoteControlByUUID(tv.uuid, USER));
		assertTrue(db.queryAllInfraRedByControlId(tv.id + "", USER).isEmpty());
	}

	/** Backing out of the brand list without picking one leaves the share screen with its brand, and sharing still works. */
	@Test
	public void cancelBrandPickKeepsShareScreen() {
		Context c = begin();
		store(c, IRT);
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310113", "A1010100310113");
		// Brand and model are set only on the object passed to the screen, not saved, so the share
		// can only get them from the extra.
		tv.b_name = "Sony";
		tv.t_name = "KDL-40";
		ControlModifyActivity a = open(c, tv);
		a.findViewById(R.id.control_share_ll).performClick();
		ControlShareActivity share = Robolectric.buildActivity(ControlShareActivity.class, next(a)).setup().get();
		share.findViewById(R.id.shareBrand_ll).performClick();
		// A RESULT_CANCELED with no data is what backing out of the brand list delivers.
		shadowOf(share).receiveResult(next(share), Activity.RESULT_CANCELED, null);
		assertFalse(share.isFinishing());
		assertEquals("Sony", IrTestSupport.text(share, R.id.share_control_brand));
		IrCodeStandIn.lastShare = null;
		share.findViewById(R.id.shareToService).performClick();
		assertTrue(waitFor(() -> c.getString(R.string.Backup_success).equals(toast())));
		assertEquals("Sony", IrCodeStandIn.lastShare.get("equName"));
		assertEquals("KDL-40", IrCodeStandIn.lastShare.get("equVerName"));
	}
}
