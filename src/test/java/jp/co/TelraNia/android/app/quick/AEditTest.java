/*
 * Robolectric tests of the editor screen. Each test makes a half red, half blue PNG, shares it
 * through a SEND intent, and runs the main looper so the load that onCreate posted runs. It then
 * checks the loaded and framed view, dragging and zooming, the choice of frame, saving, the error
 * dialog when no image is sent, and the release of bitmaps on destroy. Colour checks use
 * assertColor and frame from AmainTest.
 */
package jp.co.TelraNia.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static jp.co.TelraNia.android.app.quick.AmainTest.assertColor;
import static jp.co.TelraNia.android.app.quick.AmainTest.frame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.TelraNia.android.app.quicknfzl.R;

@RunWith(RobolectricTestRunner.class)
public class AEditTest {
	private ActivityController<AEdit> controller;
	private AEdit editor;

	/** A shared picture, red on its left half and blue on its right. */
	private static Uri picture(int width, int height) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		// For a 400x200 picture this is 200 * 200 blue pixels, written with stride width / 2 from
		// column width / 2, so only the right half turns blue.
		int[] blue = new int[width / 2 * height];
		Arrays.fill(blue, Color.BLUE);
		b.setPixels(blue, 0, width / 2, width / 2, 0, width / 2, height);
		// PNG is lossless and ignores the quality argument, so the editor reads back exact red and
		// blue.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Shares the picture with the app as another app does: the SEND intent resolves to the editor. */
	private AEdit share(Uri uri) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
		// A null uri leaves EXTRA_STREAM out, which the editor answers with its error dialog.
		if (uri != null) send.putExtra(Intent.EXTRA_STREAM, uri);
		// resolveActivity returns null when no manifest entry takes a SEND of image/png, so the
		// test fails there before the editor starts.
		send.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0)
				.activityInfo.getComponentName());
		controller = Robolectric.buildActivity(AEdit.class, send).setup();
		// Runs the Handler post from onCreate that loads the shared uri; before it runs, the image
		// is not yet in the view.
		shadowOf(Looper.getMainLooper()).idle();
		return editor = controller.get();
	}

	@Test
	public void sharedImageIsTurnedFittedAndFramed() throws Exception {
		share(picture(400, 200));
		assertSame(editor.findViewById(R.id.layout_edit), editor.canvasView.getParent());
		Bitmap shown = editor.canvasView.getScreenshot();
		assertEquals(editor.viewWidth, shown.getWidth());
		assertEquals(editor.viewHeight, shown.getHeight());
		// Landscape is turned a quarter clockwise, so its left half (red) lies above its right.
		assertColor(Color.RED, shown.getPixel(editor.viewWidth / 2, editor.viewHeight / 2 - 40));
		assertColor(Color.BLUE, shown.getPixel(editor.viewWidth / 2, editor.viewHeight / 2 + 40));
		// With overlayIndex at its start value of 0, the frame shown is over_15, compared by its
		// top-left pixel.
		assertEquals(frame(R.drawable.over_15), editor.overlayView.getOverlayBitmap().getPixel(0, 0));
	}

	@Test
	public void largeImageLoadsAtMost1200PxLong() throws Exception {
		share(picture(4800, 1000));
		// Reads the ImageEditView's private field named editor, which holds the ZoomImageView.
		ZoomImageView image = ReflectionHelpers.getField(editor.canvasView, "editor");
		// The 4800 px long side comes down to 1200, a quarter of its size.
		assertEquals(1200, image.getImage().getWidth());
	}

	private void touch(int action, float... xy) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < fingers.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// The arguments after the coordinates give zero meta state, zero buttons, precision 1 in x
		// and y, and zero device id, edge flags, source and flags. The event goes straight to the
		// view, so the coordinates are view-local.
		editor.canvasView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void oneFingerDragsAndTwoZoom() throws Exception {
		share(picture(400, 200));
		int x = editor.viewWidth / 2, y = editor.viewHeight / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y + 80);
		// After an 80 px drag down, the red that lay at y - 40 now lies at y + 40.
		assertColor(Color.RED, editor.canvasView.getScreenshot().getPixel(x, y + 40));

		ZoomImageView image = ReflectionHelpers.getField(editor.canvasView, "editor");
		// mapRadius(1) measures how much the matrix scales a unit length, which is its zoom.
		float scale = image.getImageMatrix().mapRadius(1);
		// The second finger goes down as pointer index 1, which sits in the action's index bits.
		// The two fingers start 100 px apart.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 50, y, x + 50, y);
		touch(MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y);
		// Moving the fingers from 100 px apart to 200 px apart doubles the zoom. The check allows
		// 0.01 of error.
		assertEquals(2 * scale, image.getImageMatrix().mapRadius(1), 0.01f);
	}

	@Test
	public void radioButtonChangesFrame() throws Exception {
		share(picture(400, 200));
		// erB_over_00 selects overlay 1, which is the over_00 frame.
		editor.findViewById(R.id.erB_over_00).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, editor.overlayIndex);
		assertEquals(frame(R.drawable.over_00), editor.overlayView.getOverlayBitmap().getPixel(0, 0));
	}

	@Test
	public void saveWritesFramedPictureAtViewSize() throws Exception {
		share(picture(400, 200));
		editor.findViewById(R.id.btn_save).performClick();
		// The click only turns on save mode and posts a refresh, so idling is needed for the save
		// itself to run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(editor.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		// The file the media scanner was given is the saved JPEG.
		String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "QuickFrame"), new File(path).getParentFile());
		byte[] jpeg = Files.readAllBytes(new File(path).toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(editor.viewWidth, saved.getWidth());
		assertEquals(editor.viewHeight, saved.getHeight());
		assertColor(Color.RED, saved.getPixel(editor.viewWidth / 2, editor.viewHeight / 2 - 40));
		assertColor(Color.BLUE, saved.getPixel(editor.viewWidth / 2, editor.viewHeight / 2 + 40));
		// x = 2 at half height lies on the frame's left border. assertColor allows for JPEG error.
		assertColor(frame(R.drawable.over_15), saved.getPixel(2, editor.viewHeight / 2));
	}

	@Test
	public void withoutImageErrorDialogClosesEditor() {
		share(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(editor.getString(R.string.appErrorMess), shadowOf(dialog).getMessage());
		// The positive button carries AEditCloseListener. The editor should be finishing once the
		// looper has run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void destroyFreesImageAndFrame() throws Exception {
		share(picture(400, 200));
		// Running the whole teardown reaches onDestroy, which destroys the image view and releases
		// the overlay's bitmaps.
		controller.pause().stop().destroy();
		assertTrue(editor.canvasView.isEmpty());
		assertNull(editor.overlayView.getOverlayBitmap());
	}
}
