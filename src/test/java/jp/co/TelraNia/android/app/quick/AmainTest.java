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
import android.hardware.Camera;
import android.hardware.Sensor;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import jp.co.TelraNia.android.app.quicknfzl.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AmainTest.DeviceCamera.class, AmainTest.DeviceSurface.class })
public class AmainTest {
	/** The device's camera: it hands the capture callback the JPEG it is given, and can be missing. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		static boolean missing;
		static byte[] jpeg;
		@RealObject Camera real;

		@Implementation
		protected static Camera open() { return open(0); }

		@Implementation
		protected static Camera open(int id) {
			if (missing) throw new RuntimeException("no camera");
			return ShadowCamera.open(id);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
			jpg.onPictureTaken(jpeg, real);
		}
	}

	/** The device's preview surface, which Robolectric's holder leaves null. */
	@Implements(SurfaceView.class)
	public static class DeviceSurface extends ShadowSurfaceView {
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
		ShadowCamera.clearCameraInfo();
		DeviceCamera.missing = false;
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
		c.release();
	}

	/**
	 * Starts the camera screen as the launcher does; the device makes the preview surface within
	 * the second before the delayed check, which then unlocks the screen.
	 */
	private Amain start() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		controller = Robolectric.buildActivity(Amain.class, intent).create();
		main = controller.get();
		if (main.camera != null) surface();
		controller.start().postCreate(null).resume().visible();
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return main;
	}

	private void surface() {
		SurfaceView preview = (SurfaceView) preview().getChildAt(0);
		SurfaceHolder holder = preview.getHolder();
		for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			c.surfaceCreated(holder);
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

	private void assertIcon(int drawable, int view) {
		assertSame(main.getResources().getDrawable(drawable).getConstantState(),
				((ImageView) main.findViewById(view)).getDrawable().getConstantState());
	}

	@Test
	public void launcherOpensCameraScreenThenUnlocksWithOverlay() throws Exception {
		start();
		assertTrue(preview().getChildAt(0) instanceof CameraPreview);
		assertTrue(shadowOf(main.camera).isPreviewing());
		FrameLayout ad = (FrameLayout) main.findViewById(R.id.camera_affili_layout);
		assertTrue(ad.getChildAt(0) instanceof AdView);
		assertFalse(main.uiLocked);
		assertNull(((ImageView) main.findViewById(R.id.img_cam)).getColorFilter());
		assertSame(main.overlayView, preview().getChildAt(1));
		assertEquals(231, main.overlayView.getWidth());
		assertEquals(308, main.overlayView.getHeight());
	}
}
