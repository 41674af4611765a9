/*
 * Builds the captured photo with the overlay drawn on it, shows it, and hands it to Amain for
 * saving. The bytes are decoded, mirrored for the front camera, and drawn onto a new ARGB bitmap;
 * the overlay view's screenshot is stretched to the photo size, turned -90 degrees and drawn over
 * the photo. That composite, turned 90 degrees, becomes the on-screen preview; a copy turned by
 * the device angle replaces pictureBitmap, and a posted AmainPictureDoneRunnable saves it. Null
 * data or any exception unlocks the UI and refreshes the button tint instead.
 */
package jp.co.TelraNia.android.app.quick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.TelraNia.android.app.quicknfzl.R;

class AmainPictureCallback implements Camera.PictureCallback {
	final Amain main;

	AmainPictureCallback(Amain main) { this.main = main; }

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		// With no data nothing is built, and the bitmaps from the previous capture are left as
		// they are.
		if (data == null) {
			main.uiLocked = false;
			main.updateButtonTint();
			return;
		}

		// The four bitmaps from the previous capture are recycled and cleared before new ones are
		// made.
		if (main.previewBitmap != null) {
			if (!main.previewBitmap.isRecycled()) main.previewBitmap.recycle();
			main.previewBitmap = null;
		}

		if (main.overlayBitmap != null) {
			if (!main.overlayBitmap.isRecycled()) main.overlayBitmap.recycle();
			main.overlayBitmap = null;
		}

		if (main.pictureBitmap != null) {
			if (!main.pictureBitmap.isRecycled()) main.pictureBitmap.recycle();
			main.pictureBitmap = null;
		}

		if (main.scaledBitmap != null) {
			if (!main.scaledBitmap.isRecycled()) main.scaledBitmap.recycle();
			main.scaledBitmap = null;
		}

		System.gc();

		try {
			main.previewBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			int width = main.previewBitmap.getWidth();
			int height = main.previewBitmap.getHeight();

			int angle = 0;

			// The angle is read only when a sensor manager exists; otherwise it stays 0, which
			// gives rotation 90 below.
			if (main.mSensorManager != null)
				/* ラジアンをdegreeに換算 */
				try {
					angle = main.radiansToDegrees(main.orientationValues[2]); }
				catch (Exception e) {}

			Matrix matrix = new Matrix();

			// When isFrontCamera is set, the capture is mirrored left to right.
			if (main.isFrontCamera) {
				matrix.preScale(-1.0f, 1.0f);
				// Mirroring keeps the size, so width and height still describe the bitmap.
				main.previewBitmap = Bitmap.createBitmap(main.previewBitmap, 0, 0, width, height, matrix, true);
			}

			// setRotate replaces the mirror scale, so from here on the matrix only rotates.
			matrix.setRotate(-90);

			main.overlayBitmap = main.overlayView.getScreenshot();

			// A screenshot of a different size is stretched to the photo's size; e.g. a 720x1280
			// screenshot over a 1280x720 photo becomes 1280x720, then the -90 turn makes it
			// 720x1280 before it is drawn into the 1280x720 rectangle.
			if (main.overlayBitmap.getWidth() != width ||
					main.overlayBitmap.getHeight() != height)
				main.overlayBitmap = Bitmap.createScaledBitmap(main.overlayBitmap, width, height, true);

			main.overlayBitmap = Bitmap.createBitmap(main.overlayBitmap, 0, 0, width, height, matrix, true);

			main.pictureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(main.pictureBitmap);

			Paint paint = new Paint();
			paint.setFilterBitmap(true);

			// The photo is drawn first and the overlay over it, each filling the whole rectangle
			// with filtered scaling.
			canvas.drawBitmap(main.previewBitmap, null, new Rect(0, 0, width, height), paint);
			canvas.drawBitmap(main.overlayBitmap, null, new Rect(0, 0, width, height), paint);

			// Once drawn, both sources are recycled; only pictureBitmap and then scaledBitmap
			// remain.
			if (main.previewBitmap != null) {
				if (!main.previewBitmap.isRecycled()) main.previewBitmap.recycle();
				main.previewBitmap = null;
			}

			if (main.overlayBitmap != null) {
				if (!main.overlayBitmap.isRecycled()) main.overlayBitmap.recycle();
				main.overlayBitmap = null;
			}

			System.gc();

			matrix.setRotate(90);

			// scaledBitmap is the composite turned 90 degrees, shown in iv_picture at previewWidth
			// by previewHeight.
			main.scaledBitmap = Bitmap.createBitmap(main.pictureBitmap, 0, 0, width, height, matrix, true);

			ImageView iv_picture = (ImageView) main.findViewById(R.id.iv_picture);

			ViewGroup.LayoutParams layoutParams = iv_picture.getLayoutParams();
			layoutParams.width = main.previewWidth;
			layoutParams.height = main.previewHeight;
			iv_picture.setLayoutParams(layoutParams);

			iv_picture.setImageBitmap(main.scaledBitmap);
			iv_picture.setVisibility(View.VISIBLE);

			main.cont_back.setVisibility(View.VISIBLE);
			main.cont_snd_sns.setVisibility(View.VISIBLE);

			// The snapped device angle picks the turn for the saved picture: angle 0 gives 90, 90
			// gives 180, 180 gives -90, -90 gives 0; values outside every band keep 90.
			int rotation = 90;
			/*  0 */ if ((angle > -45 && angle <= 0) || (angle > 0 && angle <= 45)) rotation = 90;
			/* 90 */ else if (angle > 45 && angle <= 135) rotation = 180;
			/*180 */ else if ((angle > 135 && angle <= 180) || (angle >= -180 && angle <= -135)) rotation = -90;
			/*-90 */ else if (angle > -135 && angle <= -45) rotation = 0;

			matrix.setRotate(rotation);

			main.pictureBitmap = Bitmap.createBitmap(main.pictureBitmap, 0, 0, width, height, matrix, true);
			// Saving is queued on Amain's handler rather than run inside this callback.
			main.handler.post(new AmainPictureDoneRunnable(this));

			main.frozen = true;
		} catch (Exception e) {
			// Any exception lands here; e.g. when the bytes cannot be decoded, decodeByteArray
			// returns null and getWidth throws.
			main.uiLocked = false;
			main.updateButtonTint();
		}
	}
}
