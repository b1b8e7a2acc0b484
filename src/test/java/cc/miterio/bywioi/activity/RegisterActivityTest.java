/*
 * Covers account creation on RegisterActivity and password recovery through SafetyCenterActivity
 * and ResetpwdActivity against the server prepared by http(). Captchas are read back from
 * AccountStandIn by purpose and phone, so the tests can type the real code. Local checks such as
 * mismatched passwords show their toast at once, while server answers are awaited. The last checks
 * read the account the server now holds.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.activity.AccountsTestSupport.*;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cc.miterio.bywioi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AccountStandIn;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() {
		http();
	}

	@Test
	public void registerWithPhoneCaptchaAndPassword() {
		String phone = "13711112222";
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		type(root, R.id.phone_number_input_box, phone);
		a.findViewById(R.id.captchaBut).performClick();
		// The captcha button becoming disabled is taken as the sign that the request went out.
		assertTrue(waitFor(() -> !a.findViewById(R.id.captchaBut).isEnabled()));
		String captcha = AccountStandIn.captcha("registerCaptcha", phone);
		type(root, R.id.password_input_box, "secret1");
		type(root, R.id.password_check_input_box, "secret2");
		a.findViewById(R.id.confirm).performClick();
		// Mismatched passwords are refused before any request, so the toast is read at once.
		assertEquals(a.getString(R.string.errRuPwd), toast());
		type(root, R.id.password_check_input_box, "secret1");
		// Picks a code that surely differs from the real one: "000000", or "111111" when the real
		// code is "000000".
		type(root, R.id.captcha_input_box, captcha.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.confirm).performClick();
		assertTrue(waitForToast(a, R.string.register_captcha_error));
		type(root, R.id.captcha_input_box, captcha);
		a.findViewById(R.id.confirm).performClick();
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), started(shadowOf(a).getNextStartedActivity()));
		// The account is stored with the confirmed password.
		assertEquals("secret1", AccountStandIn.find(phone).password);
	}

	@Test
	public void forgottenPasswordIsResetThroughCaptcha() {
		String phone = "13722223333";
		String plainId = AccountStandIn.addUser(phone, "old-pw");
		SafetyCenterActivity s = Robolectric.buildActivity(SafetyCenterActivity.class).setup().get();
		View root = s.getWindow().getDecorView();
		// A phone number with no account must be refused before any captcha is sent.
		type(root, R.id.moblie_safety, "13799999999");
		s.findViewById(R.id.captchaBut_safety).performClick();
		assertTrue(waitForToast(s, R.string.noThisPhoneUser));
		type(root, R.id.moblie_safety, phone);
		s.findViewById(R.id.captchaBut_safety).performClick();
		assertTrue(waitForToast(s, R.string.captcha_send_success));
		type(root, R.id.captcha_safety_input, AccountStandIn.captcha("recoverCaptcha", phone));
		s.findViewById(R.id.next_safety).performClick();
		assertTrue(waitFor(() -> shadowOf(s).peekNextStartedActivity() != null));
		Intent reset = shadowOf(s).getNextStartedActivity();
		assertEquals(ResetpwdActivity.class.getName(), started(reset));

		// Built from the intent SafetyCenterActivity sent, so it receives whatever that screen
		// passed to identify the account.
		ResetpwdActivity r = Robolectric.buildActivity(ResetpwdActivity.class, reset).setup().get();
		type(r.getWindow().getDecorView(), R.id.input_new_pwd, "new-pw");
		type(r.getWindow().getDecorView(), R.id.input_check_pwd, "new-pw");
		r.findViewById(R.id.confirm_safety).performClick();
		assertTrue(waitFor(() -> shadowOf(r).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), started(shadowOf(r).getNextStartedActivity()));
		assertEquals("new-pw", AccountStandIn.find(phone).password);
		// Resetting the password keeps the id returned by addUser.
		assertEquals(plainId, AccountStandIn.find(phone).u_id);
	}
}
