/*
 * Custom view that shows one image, downsampled against 1200 px through BitmapLoader, which one
 * finger pans and two fingers pinch-zoom and rotate. The constructor and setImgPath load the image
 * and then call initMatrix, which fits it to the given view size. Touch state in the offset, scale
 * and rotation fields is turned into the drawing matrix by updateMatrix, and onDraw draws the
 * image with a paint that carries the alpha. handleTouch has the signature of a touch listener and
 * always returns false.
 */
package jp.co.TelraNia.android.app.quick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import jp.co.TelraNia.android.app.quicknfzl.R;

public class ZoomImageView extends View {
	/**
	 * Image alpha from 0 to 255; setAlpha keeps it in step with paint.
	 */
	private int alpha;
	private Context context;
	/**
	 * Rebuilt from scratch by updateMatrix, so outside edits last only until the next update.
	 */
	public Matrix matrix;
	private Bitmap mImage;
	/**
	 * Finger angle in degrees at the previous two-finger move; 0 means none yet.
	 */
	private float mPrevAngle;
	private int mViewWidth;
	private int mViewHeight;
	private int mImageWidth;
	private int mImageHeight;
	private float mOffsetX = 0, mOffsetY = 0;
	private float mScale = 1.0f, mRotation = 0.0f;
	/**
	 * Gesture anchor: the touch point, the pinch midpoint, or after a finger lifts, the remaining
	 * finger minus the offset.
	 */
	private float mLastX, mLastY;
	private float mFocusX, mFocusY;
	/**
	 * mScale and the finger distance when the second finger landed; the pinch scale is the current
	 * distance over this distance.
	 */
	private float mLastScale;
	private float mLastScaleFactor;
	/**
	 * Offset minus anchor at the start of a gesture, so adding the current finger position gives
	 * the new offset.
	 */
	private float mOriginX, mOriginY;
	/**
	 * Mapped in place through the inverse matrix whenever a finger lifts.
	 */
	float[] mPickPoint;
	Matrix mInverse;
	/**
	 * Cleared once a second finger lands, so one-finger moves do not pan again until the next
	 * single-finger down.
	 */
	private boolean mIsDrag = true;
	private boolean mOverlayVisible;
	Paint paint = new Paint();
	private Bitmap mOverlay;

	/**
	 * コンストラクタ 画像を読み込んで初期表示を設定する
	 * ビューのサイズが取得できた状態で呼ばないとダメ
	 *
	 * @param context
	 * @param uri
	 * @param vWidth
	 * @param vHeight
	 */
	public ZoomImageView(final Context context, final Uri uri, final int vWidth, final int vHeight) {
		super(context);

		alpha = 255;
		this.context = context;
		this.mViewWidth = vWidth;
		this.mViewHeight = vHeight;

		// setImage must come first, because initMatrix reads the size of mImage.
		this.setImage(uri);
		this.initMatrix(context, alpha);
	}

	// タッチした２点間の角度を返す
	private float angleBetween(float x1, float y1, float x2, float y2) {
		float xx = x2 - x1;
		float yy = y2 - y1;

		// atan2 gives -180 to 180 degrees; with y growing downward, a second finger straight to
		// the right gives 0 and one straight below gives 90.
		return (float) Math.toDegrees(Math.atan2(yy, xx));
	}

	// 前回からの回転角度の差分を取得
	private float rotationDelta(MotionEvent event) {
		float angle = angleBetween(event.getX(0), event.getY(0), event.getX(1), event.getY(1));

		// A stored 0 means no previous angle, so the first move after a reset yields a delta of 0.
		if (mPrevAngle == 0.0f) {
			mPrevAngle = angle;
		}

		float delta = angle - mPrevAngle;
		// Wraps the delta across ±180: going from 170 to -170 gives a raw -340, which becomes 20.
		if (delta < -180.0f) {
			delta += 360.0f;
		} else if (delta > 180.0f) {
			delta -= 360.0f;
		}
		mPrevAngle = angle;
		return delta;
	}

