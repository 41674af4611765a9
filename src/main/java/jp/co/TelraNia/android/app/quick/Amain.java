/*
 * Runs a full-screen camera screen: the live CameraPreview sits at child 0 of a RelativeLayout,
 * with an optional OverlayView stacked above it. The screen lets the user switch cameras, toggle
 * flash, cycle the supported color effects, pinch-zoom and tap to focus. Taking a picture sets
 * uiLocked and passes pictureCallback to the camera; restartPreview recycles the shared bitmaps,
 * restarts the preview and hides the post-capture buttons. The camera is released in onPause and
 * reopened with currentCameraId in onResume, which also registers the orientation sensors and
 * re-applies the effect and flash. saveJpeg and createOutputPath write timestamped JPEGs into an
 * app-named folder on external storage and queue a media scan.
 */
package jp.co.TelraNia.android.app.quick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.TelraNia.android.app.quicknfzl.R;

public class Amain extends Activity implements View.OnClickListener {
	/**
	 * Opened in a viewer by the developer link button in onClick.
	 */
	static final Uri developerUri = Uri.parse("https://play.google.com/store/apps/developer?id=exampledev");
	private final String adUnitId = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Null after releaseCamera until switchCamera or onResume reopens it; it stays null if opening
	 * failed in onCreate.
	 */
	protected Camera camera;
	/**
	 * While true, Back calls restartPreview instead of finishing, and pinch zoom is ignored.
	 */
	protected boolean frozen;
	/**
	 * Recorded when the second finger goes down and never updated on move, so each move event is
	 * compared against that starting distance.
	 */
	float lastPinchDistance;
	float[] accelValues = new float[3];
	float[] magnetValues = new float[3];
	float[] orientationValues = new float[3];
	boolean isFrontCamera = false;
	boolean flashOn = false;
	/**
	 * Only ever incremented, never wrapped; setColorEffect reduces it modulo the effect count.
	 */
	int effectIndex = 0;
	private Camera.AutoFocusCallback autoFocusCallback;
	private Camera.PictureCallback pictureCallback;
	private ImageView control_cap;
	private ImageView cont_change_flash;
	ImageView cont_back;
	private ImageView cont_change_cam;
	ImageView cont_snd_sns;
	private ImageView cont_change_effect;
	/**
	 * Only the buttons actually shown are added, and rotateButtons turns all of them together.
	 */
	private ArrayList<ImageView> controlButtons;
	/**
	 * Set again whenever the preview may change size, so layoutPreview recomputes the preview
	 * dimensions exactly once afterwards.
	 */
	private boolean needsLayout = true;
	/**
	 * Starts true, so the controls begin dimmed and ignore taps until switchCamera, restartPreview
	 * or a sensor lookup failure in onCreate clears it.
	 */
	protected boolean uiLocked = true;
	int overlayIndex = 0;
	boolean cameraFailed = false;
	boolean destroyed = false;
	Bitmap pictureBitmap;
	private int currentCameraId;
	private AdView mAdView;
	/**
	 * effect_nm and effect_icon are parallel lists: the icon at index i belongs to the effect name
	 * at index i.
	 */
	private ArrayList<String> effect_nm = new ArrayList<String>();
	private ArrayList<Integer> effect_icon = new ArrayList<Integer>();
	private RelativeLayout view_preview;
	private CameraPreview preview;
	SensorManager mSensorManager;
	private SensorEventListener listener = new AmainOrientationListener(this);
	Handler handler;
	private ImageView developerLink;
	private int cameraCount;
	private int backCameraId;
	int lastAngle;
	/**
	 * One matrix shared by every control button, rebuilt from scratch on each rotateButtons call.
	 */
	private Matrix buttonMatrix = new Matrix();

	/**
	 * Floors rather than truncates, so -0.5 rad (about -28.6 degrees) becomes -29, not -28.
	 */
	int radiansToDegrees(float ang) {
		return (int) Math.floor(Math.toDegrees(ang));
	}

	/**
	 * Wraps the index with a modulo: with 3 effects, i = 4 picks position 1. The button icon
	 * changes before setParameters, and any exception is swallowed. This covers a null camera and
	 * an empty list, where the modulo throws.
	 */
	void setColorEffect(int i) {
		try {
			Camera.Parameters params = camera.getParameters();
			int pos = i % effect_nm.size();
			params.setColorEffect(effect_nm.get(pos));
			cont_change_effect.setImageDrawable(getResources().getDrawable(effect_icon.get(pos)));
			camera.setParameters(params);
		} catch (Exception e) {
		}
		System.gc();
	}

