package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.activity.AccountsTestSupport.*;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccountStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserManagerActivityTest {
	private String phone;
	private AccountStandIn.User user;

	@Before
	public void setUp() {
		http();
		phone = "1360000" + (1000 + (int) (Math.random() * 8999));
		AccountStandIn.addUser(phone, "pw-1");
		user = AccountStandIn.find(phone);
		user.uOtherName = "Ann";
		user.birthday = "1990-05-07";
		// Gender "1" is shown as the female label.
		user.gender = "1";
		loginLocally(RuntimeEnvironment.getApplication(), user.u_id, phone, "pw-1");
	}

	@Test
	public void profileIsLoadedAndSaved() {
		UserManagerActivity a = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		EditText nickname = a.findViewById(R.id.nickname);
		assertTrue(waitFor(() -> "Ann".equals(nickname.getText().toString())));
		assertEquals("1990-05-07", ((TextView) a.findViewById(R.id.birthday_a)).getText().toString());
		assertEquals(a.getString(R.string.female), ((TextView) a.findViewById(R.id.gender_a)).getText().toString());
		nickname.setText("Anna");
		a.findViewById(R.id.save).performClick();
		// Saving sends the whole profile: the nickname changes and the gender set in setUp is
		// kept.
		assertTrue(waitForToast(a, R.string.improve_success));
		assertEquals("Anna", user.uOtherName);
		assertEquals("1", user.gender);
	}

	@Test
	public void passwordChangeChecksTheOldPassword() {
		UserManagerActivity a = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		a.findViewById(R.id.changepass).performClick();
		View root = a.getWindow().getDecorView();
		type(root, R.id.oldpass, "not-it");
		type(root, R.id.newpass, "pw-2");
		type(root, R.id.comfirmpass, "pw-2");
		a.findViewById(R.id.save).performClick();
		// A wrong old password is refused with its message; the dialog's three fields are then
		// typed again for the second try.
		assertTrue(waitForToast(a, R.string.fail_oldpwd));
		type(root, R.id.oldpass, "pw-1");
		type(root, R.id.newpass, "pw-2");
		type(root, R.id.comfirmpass, "pw-2");
		a.findViewById(R.id.save).performClick();
		assertTrue(waitForToast(a, R.string.success_pwd_revise));
		assertEquals("pw-2", user.password);
		// The new password is also kept in the preferences, encoded with AESutil; decoding it must
		// give the new password back.
		String saved = a.getSharedPreferences(cc.miterio.bywioi.constants.Constant.FILE_NAME, Context.MODE_PRIVATE).getString("password", "");
		assertEquals("pw-2", cc.miterio.bywioi.util.AESutil.Decode2str(saved, ""));
	}

	@Test
	public void phoneIsBoundWithCaptcha() {
		user.phoneNumber = "";
		user.name = "guest" + phone;
		AccountBindPhoneActivity a = Robolectric.buildActivity(AccountBindPhoneActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		type(root, R.id.bind_phone_text, phone);
		a.findViewById(R.id.get_bind_captcha).performClick();
		assertTrue(waitFor(() -> AccountStandIn.captcha("bindPhoneCaptcha", phone) != null));
		type(root, R.id.bind_phone_captcha, AccountStandIn.captcha("bindPhoneCaptcha", phone));
		type(root, R.id.bind_phone_password, "pw-3");
		a.findViewById(R.id.bind_button).performClick();
		assertTrue(waitFor(a::isFinishing));
		assertEquals(phone, user.phoneNumber);
		assertEquals("pw-3", user.password);
	}

	@Test
	public void phoneIsChangedFromTheAccountRow() {
		user.phoneNumber = phone;
		UserManagerActivity m = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		assertTrue(waitFor(() -> phone.equals(((TextView) m.findViewById(R.id.phone_number_a)).getText().toString())));
		m.findViewById(R.id.phone_number).performClick();
		AccountUpdataPhoneActivity a = Robolectric.buildActivity(AccountUpdataPhoneActivity.class,
				shadowOf(m).getNextStartedActivity()).setup().get();
		// Swaps the first three digits for 135 and keeps the rest, e.g. 13600001234 becomes
		// 13500001234.
		String newPhone = "135" + phone.substring(3);
		View root = a.getWindow().getDecorView();
		type(root, R.id.new_phone_text, newPhone);
		a.findViewById(R.id.get_new_captcha).performClick();
		assertTrue(waitFor(() -> AccountStandIn.captcha("updataPhoneCaptcha", newPhone) != null));
		type(root, R.id.new_phone_captcha, AccountStandIn.captcha("updataPhoneCaptcha", newPhone));
		a.findViewById(R.id.new_button).performClick();
		assertTrue(waitFor(a::isFinishing));
		assertEquals(newPhone, user.phoneNumber);
		// The local user row's login name follows the new number too.
		assertEquals(newPhone, new UserDao(a).selectbyu_id(MicroSmartApplication.getInstance().getU_id()).getLoginname());
	}

	@Test
	public void gestureLockIsTurnedOffAndChangedHere() {
		UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
		String u_id = MicroSmartApplication.getInstance().getU_id();
		dao.updategesturepdpwByU_id(u_id, AESutil.Encode2str("0125", ""));
		dao.updateisgesturepdByU_id(u_id, "true");
		UserManagerActivity m = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		// The gesture lock starts on with pattern 0125 stored encoded; the change row opens the
		// pattern-creation screen.
		m.findViewById(R.id.revise_pass).performClick();
		assertEquals(CreateGesturePasswordActivity.class.getName(), started(shadowOf(m).getNextStartedActivity()));
		// Each tap of the switch flips the stored flag: true to false, then back to true.
		m.findViewById(R.id.lock_btn).performClick();
		assertEquals("false", dao.selectbyu_id(u_id).getIsgesturespd());
		m.findViewById(R.id.lock_btn).performClick();
		assertEquals("true", dao.selectbyu_id(u_id).getIsgesturespd());
	}

	@Test
	public void gestureSwitchWithoutLocalUserRowDoesNothing() {
		// With the local user row deleted, the switch starts nothing and leaves the screen open.
		new UserDao(RuntimeEnvironment.getApplication()).delUserByU_id(MicroSmartApplication.getInstance().getU_id());
		UserManagerActivity m = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		m.findViewById(R.id.lock_btn).performClick();
		assertNull(shadowOf(m).getNextStartedActivity());
		assertFalse(m.isFinishing());
	}
}