	// コンストラクタで呼ばれる。数値のセットとかする。ビューにImageがセットされていないと意味がない
	private void initMatrix(Context context, int imageAlpha) {
		matrix = new Matrix();
		// mRotation is 0 in both callers at this point, so this clears mPrevAngle.
		mPrevAngle = mRotation;
		mPickPoint = new float[] { 0, 0 };

		mInverse = new Matrix();
		mImageWidth = mImage.getWidth();
		mImageHeight = mImage.getHeight();

		// --- 処理中のオーバーレイを作成
		if (mOverlay != null) {
			if (!mOverlay.isRecycled()) {
				mOverlay.recycle();
			}
			mOverlay = null;
		}

		mOverlay = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);

		// A landscape image is turned 90 degrees and scaled to cover the view on its swapped
		// sides; e.g. 1200x800 in a 720x1280 view gives max(1280/1200, 720/800) = 1.067.
		if (mImageWidth > mImageHeight) {
			// --- 横長の画像は90度回転させる ---
			mRotation = 90.0f;

			mScale = Math.max((float) mViewHeight / mImageWidth, (float) mViewWidth / mImageHeight);
			mOffsetX = (mViewWidth - mImageWidth * mScale) / 2f;
			mOffsetY = (mViewHeight - mImageHeight * mScale) / 2f;
		} else {
			// Portrait and square images keep their offsets at 0, so they are scaled to cover the
			// view from its top-left corner; e.g. 800x1200 in 720x1280 gives 1.067.
			mScale = Math.max((float) mViewWidth / mImageWidth, (float) mViewHeight / mImageHeight);
		}

