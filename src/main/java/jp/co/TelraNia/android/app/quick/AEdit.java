package jp.co.TelraNia.android.app.quick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import jp.co.TelraNia.android.app.quicknfzl.R;

/**
 * Editor screen: lays an overlay frame over an image shared with the app and saves the result.
 */
public class AEdit extends Activity implements View.OnClickListener {
	ImageEditView canvasView;
	OverlayView overlayView;
	int viewWidth, viewHeight;
	int overlayIndex = 0;
	Handler handler;
	private FrameLayout view_edit;

	// Lays overlay number index over the image; the overlay view is made once and changed after.
	void updateOverlay(int index) {
		if (overlayView != null) {
			overlayView.setOverlayIndex(index);
			overlayView.invalidate();
		} else {
			overlayView = new OverlayView(this, viewWidth, viewHeight, index);
			view_edit.addView(overlayView);
		}
	}

	// Draws the placed image with the overlay over it and saves it as the camera screen does.
	void saveBitmap() {
		Bitmap picture = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawBitmap(canvasView.getScreenshot(), 0, 0, null);
		canvas.drawBitmap(overlayView.getScreenshot(), 0, 0, null);
		Amain.saveJpeg(this, picture);
		picture.recycle();
		canvasView.setSaveMode(false);
	}

	@Override
	public void onClick(View v) {
		// 保存ボタン
		canvasView.setSaveMode(true);
		handler.post(new AEditRefreshRunnable(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full screen, as the camera screen, so the sizes below are what the screen shows.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aedit);
		handler = new Handler();
		view_edit = (FrameLayout) findViewById(R.id.layout_edit);
		// The image view takes the screen less the frame list above and the save button below.
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		viewWidth = size.x;
		viewHeight = size.y - (int) (getResources().getDimension(R.dimen.top) + getResources().getDimension(R.dimen.bottom));
		canvasView = new ImageEditView(this, viewWidth, viewHeight);
		view_edit.addView(canvasView);
		updateOverlay(overlayIndex);
		((RadioGroup) findViewById(R.id.erG_overimg)).setOnCheckedChangeListener(new AEditRadioListener(this));
		findViewById(R.id.btn_save).setOnClickListener(this);

		Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri != null) {
			handler.post(new AEditLoadUriRunnable(this, uri));
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setIcon(R.drawable.icon_c_error);
			adb.setMessage(this.getString(R.string.appErrorMess));
			adb.setPositiveButton(this.getString(R.string.ok), new AEditCloseListener(this));
			adb.show();
		}
	}

	@Override
	protected void onDestroy() {
		canvasView.destroy();
		overlayView.releaseBitmaps();
		super.onDestroy();
	}
}
