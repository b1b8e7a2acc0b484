/*
 * Each test builds one screen of the about section under Robolectric after setUp's http() call.
 * The update test waits for the server reply to show the new-version icon and then checks the
 * download intent. The help test lays out the index by hand so an item click can start the content
 * page. The feedback test checks that a bad contact is refused with a toast before a valid one is
 * sent and recorded in AccountStandIn.feedback.
 */
package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.activity.AccountsTestSupport.*;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.AccountStandIn;

@RunWith(RobolectricTestRunner.class)
public class AboutwioiActivityTest {

	@Before
	public void setUp() {
		http();
	}

	@Test
	public void newerVersionOnTheServerIsOfferedForUpdate() {
		AboutwioiActivity a = Robolectric.buildActivity(AboutwioiActivity.class).setup().get();
		assertTrue(waitFor(() -> a.findViewById(R.id.show_newIcon).getVisibility() == View.VISIBLE));
		assertEquals("2", ((TextView) a.findViewById(R.id.new_version_tv)).getText().toString());
		a.findViewById(R.id.version_update_ll).performClick();
		Intent download = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://api.example:8888/update/bywioi.apk", download.getDataString());
	}

	@Test
	public void helpPageOpensFromTheIndex() throws Exception {
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ListView list = h.findViewById(R.id.help_listview);
		// The list is measured and laid out at 480 x 4000 by hand so its rows exist before the
		// item click.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		shadowOf(list).performItemClick(1);
		Intent page = shadowOf(h).getNextStartedActivity();
		String url = page.getStringExtra("url");
		// The asset path is the URL minus its asset-URL prefix. Opening it throws if the help page
		// is not packaged, which fails the test before the WebView is checked.
		h.getAssets().open(url.substring("file:///android_asset/".length())).close();
		HelpContentActivity c = Robolectric.buildActivity(HelpContentActivity.class, page).setup().get();
		assertEquals(url, shadowOf((WebView) c.findViewById(R.id.webview_lifefunction)).getLastLoadedUrl());
	}

	@Test
	public void feedbackReachesTheServer() {
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		View root = f.getWindow().getDecorView();
		type(root, R.id.your_feedback, "The lamp blinks");
		type(root, R.id.your_contact, "not a contact");
		f.findViewById(R.id.confirm_feedback).performClick();
		assertEquals(f.getString(R.string.error_input), toast());
		type(root, R.id.your_contact, "someone@example.com");
		// goodspro_ll picks the problem kind, which the recorded request carries as "02".
		f.findViewById(R.id.goodspro_ll).performClick();
		f.findViewById(R.id.confirm_feedback).performClick();
		assertTrue(waitForToast(f, R.string.feedback_success));
		// Only the last recorded feedback is read, so entries left by earlier sends do not matter.
		Map<String, String> sent = AccountStandIn.feedback.get(AccountStandIn.feedback.size() - 1);
		assertEquals("The lamp blinks", sent.get("opinion"));
		assertEquals("someone@example.com", sent.get("contact"));
		assertEquals("02", sent.get("problem"));
	}
}
