/*
 * Dialog click handler that finishes the Amain it holds, whichever button was clicked.
 */
package jp.co.TelraNia.android.app.quick;

import android.content.DialogInterface;

class AmainCloseListener implements DialogInterface.OnClickListener {
	final Amain main;

	AmainCloseListener(final Amain main) { this.main = main; }

	@Override
	public void onClick(DialogInterface dialog, int which) { main.finish(); }
}
