package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ModifySocketPwdActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/** Opened as the outlet settings screen opens it, with the outlet in the extra "socket". */
	private static ModifySocketPwdActivity open(Context c) {
		android.content.Intent i = new android.content.Intent(c, ModifySocketPwdActivity.class).putExtra("socket", store(c, OLT));
		return Robolectric.buildActivity(ModifySocketPwdActivity.class, i).setup().get();
	}

	private static void enter(ModifySocketPwdActivity a, String old, String first, String second) {
		((EditText) a.findViewById(R.id.socket_oldpwd_et)).setText(old);
		((EditText) a.findViewById(R.id.socket_newpwd_et)).setText(first);
		((EditText) a.findViewById(R.id.socket_confirmpwd_et)).setText(second);
		a.findViewById(R.id.socket_pwd_save).performClick();
	}

	/** Old and new password entered twice: the outlet takes the new one ("mp") and it is stored. */
	@Test
	public void changePasswordOnOutlet() {
		Context c = begin();
		ModifySocketPwdActivity a = open(c);
		enter(a, "123456", "abc123", "abc123");
		assertTrue(waitFor(() -> "abc123".equals(GatewayStandIn.device(OLT).remotePwd)));
		assertTrue(waitFor(() -> c.getString(R.string.modifyRemotePwd_success).equals(toast())));
		assertEquals("abc123", new WifiDevicesDao(c).queryOutletByUid(OLT, USER).getRemotePassword().trim());
	}

	/** The password rules: each mistake shows its message and nothing is sent to the outlet. */
	@Test
	public void passwordMistakesShowTheirMessages() {
		Context c = begin();
		ModifySocketPwdActivity a = open(c);
		enter(a, "", "abc123", "abc123");
		assertEquals(c.getString(R.string.oldPwdNull), toast());
		enter(a, "123456", "", "");
		assertEquals(c.getString(R.string.firstPwdNull), toast());
		enter(a, "123456", "abcdefghijklm", "abcdefghijklm");
		assertEquals(c.getString(R.string.firstPwdTooLong), toast());
		enter(a, "123456", "abc123", "abc124");
		assertEquals(c.getString(R.string.secondPwdWrong), toast());
		assertTrue(GatewayStandIn.received("mp").isEmpty());
	}
}
