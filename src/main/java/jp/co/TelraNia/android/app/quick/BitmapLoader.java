/*
 * Static helpers that decode an image from a URI into a bitmap no larger than needed. On KitKat
 * and later, loadScaledBitmap reads the bounds through the content resolver, then decodes again
 * with a power-of-two sample size. On older versions it resolves the URI to a file path through
 * MediaStore, samples by a rounded-up ratio, and turns the result by its Exif orientation using
 * readExifRotation and rotateBitmap. Running out of memory makes it retry with half the requested
 * size; other exceptions are swallowed.
 */
package jp.co.TelraNia.android.app.quick;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

	// 回転角度の設定
	public static int readExifRotation(String filepath) {
		// Gives 90, 180 or 270 for the matching Exif rotation tags, and 0 for a missing,
		// unreadable or other tag, mirrored ones included.
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
			Log.e("MobilePhotoPrint", "cannot read exif");
			e.printStackTrace();
		}

		int i = 0;
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

			if (orientation != -1) {
				switch(orientation){
				case ExifInterface.ORIENTATION_ROTATE_90:
					i = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					i = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					i = 270;
					break;
				default:
					i = 0;
				}
			}
		}
		Log.e("eeee", "i is " + i);
		return i;
	}

	/**
	 * Utility function for decoding an image. The image is downsampled when
	 * its longer side reaches reqWidth; on older platforms it is also rotated
	 * according to its Exif orientation.
	 */
	public static Bitmap loadScaledBitmap(final Context context, Uri uri,
			int reqWidth) {
		Bitmap imgBitmap = null;
		InputStream in = null;


		try {
			// From KitKat the URI is read as a stream, never as a file path.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				BitmapFactory.Options options = new BitmapFactory.Options();
				in = context.getContentResolver().openInputStream(uri);
				// The first pass fills only outWidth and outHeight and uses up the stream, which
				// is why it is opened again for the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				in.close();

				in = context.getContentResolver().openInputStream(uri);

				int widthTmp = options.outWidth;
				int heightTmp = options.outHeight;

				// scale is the longer side divided by reqWidth once either side reaches reqWidth;
				// e.g. 3000x2000 with 1200 gives 2.5.
				float scale = 1.0f;
				if(widthTmp >= reqWidth || heightTmp >= reqWidth){
					if(widthTmp > heightTmp){
						scale = widthTmp / (float)reqWidth;
					} else {
						scale = heightTmp / (float)reqWidth;
					}
				}

				// From 1.4 to 2 the image decodes at half size; above 2, at the largest power of two
				// within the scale, so 3000x2000 becomes 1500x1000 and 4800x1000 becomes 1200x250.
				if (scale > 1.4 && scale <= 2.0f) {
					options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					imgBitmap = BitmapFactory.decodeStream(in, null, options);
				} else if (scale > 2.0f) {
					options = new BitmapFactory.Options();
					int inSampleSize = 2;
					// Each pass records the current power of two and then doubles it; for scale 5,
					// 2 and then 4 are recorded, and 8 ends the loop, so the sample size is 4.
					while ( inSampleSize <= scale) {
						options.inSampleSize = inSampleSize;
						inSampleSize = inSampleSize * 2;
					}
					imgBitmap = BitmapFactory.decodeStream(in, null, options);
				} else {
					// A scale of up to 1.4 decodes at full size, so a 1600 px side with reqWidth
					// 1200 (scale 1.33) stays 1600 px.
					imgBitmap = BitmapFactory.decodeStream(in);
				}
			} else {
				// getFilePath reads MediaStore's DATA column for the URI; if no file exists at
				// that path, imgBitmap stays null.
				String url = getFilePath(context, uri);
				File file = new File(url);
				if(file.exists()){
					BitmapFactory.Options options;
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(url, options);
					int height = options.outHeight;
					int width = options.outWidth;
					// Here a side must exceed reqWidth, so a side exactly equal to it decodes
					// without sampling.
					if (height > reqWidth || width > reqWidth) {
						// Sample by the ratio of the longer side to the
						// requested size, rounded up.
						if (width > height) {
							// e.g. 2500x1000 with reqWidth 1200 gives ceil(2.08) = 3.
							options.inSampleSize = (int) Math
									.ceil((float) width / (float) reqWidth);
						} else {
							options.inSampleSize = (int) Math
									.ceil((float) height / (float) reqWidth);
						}
						options.inJustDecodeBounds = false;
						options.inPurgeable = true;
						options.inDither = true;
						imgBitmap = BitmapFactory.decodeFile(url, options);
						// Sampled or not, the decoded bitmap is turned by its Exif angle, e.g. 90
						// for a ROTATE_90 tag.
						imgBitmap = rotateBitmap(imgBitmap, readExifRotation(url));
					} else {
						imgBitmap = BitmapFactory.decodeFile(url, null);
						imgBitmap = rotateBitmap(imgBitmap, readExifRotation(url));
					}

				}
			}

		} catch (OutOfMemoryError e) {
			// 縮小は失敗したので、わからないけどとにかく縮小すれば

			e.printStackTrace();
			// A bitmap already decoded is recycled, and the whole load is repeated with half the
			// width, e.g. 1200 then 600; the retry's result is returned.
			if (imgBitmap != null) {
				if (!imgBitmap.isRecycled()) {
					imgBitmap.recycle();
					imgBitmap = null;
				}
			}
			imgBitmap = loadScaledBitmap(context, uri, (int)(reqWidth * 0.5));
		} catch (Exception e) {
		} finally {
			// The stream is closed also when decoding fails.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		// Null when the file is missing, decoding fails, or an exception is thrown before a bitmap
		// is assigned.
		return imgBitmap;

	}

	// ビットマップを回転
	public static Bitmap rotateBitmap(Bitmap src, int degree) {
		// Matrixオブジェクトのインスタンス化
		if(degree != 0 && src != null ){
			// Rotates about the centre; createBitmap sizes the result to the rotated bounds, so 90
			// or 270 swaps width and height.
			Matrix mat = new Matrix();
			mat.setRotate(degree, (float) src.getWidth() / 2,
					(float) src.getHeight() / 2);
			// If memory runs out, the source is returned unrotated.
			try {
				Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
						src.getHeight(), mat, true);

				// createBitmap may hand back the source itself; only a distinct copy lets the
				// source be recycled.
				if (src != dst) {
					src.recycle();
					src = dst;
				}

			} catch (OutOfMemoryError e) {
			}
		}
		// A degree of 0 or a null source returns src as given.
		return src;
	}

	/**
	 * Queries the URI for the DATA column and returns the first row's value; the cursor is closed
	 * whether or not this succeeds.
	 */
	public static String getFilePath(Context context, Uri imgUri) {


		Cursor cursor = null;
		try
		{
		String[] proj = { MediaStore.Images.Media.DATA };
		cursor = context.getContentResolver().query(imgUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// With no rows getString throws, and the exception reaches the caller, where
		// loadScaledBitmap swallows it.
		cursor.moveToFirst();
		return cursor.getString(column_index);
		} finally
		{
		if (cursor != null)
		{
			cursor.close();
		}
		}

	}
}
