/*
 * Turns accelerometer and magnetic field readings into a device roll angle, snaps it to 0, 90, 180
 * or -90, and rotates Amain's buttons when the snapped value changes. Each reading is copied into
 * Amain's accelValues or magnetValues; the two together give a rotation matrix, remapped onto the
 * X and Z axes, whose orientation fills Amain's orientationValues. Element 2 of that array goes
 * through Amain's radiansToDegrees, and the snapped result is kept in lastAngle, which
 * AmainDelayedCheckRunnable reuses.
 */
package jp.co.TelraNia.android.app.quick;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class AmainOrientationListener implements SensorEventListener {
	final Amain main;

	AmainOrientationListener(final Amain main) { this.main = main;	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			// An unreliable reading is skipped, leaving lastAngle unchanged.
			if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE)
			{
				// success turns false only when copying the values throws; other sensor types
				// leave it true, so orientation is recomputed from the stored arrays.
				boolean success = true;
				switch (event.sensor.getType()) {
					case Sensor.TYPE_ACCELEROMETER:
						try {
							main.accelValues = event.values.clone(); }
						catch (Exception e) { success = false; }
						break;
					case Sensor.TYPE_MAGNETIC_FIELD:
						try {
							main.magnetValues = event.values.clone(); }
						catch (Exception e) { success = false; }
						break;
				}

				if (success) {
					float[] R = new float[16];  //transformation matrix
					float[] I = new float[16];  //inclination
					float[] RR = new float[16]; //remap

					// Until both sensors have reported, one array is null, this throws, and the
					// outer catch resets lastAngle to 0.
					SensorManager.getRotationMatrix(R, I, main.accelValues, main.magnetValues);
					SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, RR);
					SensorManager.getOrientation(RR, main.orientationValues);
				}

				// angle stays 0 if the conversion throws. It is then snapped into bands whose
				// upper edge belongs to the band: 100 gives 90, -150 gives 180, -60 gives -90, 45
				// gives 0, -45 gives -90, and anything outside -180 to 180 gives 0.
				int angle = 0;
				/* ラジアンをdegreeに換算 */
				try {
					angle = main.radiansToDegrees(main.orientationValues[2]); }
				catch (Exception e) {}

				/*  0 */ if ((angle > -45 && angle <= 0) || (angle > 0 && angle <= 45)) angle = 0;
				/* 90 */ else if (angle > 45 && angle <= 135) angle = 90;
				/*180 */ else if ((angle > 135 && angle <= 180) || (angle >= -180 && angle <= -135)) angle = 180;
				/*-90 */ else if (angle > -135 && angle <= -45) angle = -90;
				else angle = 0;

				// rotateButtons runs only when the band changes, so repeated readings in one band
				// do not call it again.
				if (main.lastAngle != angle) main.rotateButtons(angle);

				main.lastAngle = angle;
			}
		} catch (Exception e) { main.lastAngle = 0; }
	}
}
