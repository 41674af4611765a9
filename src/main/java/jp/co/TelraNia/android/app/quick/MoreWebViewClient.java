/*
 * Keeps a reference to AMore and leaves all WebViewClient behaviour as inherited.
 */
package jp.co.TelraNia.android.app.quick;

import android.webkit.WebViewClient;

class MoreWebViewClient extends WebViewClient {
	final AMore more;

	MoreWebViewClient(AMore more) { this.more = more; }
}
