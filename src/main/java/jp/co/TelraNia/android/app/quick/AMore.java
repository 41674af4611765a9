/*
 * Shows the page at Amain.developerUri in a WebView that fills the screen and whose WebViewClient
 * is a MoreWebViewClient.
 */
package jp.co.TelraNia.android.app.quick;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * More screen: the developer's page in a WebView.
 */
public class AMore extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new MoreWebViewClient(this));
		setContentView(webView);
		webView.loadUrl(Amain.developerUri.toString());
	}
}
