/*
 * Handler task that calls Amain's savePicture once AmainPictureCallback has built pictureBitmap.
 */
package jp.co.TelraNia.android.app.quick;

class AmainPictureDoneRunnable implements Runnable {
	final AmainPictureCallback pictureCallback;

	AmainPictureDoneRunnable(AmainPictureCallback pictureCallback) { this.pictureCallback = pictureCallback; }

	@Override
	public void run() { pictureCallback.main.savePicture(); }
}
