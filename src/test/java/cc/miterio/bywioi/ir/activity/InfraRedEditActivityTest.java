package cc.miterio.bywioi.ir.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.text;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** IR box settings: its name and versions are shown; a newer firmware is sent to the box; a new name is written to it. */
@RunWith(RobolectricTestRunner.class)
public class InfraRedEditActivityTest {

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void showsTheBoxAndRenamesIt() throws Exception {
		Context c = begin();
		store(c, IRT);
		InfraRedEditActivity a = Robolectric.buildActivity(InfraRedEditActivity.class,
				new Intent(c, InfraRedEditActivity.class).putExtra("device_ID", IRT)).setup().get();
		assertEquals("IRT-1", text(a, R.id.infarRedEditName));
		// versions as read from the box's own record (table 4)
		assertTrue(waitFor(() -> text(a, R.id.hardversionTv).length() > 0 && text(a, R.id.softversionTv).length() > 0));
		// the version server has a newer one: its mark starts the upgrade on the box
		assertTrue(waitFor(() -> a.findViewById(R.id.newIrVersion).getVisibility() == View.VISIBLE));
		a.findViewById(R.id.newIrVersion).performClick();
		IrTestSupport.popup(R.id.prompt_confim).performClick();
		assertNotNull(GatewayStandIn.await("us", IRT, 5000));

		((EditText) a.findViewById(R.id.infarRedEditName)).setText("Hall");
		a.findViewById(R.id.modifyBtn).performClick();
		assertNotNull(GatewayStandIn.await("tm", IRT, 5000));
		assertTrue(waitFor(() -> a.isFinishing()));
		assertEquals("Hall", new WifiDevicesDao(c).queryOutletByUid(IRT, USER).getName());
	}
}
