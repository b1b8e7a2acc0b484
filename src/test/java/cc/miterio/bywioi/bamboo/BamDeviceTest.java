package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.bamboo.BambooTestSupport.BAM;
import static cc.miterio.bywioi.bamboo.BambooTestSupport.field;
import static cc.miterio.bywioi.bamboo.BambooTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.bamboo.activity.ModifyBambooActivity;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The Bamboo's device page: rename, firmware check and upgrade. */
@RunWith(RobolectricTestRunner.class)
public class BamDeviceTest {

	@After
	public void tearDown() {
		BambooTestSupport.end();
	}

	@Test
	public void renameAndUpgradeToTheNewerFirmware() {
		Context c = BambooTestSupport.begin();
		BambooTestSupport.store(c);
		Intent i = new Intent(c, ModifyBambooActivity.class).putExtra("device_ID", BAM).putExtra("state", "0");
		ModifyBambooActivity a = Robolectric.buildActivity(ModifyBambooActivity.class, i).setup().get();
		View badge = a.findViewById(R.id.newVersion);
		assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
		GatewayStandIn.Device d = GatewayStandIn.device(BAM);
		a.findViewById(R.id.bam_grade_btn).performClick();
		((View) field(PromptPopUtil.getInstance(), "view")).findViewById(R.id.prompt_confim).performClick();
		assertTrue(waitFor(() -> "2.0.0.2".equals(d.hardware)));
		((EditText) a.findViewById(R.id.deviceName_et)).setText("Study");
		a.findViewById(R.id.bam_modify_name_btn).performClick();
		assertTrue(waitFor(() -> "Study".equals(d.name)));
		assertTrue(waitFor(() -> "Study".equals(new WifiDevicesDao(c).queryOutletByUid(BAM, BambooTestSupport.USER).getName())));
	}
}
