/*
 * Task that loads an image URI into the editor's canvas view.
 */
package jp.co.TelraNia.android.app.quick;

import android.net.Uri;

class AEditLoadUriRunnable implements Runnable {
	final AEdit editor;

	private final Uri uri;

	AEditLoadUriRunnable(AEdit editor, Uri uri) {
		this.editor = editor;
		this.uri = uri;
	}

	@Override
	public void run() {
		// viewWidth and viewHeight are read when the task runs, not when it is created, so they
		// must be set by then.
		editor.canvasView.setImage(uri, editor.viewWidth, editor.viewHeight);
	}
}
