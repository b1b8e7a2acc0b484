/*
 * Stand-in for the QR scanner screen of the bundled ZXing demo (com.Zxing.Demo.CaptureActivity),
 * written for this project from its callers. There is no camera to scan with: the "scanned" text
 * is taken from the intent extra "scan_text", else from the system property bywioi.scan.text, and
 * handed back as the callers expect (RESULT_OK with the text in the extra "id"). With no text the
 * scan is cancelled.
 */
package com.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	public static final String EXTRA_TEXT = "scan_text";
	public static final String TEXT_SETTING = "bywioi.scan.text";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra(EXTRA_TEXT);
		if (text == null) {
			text = System.getProperty(TEXT_SETTING);
		}
		if (text != null && text.length() > 0) {
			setResult(RESULT_OK, new Intent().putExtra("id", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
