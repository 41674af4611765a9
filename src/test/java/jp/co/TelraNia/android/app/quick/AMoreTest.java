/*
 * Checks that the More screen's content is a WebView with a MoreWebViewClient, and that the last
 * URL it loaded is Amain.developerUri.
 */
package jp.co.TelraNia.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AMoreTest {
	@Test
	public void showsDeveloperPageInWebView() {
		AMore more = Robolectric.setupActivity(AMore.class);
		// android.R.id.content is the frame that setContentView fills, so its first child is the
		// WebView.
		WebView web = (WebView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getWebViewClient() instanceof MoreWebViewClient);
		assertEquals(Amain.developerUri.toString(), shadowOf(web).getLastLoadedUrl());
	}
}
