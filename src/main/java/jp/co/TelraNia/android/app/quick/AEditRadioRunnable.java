package jp.co.TelraNia.android.app.quick;

class AEditRadioRunnable implements Runnable {
	final AEditRadioListener listener;

	AEditRadioRunnable(final AEditRadioListener listener) { this.listener = listener; }

	@Override
	public void run() {
		// Reads overlayIndex when the task runs, so the latest choice wins.
		listener.editor.updateOverlay(listener.editor.overlayIndex);
	}
}
