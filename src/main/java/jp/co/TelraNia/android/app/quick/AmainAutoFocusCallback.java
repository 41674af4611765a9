/*
 * Auto-focus callback for Amain whose handler does nothing with the success flag or the camera.
 */
package jp.co.TelraNia.android.app.quick;

import android.hardware.Camera;

class AmainAutoFocusCallback implements Camera.AutoFocusCallback {
	final Amain main;

	AmainAutoFocusCallback(Amain main) { this.main = main; }

	@Override
	public void onAutoFocus(boolean success, Camera camera) {}
}
