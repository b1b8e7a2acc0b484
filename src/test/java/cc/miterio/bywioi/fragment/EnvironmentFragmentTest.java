package cc.miterio.bywioi.fragment;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertTrue;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.ir.IrTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentFragmentTest {

	@After
	public void tearDown() {
		end();
	}

	/** The environment panel held by the home screen takes the content; its wind button sends the purifier's code through the user's IR box. */
	@Test
	public void windButtonSendsCodeThroughIrBox() {
		store(begin(), IRT);
		WioiBasedFragmentActivity a = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup().get();
		a.setMen1umode(3);
		waitFor(() -> a.findViewById(R.id.e_wind) != null);
		assertTrue(a.findViewById(R.id.e_wind).isShown());
		a.findViewById(R.id.e_wind).performClick();
		assertTrue(waitFor(() -> IrTestSupport.lastSent("5723338BEDE96D3E522A5F8EF96A4E24")));
	}
}
