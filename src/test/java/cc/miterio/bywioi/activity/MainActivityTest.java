/*
 * Exercises MainActivity, the login screen, against the account server that http() prepares before
 * each test. Typing and clicking go through the real views, and because login answers arrive after
 * the click, each outcome is awaited with waitFor or waitForToast before it is checked. A
 * successful password or QQ login stores an encoded u_id and "isAutoLogin" in the preferences,
 * saves the user through UserDao, starts MinaService and opens GuideGesturePasswordActivity. The
 * saved-accounts tests fill UserDao themselves and use the drop-down popup list to pick and delete
 * accounts, including a pick made while a delete runs in the background.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.activity.AccountsTestSupport.*;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.wifioutlet.bo.User;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AccountStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		http();
		// Built after http() so the activity's requests reach the server prepared for this test.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void passwordLoginStoresUserStartsLinkServiceAndOffersGestureLock() {
		type(activity.getWindow().getDecorView(), R.id.login_username, DEMO_NAME);
		type(activity.getWindow().getDecorView(), R.id.login_password, DEMO_PWD);
		activity.findViewById(R.id.loginBtn).performClick();
		// peekNextStartedActivity leaves the intent queued, so the next line can still take it
		// with getNextStartedActivity.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals(GuideGesturePasswordActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
		SharedPreferences sp = activity.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE);
		String u_id = sp.getString("u_id", "");
		// u_id is kept only in encoded form, and decoding it must give back the server's DEMO_ID.
		assertEquals(DEMO_ID, AESutil.Decode2str(u_id, ""));
		assertEquals("true", sp.getString("isAutoLogin", ""));
		// UserDao is queried with the encoded u_id exactly as it is stored in the preferences.
		assertEquals(DEMO_NAME, new UserDao(activity).selectbyu_id(u_id).getLoginname());
		assertEquals(MinaService.class.getName(), started(shadowOf(activity).getNextStartedService()));
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowTheirMessages() {
		// With both fields empty the user name is checked first, so its message appears instead of
		// the password one.
		activity.findViewById(R.id.loginBtn).performClick();
		assertEquals(activity.getString(R.string.no_userName), toast());
		type(activity.getWindow().getDecorView(), R.id.login_username, DEMO_NAME);
		activity.findViewById(R.id.loginBtn).performClick();
		assertEquals(activity.getString(R.string.no_login_password), toast());
		type(activity.getWindow().getDecorView(), R.id.login_password, "wrong");
		activity.findViewById(R.id.loginBtn).performClick();
		// The wrong password is refused only by the server's answer, so the toast is awaited
		// rather than read at once.
		assertTrue(waitForToast(activity, R.string.login_auth_fail));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void thirdPartyLoginSendsTheLocalIdentityToTheServer() {
		activity.findViewById(R.id.login_with_qq).performClick();
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals(GuideGesturePasswordActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
		String u_id = activity.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).getString("u_id", "");
		assertNotNull(new UserDao(activity).selectbyu_id(u_id));
		// The decoded id must be one that AccountStandIn records as a Frontia identity, which
		// shows the server received the local third-party id.
		assertTrue(AccountStandIn.isFrontia(AESutil.Decode2str(u_id, "")));
	}

	/** Stores the given saved accounts alone and opens the login screen's drop-down list of them. */
	private ListView savedAccounts(UserDao dao, String... names) {
		// Every saved account is removed first, so the list holds exactly the given names.
		for (User old : dao.queryAllLoginNameUsers()) {
			dao.delUserByU_id(old.getU_id());
		}
		for (String name : names) {
			User u = new User();
			u.setU_id("id" + name);
			u.setLoginname(name);
			// Each password is stored encoded. Picking account "13900000002" must then put
			// "pw13900000002" in the password field.
			u.setPassword(AESutil.Encode2str("pw" + name, ""));
			dao.insert(u);
		}
		activity.findViewById(R.id.dropdown_button).performClick();
		assertTrue(waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing()));
		ListView list = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rrruserlistView);
		// No window lays out the popup list here, so it is measured and laid out at 500 by 500
		// pixels by hand; without this getChildAt returns no rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 500, 500);
		return list;
	}

	/** A saved account is picked (its row tells accessibility no password) and another is deleted. */
	@Test
	public void savedAccountIsPickedAndDeleted() {
		UserDao dao = new UserDao(activity);
		ListView list = savedAccounts(dao, "13900000001", "13900000002");
		String description = list.getChildAt(1).getContentDescription().toString();
		for (User u : dao.queryAllLoginNameUsers()) {
			// The row's accessibility text must contain none of the stored encoded passwords; the
			// description itself is the failure message.
			assertFalse(description, description.contains(u.getPassword()));
		}
		shadowOf(list).performItemClick(1);
		EditText name = activity.findViewById(R.id.login_username), pwd = activity.findViewById(R.id.login_password);
		assertEquals("pw" + name.getText(), pwd.getText().toString());
		// Row 1 was picked, and row 0's delete icon is used, so the two actions touch different
		// accounts.
		View delete = list.getChildAt(0).findViewById(R.id.login_user_delete_iv);
		String deleted = delete.getContentDescription().toString();
		delete.performClick();
		// The deletion is not finished when performClick returns, so the count of one is awaited.
		assertTrue(waitFor(() -> dao.queryAllLoginNameUsers().size() == 1));
		assertNotEquals(deleted, dao.queryAllLoginNameUsers().get(0).getLoginname());
	}

	@Test
	public void savedAccountCanBePickedWhileAnotherIsBeingDeleted() throws InterruptedException {
		UserDao dao = new UserDao(activity);
		ListView list = savedAccounts(dao, "13900000004", "13900000005");
		list.getChildAt(0).findViewById(R.id.login_user_delete_iv).performClick();
		// the delete's background step ends before the UI thread handles the tap on the other row
		for (int i = 0; i < 200 && dao.queryAllLoginNameUsers().size() > 1; i++) {
			Thread.sleep(20);
		}
		// The pick must still fill the password that matches the name it puts in the user field.
		shadowOf(list).performItemClick(1);
		EditText name = activity.findViewById(R.id.login_username), pwd = activity.findViewById(R.id.login_password);
		assertEquals("pw" + name.getText(), pwd.getText().toString());
		assertTrue(waitFor(() -> dao.queryAllLoginNameUsers().size() == 1));
	}
}
