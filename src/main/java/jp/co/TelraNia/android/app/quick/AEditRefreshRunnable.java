/*
 * Task that, when run, calls the editor's saveBitmap method.
 */
package jp.co.TelraNia.android.app.quick;

class AEditRefreshRunnable implements Runnable {
	final AEdit editor;

	AEditRefreshRunnable(AEdit editor) { this.editor = editor; }

	@Override
	public void run() {
		editor.saveBitmap();
	}
}
