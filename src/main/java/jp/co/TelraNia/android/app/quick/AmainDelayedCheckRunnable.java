/*
 * Unless the camera failed or Amain was destroyed, reapplies the current overlay and the last
 * button rotation, then unlocks the UI and refreshes the button tint.
 */
package jp.co.TelraNia.android.app.quick;

class AmainDelayedCheckRunnable implements Runnable {
	final AmainDelayRunnable task;

	AmainDelayedCheckRunnable(AmainDelayRunnable task) { this.task = task; }

	@Override
	public void run() {
		if (!task.main.cameraFailed && !task.main.destroyed) {
			task.main.updateOverlay(task.main.overlayIndex);
			task.main.rotateButtons(task.main.lastAngle);
			task.main.uiLocked = false;
			task.main.updateButtonTint();
		}
	}
}
