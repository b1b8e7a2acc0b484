package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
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

	/** A sample of wh watt-hours that the outlet took at the time at (ms), as its seconds after the base time. */
	private static long[] sample(long wh, long at) {
		return new long[] { wh, (at - GatewayStandIn.device(OLT).powerBase) / 1000 };
	}

	/** The day chart has one point an hour up to now (after the base hour 0) from today's samples of the outlet; "total" shows all energy. */
	@Test
	public void dayChartAndTotalFromOutlet() {
		Context c = begin();
		store(c, OLT);
		Calendar now = Calendar.getInstance();
		int hours = now.get(Calendar.HOUR_OF_DAY) + (now.get(Calendar.MINUTE) == 0 && now.get(Calendar.SECOND) == 0 ? 0 : 1);
		Calendar hour = (Calendar) now.clone();
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 1);
		GatewayStandIn.device(OLT).power.clear();
		GatewayStandIn.device(OLT).power.add(sample(1500, hour.getTimeInMillis()));
		GatewayStandIn.device(OLT).power.add(sample(700, hour.getTimeInMillis() - 24 * 3600 * 1000L));// yesterday
		ElectricityquantityActivity a = Robolectric.buildActivity(ElectricityquantityActivity.class).setup().get();
		LineCharView chart = (LineCharView) a.findViewById(R.id.electricity_lcv);
		TextView shown = (TextView) a.findViewById(R.id.electricityTv);
		assertTrue(waitFor(() -> chart.getYValues().contains(1.5)));
		assertEquals(hours + 1, chart.getXValues().size());
		assertEquals(1.5, chart.getYValues().get(now.get(Calendar.HOUR_OF_DAY) + 1), 0);
		assertEquals(1.5, chart.getYValues().stream().mapToDouble(Double::doubleValue).sum(), 0.001);
		assertEquals(1.5, Double.parseDouble(shown.getText().toString()), 0.001);

		a.findViewById(R.id.starttotalimage).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.received("ge").size() == 2));
		assertTrue(waitFor(() -> Math.abs(Double.parseDouble(shown.getText().toString()) - 2.2) < 0.001
				&& ((android.widget.RadioButton) a.findViewById(R.id.starttotalimage)).isChecked()));
	}
	/** Week, month and year charts: one point a weekday, a day of the month and a month, from the first up to now; though the outlet's base is 05:00 on a 10th, the first point holds what came from this Monday's midnight, the 1st of the month, January 1st, and nothing from before. */
	@Test
	public void weekMonthAndYearRanges() {
		Context c = begin();
		store(c, OLT);
		Calendar now = Calendar.getInstance();
		int weekday = now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1;
		int[] radios = { R.id.electricityByWeek, R.id.electricityByMonth, R.id.electricityByYear };
		int[] points = { weekday, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1 };
		Calendar base = Calendar.getInstance();
		base.clear();
		base.set(now.get(Calendar.YEAR) - 1, Calendar.MARCH, 10, 5, 0);
		GatewayStandIn.device(OLT).powerBase = base.getTimeInMillis();
		Calendar[] starts = new Calendar[3];// this Monday, the 1st of this month and of January, at midnight
		for (int r = 0; r < 3; r++) {
			starts[r] = Calendar.getInstance();
			starts[r].clear();
			starts[r].set(now.get(Calendar.YEAR), r == 2 ? 0 : now.get(Calendar.MONTH), r == 0 ? now.get(Calendar.DAY_OF_MONTH) + 1 - weekday : 1);
		}
		ElectricityquantityActivity a = Robolectric.buildActivity(ElectricityquantityActivity.class).setup().get();
		LineCharView chart = (LineCharView) a.findViewById(R.id.electricity_lcv);
		assertTrue(waitFor(() -> GatewayStandIn.received("ge").size() == 1));
		for (int r = 0; r < radios.length; r++) {
			long wh = 1000L * (r + 2);
			GatewayStandIn.device(OLT).power.clear();
			GatewayStandIn.device(OLT).power.add(sample(wh, starts[r].getTimeInMillis()));
			GatewayStandIn.device(OLT).power.add(sample(500, starts[r].getTimeInMillis() - 1));// the period before
			a.findViewById(radios[r]).performClick();
			int n = points[r];
			assertTrue(waitFor(() -> chart.getXValues().size() == n && chart.getYValues().get(0) == wh / 1000.0));
			assertEquals(wh / 1000.0, chart.getYValues().stream().mapToDouble(Double::doubleValue).sum(), 0.001);
		}
	}

	/** The outlet is off line and has left the phone's list since the screen opened: the base-time request's first timeout shows the failure and the empty chart at once, not only at the 8 s limit. */
	@Test
	public void baseTimeTimeoutWithOutletGone() {
		Context c = begin();
		store(c, OLT);
		GatewayStandIn.device(OLT).online = false;
		ElectricityquantityActivity a = Robolectric.buildActivity(ElectricityquantityActivity.class).setup().get();
		LineCharView chart = (LineCharView) a.findViewById(R.id.electricity_lcv);
		new WifiDevicesDao(c).delOutletByUid(OLT, USER);
		later(1600);// the first timeout (1.5 s)
		settle(1000);
		assertEquals(a.getString(R.string.gettingDataFail), toast());
		assertFalse(chart.getXValues().isEmpty());
	}

	/** After the day chart, the outlet goes off line and leaves the phone's list: the week request's first timeout shows the failure at once, not only at the 8 s limit. */
	@Test
	public void statisticsTimeoutWithOutletGone() {
		Context c = begin();
		store(c, OLT);
		ElectricityquantityActivity a = Robolectric.buildActivity(ElectricityquantityActivity.class).setup().get();
		LineCharView chart = (LineCharView) a.findViewById(R.id.electricity_lcv);
		assertTrue(waitFor(() -> !chart.getXValues().isEmpty()));
		GatewayStandIn.device(OLT).online = false;
		new WifiDevicesDao(c).delOutletByUid(OLT, USER);
		assertFalse(a.getString(R.string.gettingDataFail).equals(toast()));
		a.findViewById(R.id.electricityByWeek).performClick();
		later(1600);// the first timeout (1.5 s)
		settle(1000);
		assertEquals(a.getString(R.string.gettingDataFail), toast());
	}
}