		// マトリックスをアップデート
		updateMatrix();
		setAlpha(imageAlpha);
	}

	// 変形をリセット
	private void resetTransform() {
		mScale = 1.0f;
		mRotation = 0.0f;
		mOffsetX = 0;
		mOffsetY = 0;
	}

	// Updates the standard matrix without heeding any touch events
	private void updateMatrix() {
		matrix.reset();

		// The pre steps act on a point first, so it is scaled, then rotated about the centre of
		// the scaled image, then moved by the offset.
		matrix.preRotate(mRotation, mImageWidth * mScale / 2f, mImageHeight * mScale / 2f);
		matrix.preScale(mScale, mScale);
		matrix.postTranslate(mOffsetX, mOffsetY);
	}

	// ビューに画像をセットするだけです。
	private void setImage(Uri uri) {
		// 前の画像が残っていたら削除する
		if (mImage != null && !mImage.isRecycled()) {
			mImage.recycle();
		}
		// 画像をロードする
		this.mImage = BitmapLoader.loadScaledBitmap(this.context, uri, 1200);
	}

	// --- リサイクル --- //
	public void recycle() {
		// Clears both bitmaps and the context, so a later setImgPath or redraw finds them null.
		if (mOverlay != null) {
			if (!mOverlay.isRecycled()) {
				mOverlay.recycle();
			}
			mOverlay = null;
		}
		if (mImage != null) {
			if (!mImage.isRecycled()) {
				mImage.recycle();
			}
			mImage = null;
		}
		context = null;
	}

	// ---- タッチイベントのハンドラ ---- //
	public boolean handleTouch(View v, MotionEvent event) {
		// getActionMasked drops the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match whichever finger caused them.
		int action = event.getActionMasked();
		int numPointers = event.getPointerCount();
		int actionIndex = event.getActionIndex();

		float curX, curY;

		if (numPointers == 1) {
			curX = event.getX();
			curY = event.getY();

			// 指が一本だけタッチされている
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mIsDrag = true;

				mLastX = event.getX();
				mLastY = event.getY();
				// Pressing at x 100 with offset 20 stores -80; moving to 150 then gives an offset
				// of 70.
				mOriginX = mOffsetX - mLastX;
				mOriginY = mOffsetY - mLastY;
			}
				break;

			case MotionEvent.ACTION_MOVE: {
				if (mIsDrag) {
					// The mLastX terms cancel, leaving the finger position plus mOriginX.
					mOffsetX = mLastX - (mLastX - curX) + mOriginX;
					mOffsetY = mLastY - (mLastY - curY) + mOriginY;
					updateMatrix();
				}
			}
				break;
			}
		} else if (numPointers == 2) {
			// Any two-finger event ends panning until a new ACTION_DOWN.
			this.mIsDrag = false;

			curX = event.getX(0) - event.getX(1);
			curY = event.getY(0) - event.getY(1);

			float distance = FloatMath.sqrt(curX * curX + curY * curY);
			mFocusX = (event.getX(0) + event.getX(1)) / 2;
			mFocusY = (event.getY(0) + event.getY(1)) / 2;

			switch (action) {
			// 2本目のタッチが検出された
			case MotionEvent.ACTION_POINTER_DOWN: {
				// The midpoint becomes the anchor, and mLastScale with the finger distance becomes
				// the pinch baseline.
				mLastX = (event.getX(0) + event.getX(1)) / 2;
				mLastY = (event.getY(0) + event.getY(1)) / 2;
				mLastScale = mScale;
				mLastScaleFactor = distance;
				mOriginX = mOffsetX - mLastX;
				mOriginY = mOffsetY - mLastY;
			}
				break;
			// 2本の指がタッチされたままの状態
			case MotionEvent.ACTION_MOVE: {
				// Zero distances are skipped, so the scale never drops to 0 and the division never
				// uses 0.
				if (distance > 0 && mLastScaleFactor > 0) {
					// e.g. fingers going from 200 to 300 px apart give 1.5, so a scale of 1.0
					// becomes 1.5; the offset becomes the new midpoint plus the starting
					// offset-to-midpoint gap times 1.5, which, rotation aside, keeps the image
					// point under the midpoint fixed.
					float scaleFactor = distance / mLastScaleFactor;
					mScale = mLastScale * scaleFactor;

					mOffsetX = mLastX - (mLastX - mFocusX) + mOriginX * scaleFactor;
					mOffsetY = scaleFactor * mOriginY + (mLastY - (mLastY - mFocusY));
				}
				// Rotation is added even when the scale step is skipped.
				mRotation += rotationDelta(event);

				updateMatrix();

				invalidate();
			}
				break;
			// どちらか一方が離された
			case MotionEvent.ACTION_POINTER_UP: {
				// 1 - actionIndex picks the finger that stays down; resetting mPrevAngle makes the
				// next pinch measure its angle afresh.
				mLastX = event.getX(1 - actionIndex) - mOffsetX;
				mLastY = event.getY(1 - actionIndex) - mOffsetY;
				mPrevAngle = 0f;

				matrix.invert(mInverse);
				mInverse.mapPoints(mPickPoint);

				invalidate();
			}
				break;
			}
		}
		return false;
	}

	// --- ゲッター --- //
	@Override
	public float getAlpha() {
		// View's alpha runs from 0 to 1; the paint's from 0 to 255.
		return alpha / 255f;
	}

	public Matrix getImageMatrix() {
		// The live matrix, which updateMatrix rewrites in place.
		return matrix;
	}

	public Paint getPaint() {
		return paint;
	}

	public Bitmap getImage() {
		return mImage;
	}

	// ---- ONDRAW ----//
	// オーバーライドしてここのonDrawもイベントが終わったら呼ばれる
	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn with the alpha paint; the overlay is drawn without a paint, at full
		// opacity.
		canvas.drawBitmap(mImage, this.matrix, this.paint);

		// --- 処理中のオーバーレイ --- //
		if (mOverlayVisible) {
			canvas.drawBitmap(mOverlay, this.matrix, null);
		}

		super.onDraw(canvas);
	}

	// オーバーライドしてここのonMeasureが初期化時に呼ばれる
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Uses the full sizes from the specs whatever their mode, taking R.dimen.bottom off the
		// height; e.g. an 1800 px height with a 150 px bottom gives 1650.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec) - (int) context.getResources().getDimension(R.dimen.bottom));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mOverlay = null;

		// Each size change replaces the overlay with a blank bitmap the size of the image.
		mOverlay = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Takes an int from 0 to 255 and sets it only on the paint, so it fades the image but not the
	 * overlay.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(this.alpha);
	}

	public void setImgPath(final Uri uri) {
		// The reset must come first: portrait images do not set offsets in initMatrix, so they
		// would otherwise keep the old offsets and a leftover 90-degree rotation.
		this.resetTransform();

		this.setImage(uri);
		this.initMatrix(context, alpha);

		this.invalidate();
	}
}
