package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.activity.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.view.LineCharView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ElectricityquantityActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/** The day chart has one point an hour up to now (after the base hour 0) from the outlet's answer; "total" shows all energy. */
	@Test
	public void dayChartAndTotalFromOutlet() {
		Context c = begin();
		storeOutlet(c);
		Calendar now = Calendar.getInstance();
		int hours = now.get(Calendar.HOUR_OF_DAY) + (now.get(Calendar.MINUTE) == 0 && now.get(Calendar.SECOND) == 0 ? 0 : 1);
		GatewayStandIn.device(OLT).power.clear();
		for (int i = 0; i < hours; i++) {
			GatewayStandIn.device(OLT).power.add(new long[] { 1500, 3600 });
		}
		ElectricityquantityActivity a = Robolectric.buildActivity(ElectricityquantityActivity.class).setup().get();
		LineCharView chart = (LineCharView) a.findViewById(R.id.electricity_lcv);
		TextView shown = (TextView) a.findViewById(R.id.electricityTv);
		assertTrue(waitFor(() -> chart.getYValues().contains(1.5)));
		assertEquals(hours + 1, chart.getXValues().size());
		assertEquals(0.0, chart.getYValues().get(0), 0);
		assertEquals(1.5 * hours, Double.parseDouble(shown.getText().toString()), 0.001);

		a.findViewById(R.id.starttotalimage).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.received("ge").size() == 2));
		assertTrue(waitFor(() -> Math.abs(Double.parseDouble(shown.getText().toString()) - 1.5 * hours) < 0.001
				&& ((android.widget.RadioButton) a.findViewById(R.id.starttotalimage)).isChecked()));
	}
	/** Week, month and year charts: one point a weekday, a day of the month and a month, from the first up to now. */
	@Test
	public void weekMonthAndYearRanges() {
		Context c = begin();
		storeOutlet(c);
		Calendar now = Calendar.getInstance();
		int weekday = now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1;
		int[] radios = { R.id.electricityByWeek, R.id.electricityByMonth, R.id.electricityByYear };
		int[] points = { weekday, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1 };
		ElectricityquantityActivity a = Robolectric.buildActivity(ElectricityquantityActivity.class).setup().get();
		LineCharView chart = (LineCharView) a.findViewById(R.id.electricity_lcv);
		assertTrue(waitFor(() -> GatewayStandIn.received("ge").size() == 1));
		for (int r = 0; r < radios.length; r++) {
			long wh = 1000L * (r + 2);
			GatewayStandIn.device(OLT).power.clear();
			for (int i = 0; i < points[r]; i++) {
				GatewayStandIn.device(OLT).power.add(new long[] { wh, 3600 });
			}
			a.findViewById(radios[r]).performClick();
			int n = points[r];
			assertTrue(waitFor(() -> chart.getXValues().size() == n && chart.getYValues().get(n - 1) == wh / 1000.0));
		}
	}
}
