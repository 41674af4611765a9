/*
 * Closes the AEdit it was given by calling its finish method, whichever dialog button was clicked.
 */
package jp.co.TelraNia.android.app.quick;

import android.content.DialogInterface;

class AEditCloseListener implements DialogInterface.OnClickListener {
	final AEdit editor;

	AEditCloseListener(final AEdit editor) { this.editor = editor; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		editor.finish();
	}
}
