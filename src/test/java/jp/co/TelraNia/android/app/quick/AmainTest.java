/*
 * Robolectric tests of the camera screen (Amain). Two custom shadows stand in for a device's
 * camera and preview surface. Before each test the camera state kept in statics is reset. A test
 * may then preset camera 0's parameters with params(), starts the screen through the launcher
 * intent, fires the surface callbacks, and waits past the screen's delayed unlock. After that it
 * clicks views or sends touch, key and sensor events, and checks the camera parameters, views and
 * saved files. assertColor and frame are also used by AEditTest.
 */
package jp.co.TelraNia.android.app.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import jp.co.TelraNia.android.app.quicknfzl.R;

/**
 * The Config puts both shadows below in place of Robolectric's defaults for Camera and
 * SurfaceView, in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AmainTest.DeviceCamera.class, AmainTest.DeviceSurface.class })
public class AmainTest {
	/** The device's camera: it hands the capture callback the JPEG it is given, and can be missing. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * When set, every open fails the way it does on a device with no usable camera, so the
		 * screen takes its error path.
		 */
		static boolean missing;
		/**
		 * The bytes that each capture hands to the JPEG callback. A null value tests a capture
		 * with no image data.
		 */
		static byte[] jpeg;
		@RealObject Camera real;

		/**
		 * The no-argument open goes through open(int), so both overloads honour missing.
		 */
		@Implementation
		protected static Camera open() { return open(0); }

		@Implementation
		protected static Camera open(int id) {
			if (missing) throw new RuntimeException("no camera");
			return ShadowCamera.open(id);
		}

		/** Refuses a flash mode that the camera doesn't list, as a device does. */
		@Implementation
		@Override
		protected void setParameters(Camera.Parameters p) {
			List<String> modes = p.getSupportedFlashModes();
			// The flash mode is refused both when it is not in the supported list and when there
			// is no list at all, as for camera 1 in the switch test.
			if (p.getFlashMode() != null && (modes == null || !modes.contains(p.getFlashMode())))
				throw new RuntimeException("setParameters failed");
			super.setParameters(p);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
			// The JPEG callback runs at once, on the calling thread, with the preset bytes. The
			// shutter and raw callbacks are never called.
			jpg.onPictureTaken(jpeg, real);
		}
	}

	/** The device's preview surface, which Robolectric's holder leaves null. */
	@Implements(SurfaceView.class)
	public static class DeviceSurface extends ShadowSurfaceView {
		/**
		 * There is one holder per view, so the callbacks the screen adds are the same ones
		 * surface() later fires. Each getSurface call returns a new Surface.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() { return new Surface(); }
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() { return holder; }
	}

	private ActivityController<Amain> controller;
	private Amain main;

	@Before
	public void device() {
		// Camera infos and missing are static, so they would carry over from earlier tests, such
		// as the two cameras the switch test adds.
		ShadowCamera.clearCameraInfo();
		DeviceCamera.missing = false;
		// The capture is an 80x60 all-green JPEG at quality 100. The capture test expects it saved
		// upright at 60x80.
		Bitmap shot = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
		DeviceCamera.jpeg = out.toByteArray();
	}

	/** Sets camera 0's parameters before the screen opens it. */
	private static void params(String key, String value) {
		Camera c = Camera.open(0);
		Camera.Parameters p = c.getParameters();
		p.set(key, value);
		c.setParameters(p);
		// Releasing lets the screen open camera 0 itself. The values set here are what it reads
		// then.
		c.release();
	}

	/**
	 * Starts the camera screen as the launcher does; the device makes the preview surface within
	 * the second before the delayed check, which then unlocks the screen.
	 */
	private Amain start() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Only create runs at first, so the preview view exists and its surface callbacks can fire
		// before start and resume.
		controller = Robolectric.buildActivity(Amain.class, intent).create();
		main = controller.get();
		// With missing set, no camera opens and no callbacks are fired.
		if (main.camera != null) surface();
		controller.start().postCreate(null).resume().visible();
		// A real one-second-plus wait. The looper then runs its due tasks and moves its clock on
		// 100 ms, so the delayed check unlocks the screen.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return main;
	}

	private void surface() {
		SurfaceView preview = (SurfaceView) preview().getChildAt(0);
		SurfaceHolder holder = preview.getHolder();
		for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			c.surfaceCreated(holder);
			// Each callback gets a 320x308 surface with format 0. The overlay is fitted to the
			// height 308.
			c.surfaceChanged(holder, 0, 320, 308);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private RelativeLayout preview() { return (RelativeLayout) main.findViewById(R.id.layout_preview); }

	private void click(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Camera.Parameters params() { return main.camera.getParameters(); }

	// sameAs compares every pixel of the shown bitmap with the decoded drawable, so the test
	// checks the exact icon.
	private void assertIcon(int drawable, int view) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(view)).getDrawable()).getBitmap();
		assertTrue(BitmapFactory.decodeResource(main.getResources(), drawable).sameAs(shown));
	}

	@Test
	public void launcherOpensCameraScreenThenUnlocksWithOverlay() throws Exception {
		start();
		// Child 0 of the preview layout is the CameraPreview, and the overlay is stacked above it
		// as child 1.
		assertTrue(preview().getChildAt(0) instanceof CameraPreview);
		assertTrue(shadowOf(main.camera).isPreviewing());
		FrameLayout ad = (FrameLayout) main.findViewById(R.id.camera_affili_layout);
		assertTrue(ad.getChildAt(0) instanceof AdView);
		assertFalse(main.uiLocked);
		// A locked screen puts a colour filter on the shutter icon, as the missing-camera test
		// shows. Here none is set.
		assertNull(((ImageView) main.findViewById(R.id.img_cam)).getColorFilter());
		assertSame(main.overlayView, preview().getChildAt(1));
		assertEquals(231, main.overlayView.getWidth());
		// 308 * 3 / 4 = 231: a 3:4 overlay as high as the surface.
		assertEquals(308, main.overlayView.getHeight());
	}

	static void assertColor(int expected, int actual) {
		// Each colour channel may differ by less than 40, so JPEG error passes. Alpha is not
		// compared. A failure shows the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
	}

	// Compares frames by the top-left pixel of the drawable, decoded through the application's
	// resources.
	static int frame(int drawable) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
	}

	@Test
	public void surfacePicksFourThreePictureUnder3MpAndPreviewOfItsShape() throws Exception {
		// 2048x1536 is about 3.1 MP, above the limit. 1600x1200 is 1.92 MP and 4:3, and 1280x1024
		// is 5:4. So 1600 is expected.
		params("picture-size-values", "2048x1536,1600x1200,1280x1024,640x480");
		// 800x480 is 5:3 and 640x480 matches the picture's 4:3, so 640 is expected.
		params("preview-size-values", "800x480,640x480");
		start();
		assertEquals(1600, params().getPictureSize().width);
		assertEquals(640, params().getPreviewSize().width);
	}

	@Test
	public void radioButtonChangesOverlay() throws Exception {
		start();
		click(R.id.rB_over_00);
		assertEquals(1, main.overlayIndex);
		assertEquals(frame(R.drawable.over_00), main.overlayView.getOverlayBitmap().getPixel(0, 0));
		// The no-frame choice leaves a transparent top-left pixel.
		click(R.id.rB_over_non);
		assertEquals(0, Color.alpha(main.overlayView.getOverlayBitmap().getPixel(0, 0)));
	}

	@Test
	public void captureShowsSavesAndScansFramedPicture() throws Exception {
		start();
		click(R.id.img_cam);
		// After the capture the screen is frozen on the picture, with the back and send controls
		// shown.
		assertTrue(main.frozen);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_picture).getVisibility());
		assertEquals(View.VISIBLE, main.cont_back.getVisibility());
		assertEquals(View.VISIBLE, main.cont_snd_sns.getVisibility());
		assertEquals(main.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		File saved = new File(main.savedPath);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "QuickFrame"), saved.getParentFile());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(main.savedPath));
		// The 80x60 capture is turned upright, with the chosen frame round its edge.
		byte[] jpeg = Files.readAllBytes(saved.toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The 80x60 capture is saved turned upright at 60x80. (30, 40) is its centre, and x = 2
		// falls on the frame's left edge.
		assertEquals(60, picture.getWidth());
		assertEquals(80, picture.getHeight());
		assertColor(Color.GREEN, picture.getPixel(30, 40));
		assertColor(frame(R.drawable.over_15), picture.getPixel(2, 40));
	}

	@Test
	public void captureWithoutImageDataUnlocks() throws Exception {
		// With no image data the capture should leave the screen unlocked and unfrozen, and save
		// nothing.
		DeviceCamera.jpeg = null;
		start();
		click(R.id.img_cam);
		assertFalse(main.uiLocked);
		assertFalse(main.frozen);
		assertNull(main.savedPath);
	}

	@Test
	public void backReturnsToLivePreviewThenClosesScreen() throws Exception {
		start();
		click(R.id.img_cam);
		click(R.id.img_back);
		assertFalse(main.frozen);
		assertFalse(main.uiLocked);
		assertEquals(View.GONE, main.findViewById(R.id.iv_picture).getVisibility());
		assertEquals(View.GONE, main.cont_back.getVisibility());
		click(R.id.img_cam);
		// The first back key while frozen returns to the live preview and keeps the screen open.
		// Only a second back key finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.frozen);
		assertTrue(shadowOf(main.camera).isPreviewing());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void sendSharesSavedPictureOrToastsWhenNoAppTakesIt() throws Exception {
		start();
		click(R.id.img_cam);
		click(R.id.img_sns);
		// Sending ends the frozen state and starts a SEND of a file uri that points to an existing
		// file.
		assertFalse(main.frozen);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", stream.getScheme());
		assertTrue(new File(stream.getPath()).isFile());

		// With AEdit gone the SEND resolves to nothing. checkActivities(true) makes Robolectric's
		// startActivity throw for such an intent, and the test expects the sendError toast instead
		// of a crash.
		shadowOf(main.getPackageManager()).removeActivity(new ComponentName(main, AEdit.class));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(R.id.img_cam);
		click(R.id.img_sns);
		assertEquals(main.getString(R.string.sendError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flashTogglesModeAndIcon() throws Exception {
		start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_flash).getVisibility());
		click(R.id.img_flash);
		// Each click flips the flash mode between "on" and "off" and changes the icon to match.
		assertEquals("on", params().getFlashMode());
		assertIcon(R.drawable.btn_flash, R.id.img_flash);
		click(R.id.img_flash);
		assertEquals("off", params().getFlashMode());
		assertIcon(R.drawable.btn_noflash, R.id.img_flash);
	}

	@Test
	public void controlsHiddenWhenCameraLacksThem() throws Exception {
		// Without "on" among the flash modes the flash button hides. With only emboss as an effect
		// the effect button hides. The camera switch is expected hidden too.
		params("flash-mode-values", "auto,off");
		params("effect-values", "emboss");
		start();
		assertEquals(View.GONE, main.findViewById(R.id.img_flash).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.img_effect).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.img_inout).getVisibility());
	}

	@Test
	public void effectButtonStepsThroughKnownEffectsAndWraps() throws Exception {
		params("effect-values", "none,mono,emboss,sepia");
		start();
		// From none, each click moves to the next effect the screen knows. Emboss is skipped, so
		// the order is mono, sepia, then back to none.
		click(R.id.img_effect);
		assertEquals("mono", params().getColorEffect());
		assertIcon(R.drawable.btn_eff_mono, R.id.img_effect);
		click(R.id.img_effect);
		assertEquals("sepia", params().getColorEffect());
		click(R.id.img_effect);
		assertEquals("none", params().getColorEffect());
		assertIcon(R.drawable.btn_eff_none, R.id.img_effect);
	}

	@Test
	public void switchOpensNextCameraWithFlashOffAndEffect() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		params("effect-values", "none,mono");
		// Camera 1 has no flash.
		Camera c = Camera.open(1);
		Camera.Parameters p = c.getParameters();
		p.remove("flash-mode");
		p.remove("flash-mode-values");
		c.setParameters(p);
		c.release();
		start();
		click(R.id.img_effect);
		click(R.id.img_flash);
		Camera first = main.camera;
		// Switching turns camera 0's flash off and releases it. It then opens camera 1 with
		// flashOn cleared, applies mono again, and rebuilds the preview with the overlay on top.
		click(R.id.img_inout);
		assertTrue(shadowOf(first).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("off", first.getParameters().getFlashMode());
		assertFalse(main.flashOn);
		assertEquals("mono", params().getColorEffect());
		assertTrue(preview().getChildAt(0) instanceof CameraPreview);
		assertSame(main.overlayView, preview().getChildAt(1));
		// A second switch opens camera 0 again.
		click(R.id.img_inout);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void tapOnPreviewFocusesUnlessFocusIsFixed() throws Exception {
		start();
		// A tap on the preview asks for autofocus. After cancelAutoFocus, a tap under
		// FOCUS_MODE_FIXED asks for none.
		preview().getChildAt(0).performClick();
		assertTrue(shadowOf(main.camera).hasRequestedAutoFocus());
		main.camera.cancelAutoFocus();
		Camera.Parameters fixed = params();
		fixed.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
		main.camera.setParameters(fixed);
		preview().getChildAt(0).performClick();
		assertFalse(shadowOf(main.camera).hasRequestedAutoFocus());
	}

	private void pinch(int action, float distance) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		int[] corner = new int[2];
		preview().getChildAt(0).getLocationInWindow(corner);
		// Both fingers sit 10 px inside the preview's top-left corner in window coordinates, the
		// second distance px to the right. The event goes through the activity, so these are
		// window coordinates.
		at[0].x = corner[0] + 10;
		at[0].y = at[1].y = corner[1] + 10;
		at[1].x = at[0].x + distance;
		// ACTION_DOWN carries only the first finger. Later events carry both.
		int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void pinchStepsZoomWithinRange() throws Exception {
		params("max-zoom", "2");
		params("zoom", "0");
		start();
		// As the test expects, moves wider than the starting 100 px raise the zoom one step each:
		// 0 to 1, then 2, then held at max-zoom 2. A move at 50 px lowers it to 1.
		pinch(MotionEvent.ACTION_DOWN, 0);
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
		pinch(MotionEvent.ACTION_MOVE, 150);
		assertEquals(1, params().getZoom());
		pinch(MotionEvent.ACTION_MOVE, 150);
		pinch(MotionEvent.ACTION_MOVE, 150);
		assertEquals(2, params().getZoom());
		pinch(MotionEvent.ACTION_MOVE, 50);
		assertEquals(1, params().getZoom());
	}

	private void sense(int type, float... values) {
		// Sends one event of the given sensor type and values, with accuracy 3, to every listener
		// on the screen's SensorManager.
		shadowOf(main.mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(type)).setValues(values).setAccuracy(3).build());
	}

	@Test
	public void turningDeviceRotatesControlButtons() throws Exception {
		start();
		float[] m = new float[9];
		((ImageView) main.findViewById(R.id.img_cam)).getImageMatrix().getValues(m);
		// The control icons start at half scale with no turn, so MSCALE_X is 0.5.
		assertEquals(0.5f, m[Matrix.MSCALE_X], 0.01f);
		sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, -40);
		// A magnetic field along -z and gravity along -x make the screen record a 90 degree turn.
		sense(Sensor.TYPE_ACCELEROMETER, -9.8f, 0, 0);
		assertEquals(90, main.lastAngle);
		((ImageView) main.findViewById(R.id.img_cam)).getImageMatrix().getValues(m);
		// A quarter turn of a 0.5 scale gives 0.5 * cos 90 = 0 on the diagonal and 0.5 * sin 90 =
		// 0.5, in size, in the skew.
		assertEquals(0f, m[Matrix.MSCALE_X], 0.01f);
		assertEquals(0.5f, Math.abs(m[Matrix.MSKEW_X]), 0.01f);
	}

	@Test
	public void developerLinkOpensDeveloperPage() throws Exception {
		start();
		// The to_addquick view starts an ACTION_VIEW of Amain.developerUri.
		click(R.id.to_addquick);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Amain.developerUri, view.getData());
	}

	@Test
	public void missingCameraShowsErrorStaysLockedAndOkCloses() throws Exception {
		DeviceCamera.missing = true;
		start();
		// With no camera the screen stays locked, filters the shutter icon and shows
		// cameraErrorMess. OK finishes it.
		assertTrue(main.uiLocked);
		assertNotNull(((ImageView) main.findViewById(R.id.img_cam)).getColorFilter());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.cameraErrorMess), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// The teardown then runs with no camera open. The test passes only if it throws nothing.
		controller.pause().stop().destroy();
	}

	@Test
	public void pauseReleasesCameraAndResumeReappliesSettings() throws Exception {
		params("effect-values", "none,mono");
		start();
		click(R.id.img_effect);
		click(R.id.img_flash);
		Camera first = main.camera;
		// Pausing releases the camera and removes every sensor listener.
		controller.pause();
		assertTrue(shadowOf(first).isReleased());
		assertTrue(shadowOf(main.mSensorManager).getListeners().isEmpty());
		// Camera 0 is reset to effect none and flash off, so resume must apply mono and on again
		// from the screen's own state.
		params("effect", "none");
		params("flash-mode", "off");
		controller.resume();
		assertEquals("mono", params().getColorEffect());
		assertEquals("on", params().getFlashMode());
		// Resume rebuilds the preview and registers the sensor listeners again.
		assertTrue(preview().getChildAt(0) instanceof CameraPreview);
		assertFalse(shadowOf(main.mSensorManager).getListeners().isEmpty());
	}
}
