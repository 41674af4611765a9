package jp.co.TelraNia.android.app.quick;

class AEditRadioRunnable implements Runnable {
	final AEditRadioListener listener;

	AEditRadioRunnable(final AEditRadioListener listener) { this.listener = listener; }

	@Override
	public void run() {
		// Reads rotation when the task runs, so the latest choice wins.
		listener.editor.updateOverlay(listener.editor.rotation);
	}
}