	/**
	 * Has no try/catch, so callers guard it; onClick checks supportsFlash first and onResume wraps
	 * the call.
	 */
	private void setFlashMode(boolean flashon) {
		Camera.Parameters params = camera.getParameters();
		if (flashon) {
			params.setFlashMode(Parameters.FLASH_MODE_ON);
			// 画像セット
			cont_change_flash.setImageDrawable(getResources().getDrawable(R.drawable.btn_flash));
		} else {
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			// 画像セット
			cont_change_flash.setImageDrawable(getResources().getDrawable(R.drawable.btn_noflash));
		}
		camera.setParameters(params);
	}

	/**
	 * Builds a scale that maps the capture button's drawable width to the imgsize dimension, then
	 * rotates by -ang about the centre of that square to counter the device turn. With imgsize 96
	 * and a drawable 48 wide, the scale is 2 and the pivot is (48, 48). The capture button's
	 * drawable width is used for every button.
	 */
	void rotateButtons(float ang) {
		// コントロールボタンの回転処理
		buttonMatrix.setScale(getResources().getDimension(R.dimen.imgsize) / control_cap.getDrawable().getBounds().width(),
				getResources().getDimension(R.dimen.imgsize) / control_cap.getDrawable().getBounds().width());
		buttonMatrix.postRotate(-ang, getResources().getDimension(R.dimen.imgsize) / 2, getResources().getDimension(R.dimen.imgsize) / 2);

		// MATRIX scale type must be set, or the view ignores the image matrix.
		for (int i = 0; i < controlButtons.size(); i++) {
			controlButtons.get(i).setScaleType(ScaleType.MATRIX);
			controlButtons.get(i).setImageMatrix(buttonMatrix);
		}
	}

	void updateOverlay(int index) {
		// An existing overlay is reused: only its index changes and it is redrawn, and a negative
		// index leaves it as it is.
		if (overlayView != null) {
			if (index >= 0) {
				overlayView.setOverlayIndex(index);
				overlayView.invalidate();
			}
		} else {
			// create new instance
			// The preview sits at child 0, so any child beyond it is the previous overlay and is
			// removed before the new one is appended last.
			if (this.view_preview.getChildCount() > 1) {
				this.view_preview.removeViewAt(this.view_preview.getChildCount() - 1);
			}
			if (index >= 0) {
				// Sized from previewWidth/previewHeight, so layoutPreview must already have run
				// for the overlay to match the preview.
				overlayView = new OverlayView(this, previewWidth, previewHeight, index);
			}
			this.view_preview.addView(overlayView, this.view_preview.getChildCount());
		}
	}

