/*
 * Handler task that applies Amain's overlayIndex through updateOverlay, reading the index when it
 * runs.
 */
package jp.co.TelraNia.android.app.quick;

class AmainRadioRunnable implements Runnable {
	final AmainRadioListener listener;

	AmainRadioRunnable(final AmainRadioListener listener) { this.listener = listener; }

	@Override
	public void run() { listener.main.updateOverlay(listener.main.overlayIndex); }
}