	/**
	 * Walks the view tree depth-first, dropping images, backgrounds and listeners so the views no
	 * longer hold drawables or the activity; onDestroy runs it on the root layout.
	 */
	public static final void cleanupView(View view) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
			imageView.setContentDescription(null);
		}
		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				cleanupView(viewGroup.getChildAt(i));
			}
		}
		view.setOnClickListener(null);
		view.setOnLongClickListener(null);
		view.setOnKeyListener(null);
	}

	/**
	 * Flash counts as supported only when both the off and on modes are listed. A null list or any
	 * other exception yields false.
	 */
	private boolean supportsFlash() {
		boolean f = false;
		try {
			List<String> flashmodes = camera.getParameters().getSupportedFlashModes();
			int i = 0;
			for (Iterator<String> iterator = flashmodes.iterator(); iterator.hasNext();) {
				String flash = iterator.next();
				if (flash.equals(Parameters.FLASH_MODE_OFF) || (flash == Parameters.FLASH_MODE_OFF))
					i++;
				if (flash.equals(Parameters.FLASH_MODE_ON) || (flash == Parameters.FLASH_MODE_ON))
					i++;
			}
			if (i >= 2) {
				f = true;
			}
		} catch (Exception e) {
		}

		return f;
	}

	/**
	 * Keeps only the nine listed effects, in the order the camera reports them. The lists are
	 * appended to, not cleared, so this runs once in onCreate. An exception midway leaves a
	 * partial list.
	 */
	private void loadColorEffects() {
		try {
			List<String> supportedEffects = camera.getParameters().getSupportedColorEffects();

			for (String ceffect : supportedEffects) {
				if (ceffect.equals(Parameters.EFFECT_MONO)) {
					effect_nm.add(Parameters.EFFECT_MONO);
					effect_icon.add(R.drawable.btn_eff_mono);
				} else if (ceffect.equals(Parameters.EFFECT_SEPIA)) {
					effect_nm.add(Parameters.EFFECT_SEPIA);
					effect_icon.add(R.drawable.btn_eff_sepia);
				} else if (ceffect.equals(Parameters.EFFECT_BLACKBOARD)) {
					effect_nm.add(Parameters.EFFECT_BLACKBOARD);
					effect_icon.add(R.drawable.btn_eff_black);
				} else if (ceffect.equals(Parameters.EFFECT_AQUA)) {
					effect_nm.add(Parameters.EFFECT_AQUA);
					effect_icon.add(R.drawable.btn_eff_aqua);
				} else if (ceffect.equals(Parameters.EFFECT_NEGATIVE)) {
					effect_nm.add(Parameters.EFFECT_NEGATIVE);
					effect_icon.add(R.drawable.btn_eff_nega);
				} else if (ceffect.equals(Parameters.EFFECT_POSTERIZE)) {
					effect_nm.add(Parameters.EFFECT_POSTERIZE);
					effect_icon.add(R.drawable.btn_eff_poster);
				} else if (ceffect.equals(Parameters.EFFECT_SOLARIZE)) {
					effect_nm.add(Parameters.EFFECT_SOLARIZE);
					effect_icon.add(R.drawable.btn_eff_solar);
				} else if (ceffect.equals(Parameters.EFFECT_WHITEBOARD)) {
					effect_nm.add(Parameters.EFFECT_WHITEBOARD);
					effect_icon.add(R.drawable.btn_eff_white);
				} else if (ceffect.equals(Parameters.EFFECT_NONE)) {
					effect_nm.add(Parameters.EFFECT_NONE);
					effect_icon.add(R.drawable.btn_eff_none);
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * The stored path is what the share button later sends.
	 */
	final void savePicture() {
		savedPath = saveJpeg(this, pictureBitmap);
	}

	// Writes the picture as JPEG under the app's folder; the editor saves through it too.
	static String saveJpeg(Context context, Bitmap bitmap) {
		// Compresses at quality 100 into memory before opening the file. The path is returned
		// whether or not the write succeeded.
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, stream);
		final String path = createOutputPath(context);
		FileOutputStream out = null;
		try {

			out = new FileOutputStream(path, true);
			out.write(stream.toByteArray());
			out.close();
			// The media scan runs only after a successful write, so the gallery picks up the new
			// file.
			Toast.makeText(context, context.getString(R.string.saved), Toast.LENGTH_SHORT).show();
			scanMediaFile(context, path);
		} catch (Exception e) {
			// The picture could not be written: the file is closed and the user is told.
			try {
				if (out != null)
					out.close();
			} catch (IOException e2) {
			}
			Toast.makeText(context, context.getString(R.string.appErrorMess), Toast.LENGTH_LONG).show();
		}
		return path;
	}

	// 画面全体の解像度取得
	@SuppressLint("NewApi")
	private float[] getScreenSize() {
		// Returns {usable width, height minus the top, bottom and ad bars, full height}. For
		// example, 1080x1920 with bars of 100, 150 and 50 gives {1080, 1620, 1920}.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int windowWidth;
		int windowHeight;
		int physicalHeight;
		// Display.getSize exists from this API level; older devices use the deprecated
		// getWidth/getHeight.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Point size = new Point();
			display.getSize(size);
			windowWidth = size.x;
			windowHeight = size.y -
					((int) this.getResources().getDimension(R.dimen.top) + (int) this.getResources().getDimension(R.dimen.bottom) + (int) this.getResources()
							.getDimension(R.dimen.affi));
			physicalHeight = size.y;
		} else {
			windowWidth = display.getWidth();
			windowHeight = display.getHeight()
					- ((int) this.getResources().getDimension(R.dimen.top) + (int) this.getResources().getDimension(R.dimen.bottom) + (int) this.getResources()
							.getDimension(
									R.dimen.affi));
			physicalHeight = display.getHeight();
		}
		return new float[] { windowWidth, windowHeight, physicalHeight };
	}

	/**
	 * The previous camera must be released before the next one can be opened. needsLayout is set
	 * so the new camera's preview size gets laid out.
	 */
	private void switchCamera() {
		needsLayout = true;
		releaseCamera();
		preview = null;
		/** 次のカメラが存在してなかったら最初のカメラへ **/
		this.camera = Camera.open((currentCameraId + 1) % cameraCount);
		/** 次のカメラへIDをアップデート **/
		currentCameraId = (currentCameraId + 1) % cameraCount;
		/** フラッシュ制限つき背面カメラ **/
		if (currentCameraId == backCameraId) {
			// Every camera other than the back one found in onCreate counts as front, which
			// disables the flash toggle.
			isFrontCamera = false;
		} else {
			isFrontCamera = true;
		}
		this.preview = new CameraPreview(this, camera);
		// Inserted at index 0 so any overlay view stays drawn above the preview.
		this.view_preview.addView(preview, 0);
		uiLocked = false;
		updateButtonTint();
	}

	/**
	 * A semi-transparent black filter dims the four camera controls while locked. The back and
	 * share buttons are never tinted.
	 */
	final void updateButtonTint() {
		if (uiLocked) {
			control_cap.setColorFilter(0x99000000);
			cont_change_flash.setColorFilter(0x99000000);
			cont_change_cam.setColorFilter(0x99000000);
			cont_change_effect.setColorFilter(0x99000000);
		} else {
			control_cap.clearColorFilter();
			cont_change_flash.clearColorFilter();
			cont_change_cam.clearColorFilter();
			cont_change_effect.clearColorFilter();
		}
	}

	/**
	 * Checks isRecycled before each recycle and nulls every field, so calling this twice is
	 * harmless.
	 */
	private void recycleBitmaps() {
		if (previewBitmap != null) {
			if (!previewBitmap.isRecycled())
				previewBitmap.recycle();
			previewBitmap = null;
		}
		if (overlayBitmap != null) {
			if (!overlayBitmap.isRecycled())
				overlayBitmap.recycle();
			overlayBitmap = null;
		}
		if (pictureBitmap != null) {
			if (!pictureBitmap.isRecycled())
				pictureBitmap.recycle();
			pictureBitmap = null;
		}
		if (scaledBitmap != null) {
			if (!scaledBitmap.isRecycled())
				scaledBitmap.recycle();
			scaledBitmap = null;
		}
		System.gc();
	}

	/**
	 * Set by savePicture and read by the share intent as a file URI.
	 */
	String savedPath;
	Bitmap previewBitmap, overlayBitmap, scaledBitmap;
	/**
	 * Set by layoutPreview and passed to a new OverlayView in updateOverlay.
	 */
	int previewWidth, previewHeight;
	OverlayView overlayView;

	/**
	 * The OK button's listener receives this activity.
	 */
	private void showCameraError() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setIcon(R.drawable.icon_c_error);
		adb.setTitle(this.getString(R.string.cameraError));
		adb.setMessage(this.getString(R.string.cameraErrorMess));
		adb.setPositiveButton(this.getString(R.string.ok), new AmainCloseListener(this));
		adb.create();
		adb.show();
	}

	// making save path
	public static String createOutputPath(Context context) {
		long tm = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(tm);
		Locale loc = Locale.getDefault();
		Log.v("ロケールは", loc.toString());
		SimpleDateFormat simpleDateFormat;
		if (loc.equals(Locale.JAPAN)) {
			simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);
		} else {
			simpleDateFormat = new SimpleDateFormat("MMMddyyyy_HHmmss", Locale.US);
		}
		String dirname = Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_name);
		String fileName = context.getString(R.string.app_name) + "_" + simpleDateFormat.format(cal.getTime()) + ".jpg";
		String path = dirname + "/" + fileName;
		File dir = new File(dirname);
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				Log.e("Debug", "Make Dir Error");
			}
		}
		return path;
	}

	// プレビューのサイズを画面に合わせる
	public void layoutPreview(Size size) {
		if (needsLayout) { // レイアウト未修正なら
			ViewGroup.LayoutParams params_preview = preview.getLayoutParams(); // プレビューのレイアウト詳細取得
			float h = getScreenSize()[1] / size.width; // プレビューの縦横比
			float w = getScreenSize()[0] / size.height;
			float scale = (h < w) ? h : w; // スケール
			previewHeight = (int) (size.width * scale);
			previewWidth = (int) (size.height * scale);
			params_preview.width = previewWidth; // レイアウト変更
			params_preview.height = previewHeight;
			preview.setLayoutParams(params_preview);
			// 方向とレイアウトを修正済み
			needsLayout = false;
		}
	}

	/**
	 * Tells the media scanner about the new JPEG so it shows up in galleries.
	 */
	public static void scanMediaFile(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "image/jpeg" }, null);
	}

	/**
	 * コールバックの生成
	 */
	public Amain() {
		// Both callbacks are created once here and reused for every autofocus and capture.
		super();
		autoFocusCallback = new AmainAutoFocusCallback(this);
		pictureCallback = new AmainPictureCallback(this);
	}

	/**
	 * カメラ停止・解放処理
	 */
	protected void releaseCamera() {
		// The preview callback is cleared before release. The preview view is removed only when a
		// camera was open.
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
			this.view_preview.removeView(preview);
		}
	}

	/**
	 * プレビュー再開処理
	 */
	public void restartPreview() {
		// 画像の初期化
		if (previewBitmap != null) {
			if (!previewBitmap.isRecycled())
				previewBitmap.recycle();
			previewBitmap = null;
		}
		if (overlayBitmap != null) {
			if (!overlayBitmap.isRecycled())
				overlayBitmap.recycle();
			overlayBitmap = null;
		}
		if (pictureBitmap != null) {
			if (!pictureBitmap.isRecycled())
				pictureBitmap.recycle();
			pictureBitmap = null;
		}
		if (scaledBitmap != null) {
			if (!scaledBitmap.isRecycled())
				scaledBitmap.recycle();
			scaledBitmap = null;
		}
		System.gc();
		camera.startPreview();
		uiLocked = false;
		updateButtonTint();
		frozen = false;
		// Hides the captured image and the back/share buttons to return to live mode.
		ImageView v = (ImageView) findViewById(R.id.iv_picture);
		v.setImageBitmap(null);
		v.setVisibility(View.GONE);
		cont_back.setVisibility(View.GONE);
		cont_snd_sns.setVisibility(View.GONE);
	}

	/**
	 * ボタン押下時の処理
	 */
	@Override
	public void onClick(View v) {
		// 画面のロックがない場合
		// The developer link is handled below, so it works whether or not the screen is locked.
		if (!uiLocked && v != developerLink) {
			// カメラ変更ボタン
			if (v == cont_change_cam) {
				// Flash is turned off on the old camera before it is released, and flashOn is
				// reset for the new one.
				uiLocked = true;
				updateButtonTint();
				// A camera without flash may refuse any flash mode, so it is left as it is.
				if (supportsFlash())
					setFlashMode(false);
				flashOn = false;
				switchCamera();
				// Re-applies the current effect index to the newly opened camera.
				setColorEffect(effectIndex);
				// 撮影ボタン
			} else if (v == control_cap) {
				if (!uiLocked) {
					uiLocked = true;
					this.updateButtonTint();
					if (camera != null) {
						// Only a JPEG callback is given. The controls stay locked here, because
						// this method does not unlock them after a successful takePicture.
						camera.takePicture(null, null, pictureCallback);
						updateButtonTint();
					} else {
						uiLocked = false;
						this.updateButtonTint();
					}
				}
				// プレビュータップ時のフォーカス処理
			} else if (v == preview) {
				// Tap-to-focus is skipped for fixed-focus cameras.
				Camera.Parameters params = camera.getParameters();
				if (!params.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_FIXED)) {
					camera.autoFocus(autoFocusCallback);
				}
				// フラッシュ制御
			} else if (v == cont_change_flash) {
				// フラッシュは背面ライブのみ動作
				if (!isFrontCamera) {
					flashOn = !flashOn;
					setFlashMode(flashOn); // フラッシュ変更
				}
				// フィルター制御
			} else if (v == cont_change_effect) {
				effectIndex++; // フィルター番号設定
				setColorEffect(effectIndex); // フィルター変更
			}
		} else { // キャプチャ後のライブボタン
			if (v == cont_back) {
				restartPreview();
				System.gc();
			} else if (v == cont_snd_sns) {
				System.gc();
				needsLayout = true;
				restartPreview();
				Intent mediaIntent = new Intent();
				mediaIntent.setAction(Intent.ACTION_SEND);
				mediaIntent.setType("image/*");
				mediaIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + savedPath));
				mediaIntent.putExtra(Intent.EXTRA_TEXT, "by " + this.getString(R.string.app_name) + " (Android App)");
				mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mediaIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				mediaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(mediaIntent);
				} catch (Exception e) {
					Toast.makeText(this, this.getString(R.string.sendError), Toast.LENGTH_LONG).show();
				}
			} else if (v == developerLink) {
				// ボタンが押されたときに呼ばれる
				System.gc();
				startActivity(new Intent(Intent.ACTION_VIEW, developerUri));
			}
		}
	}

	/**
	 * アクティビティ作成時処理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** ステータスバー非表示にする **/
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		/** レイアウトセット **/
		setContentView(R.layout.activity_amain);
		cameraFailed = false;
		/** プレビュー画面呼び出し **/
		this.view_preview = (RelativeLayout) this.findViewById(R.id.layout_preview);
		handler = new Handler();
		/** カメラ作動試行 **/
		try {
			/** 背面の通常カメラ利用 **/
			camera = Camera.open();
			isFrontCamera = false;
		} catch (Exception e) {
			try {
				cameraFailed = true;
				showCameraError();
			} catch (Exception e2) {
				this.releaseCamera();
				Toast.makeText(this.getBaseContext(), this.getString(R.string.appErrorMess), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		try {
			// Any exception in this block releases the camera, shows an error toast and finishes
			// the activity.
			preview = new CameraPreview(this, camera);
			this.view_preview.addView(preview, 0);
			controlButtons = new ArrayList<ImageView>();
			/** コントロールボタンの初期化設定 **/
			control_cap = (ImageView) this.findViewById(R.id.img_cam);
			cont_back = (ImageView) this.findViewById(R.id.img_back);
			cont_snd_sns = (ImageView) this.findViewById(R.id.img_sns);
			/** リスナセット **/
			control_cap.setOnClickListener(this);
			cont_back.setOnClickListener(this);
			cont_snd_sns.setOnClickListener(this);
			controlButtons.add(control_cap);
			controlButtons.add(cont_back);
			controlButtons.add(cont_snd_sns);

			cont_change_cam = (ImageView) this.findViewById(R.id.img_inout);
			cont_change_flash = (ImageView) this.findViewById(R.id.img_flash);
			cont_change_effect = (ImageView) this.findViewById(R.id.img_effect);
			updateButtonTint();
			// The camera-switch button is shown only when there is more than one camera.
			cameraCount = Camera.getNumberOfCameras();
			// ifでカメラ数によって処理を分ける
			if (this.cameraCount > 1) {
				/** 複数のカメラ有無検出 **/
				cont_change_cam.setVisibility(View.VISIBLE);
				cont_change_cam.setOnClickListener(this);
				controlButtons.add(cont_change_cam);
				this.findViewById(R.id.view_inout).setVisibility(View.VISIBLE);
			}
			/** フラッシュの有無を検出 */
			if (camera != null) {
				if (this.supportsFlash()) {
					cont_change_flash.setVisibility(View.VISIBLE);
					cont_change_flash.setOnClickListener(this);
					controlButtons.add(cont_change_flash);
					this.findViewById(R.id.view_flash).setVisibility(View.VISIBLE);
				}

				/** 利用可能なエフェクトの調査 **/
				this.loadColorEffects();
			}
			// エフェクトがあればボタン表示と処理変更
			if (this.effect_nm.size() > 0) {
				cont_change_effect.setVisibility(View.VISIBLE);
				cont_change_effect.setOnClickListener(this);
				controlButtons.add(cont_change_effect);
				this.findViewById(R.id.view_effect).setVisibility(View.VISIBLE);
			}
			// 作者ページへのリンクを追加
			// 広告サイズのやつ
			FrameLayout fLayout = (FrameLayout) findViewById(R.id.camera_affili_layout);
			mAdView = new AdView(Amain.this);
			mAdView.setAdUnitId(adUnitId);
			mAdView.setAdSize(AdSize.BANNER);
			fLayout.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			mAdView.loadAd(adRequest);
			developerLink = (ImageView) this.findViewById(R.id.to_addquick);
			developerLink.setOnClickListener(this);

			// センサーマネージャ取得
			try {
				mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			} catch (Exception e) {
				// If the sensor service cannot be obtained, the controls are unlocked right away.
				uiLocked = false;
				mSensorManager = null;
			}
			CameraInfo camInfo = new CameraInfo();
			// 背面検出
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, camInfo);
				if (camInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
					backCameraId = i;
				}
			}

			// ラジオボタンリスナセット
			RadioGroup r_ol = (RadioGroup) this.findViewById(R.id.rG_overimg);
			r_ol.setOnCheckedChangeListener(new AmainRadioListener(this));
			// デレイ用クラスインスタンスのスレッド起動
			new Thread(new AmainDelayRunnable(this)).start();
		} catch (Exception e2) {
			this.releaseCamera();
			Toast.makeText(this.getBaseContext(), this.getString(R.string.appErrorMess), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/* 破棄処理 */
	@Override
	protected void onDestroy() {
		// destroyed is set before any cleanup starts.
		destroyed = true;
		if (mAdView != null) {
			mAdView.destroy();
		}
		recycleBitmaps();
		if (overlayView != null)
			overlayView.releaseBitmaps();
		overlayView = null;
		try {
			Amain.cleanupView(findViewById(R.id.root_layout));
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/* コントロール押下時の処理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the frozen capture view for live preview; otherwise it closes the activity.
		// Other keys are not consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (frozen) {
				restartPreview();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	/* パーズ処理(アプリ停止処理) */
	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		// Bitmap破棄
		releaseCamera();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(listener);
		}
		if (previewBitmap != null) {
			if (!previewBitmap.isRecycled()) {
				previewBitmap.recycle();
			}
			previewBitmap = null;
		}
		if (overlayBitmap != null) {
			if (!overlayBitmap.isRecycled()) {
				overlayBitmap.recycle();
			}
			overlayBitmap = null;
		}
		if (pictureBitmap != null) {
			if (!pictureBitmap.isRecycled()) {
				pictureBitmap.recycle();
			}
			pictureBitmap = null;
		}
		if (scaledBitmap != null) {
			if (!scaledBitmap.isRecycled()) {
				scaledBitmap.recycle();
			}
			scaledBitmap = null;
		}
		System.gc();
		super.onPause();
	}

	/* レスポンス処理(アプリ起動処理) */
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}

		// Reopens by currentCameraId, so a switched camera is restored. Effect and flash are
		// re-applied because the new Camera object starts with default parameters.
		if (camera == null) {
			try {
				/** カメラが作動したらプレビューを開始する **/
				camera = Camera.open(currentCameraId);
			} catch (Exception exception) {
				Toast.makeText(this.getBaseContext(), this.getString(R.string.cameraErrorMess), Toast.LENGTH_LONG).show();
			}
			try {
				this.setColorEffect(effectIndex);
				this.setFlashMode(flashOn);
			} catch (Exception exception) {
			}
			// A preview is added even if opening failed and camera is null.
			this.preview = new CameraPreview(this, camera);
			this.view_preview.addView(preview, 0);
		}
		if (mSensorManager != null) {
			try {
				// Magnetic and accelerometer readings go to the same listener at UI rate, and
				// onPause unregisters both.
				mSensorManager.registerListener(listener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
						SensorManager.SENSOR_DELAY_UI);
			} catch (Exception e) {
			}
			try {
				mSensorManager.registerListener(listener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_UI);
			} catch (Exception e) {
			}

		}
		// Forces layoutPreview to recompute the size for the reopened camera.
		needsLayout = true;
	}

	// ピンチ操作でズーム
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Zoom is disabled while the controls are locked or a capture is shown.
		if (uiLocked || frozen) {
			return super.onTouchEvent(event);
		}

		int action = event.getActionMasked();

		if (event.getPointerCount() == 2) {
			float deltaX = event.getX(0) - event.getX(1);
			float deltaY = event.getY(0) - event.getY(1);
			float distance = (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));

			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
				lastPinchDistance = distance;
				break;

			case MotionEvent.ACTION_MOVE:
				// Each move event steps the zoom by one, bounded by 0 and getMaxZoom. With fingers
				// 200 px apart at pointer-down, moves at 260 px zoom in one step per event; moves
				// at 150 px zoom out.
				if (distance > 0 && lastPinchDistance > 0) {
					Camera.Parameters param = camera.getParameters();
					int curZoom = param.getZoom();
					if (distance > lastPinchDistance) {
						// Zoom In
						if (curZoom < param.getMaxZoom()) {
							param.setZoom(curZoom + 1);
						}
					} else if (distance < lastPinchDistance) {
						// Zoom Out
						if (curZoom > 0) {
							param.setZoom(curZoom - 1);
						}
					}
					camera.setParameters(param);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

}
