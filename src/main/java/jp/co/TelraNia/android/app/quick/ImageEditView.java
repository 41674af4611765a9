/*
 * Displays an image held by a ZoomImageView, drawn through that editor's matrix and paint, and
 * passes touches to it until save mode is switched on. setImage creates the editor on first use
 * and later only swaps its image. getScreenshot renders the view into a fresh bitmap copy, and
 * releaseResources frees the editor and all bitmaps. The view is always measured at the width and
 * height given to its constructor.
 */
package jp.co.TelraNia.android.app.quick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

public class ImageEditView extends View implements View.OnTouchListener {
	private Bitmap screenshot;
	private Bitmap drawingCache;
	private ZoomImageView editor;
	private boolean saveMode=false; //保存モードか否か
	private int editNo = 0; //編集番号
	private Context context;
	private int width;
	private int height;
	
	public ImageEditView(Context context, int width, int height) {
		super(context);
		this.context=context;
		this.setOnTouchListener(this);
		this.width = width;
		this.height = height;
	}
	public void setImage(Uri uri, int _width, int _height) {
		if( this.editor == null ) {
			// The editor's size is fixed here; later calls reuse this editor and ignore _width and
			// _height.
			this.editor = new ZoomImageView(this.context, uri, _width, _height);
		} else {
			editor.setImgPath(uri);
		}
		this.invalidate();
	}
	public boolean isEmpty()
	{
		// Returns true before the first setImage and again after releaseResources.
		if( this.editor == null )		return( true );
		else	return( false );
	}
	public void destroy() {
		releaseResources();
		context = null;
	}
	public void releaseResources() {
		if( editor != null )		editor.recycle();
		
		if( this.screenshot != null ) {
			if( this.screenshot.isRecycled() == false )		this.screenshot.recycle();
			this.screenshot = null;	
		}
		if( this.drawingCache != null ) {
			if( drawingCache.isRecycled() == false )		drawingCache.recycle();
			drawingCache = null;
		}
		editor = null;
	}
	//編集番号を返す
	public int getEditNo(){
		return this.editNo;
	}
	/**
	 * Recycles the previous screenshot first, so a bitmap returned by an earlier call becomes
	 * unusable once this is called again.
	 */
	public Bitmap getScreenshot(){
		Bitmap ret;
		if(this.screenshot != null) {
			if( this.screenshot.isRecycled() == false )		this.screenshot.recycle();
			this.screenshot = null;	
		}
		if( this.drawingCache != null ) {
			if( this.drawingCache.isRecycled() == false )		this.drawingCache.recycle();
			this.drawingCache = null;
		}
		//ビューのDrawingCacheを取得する
		this.setDrawingCacheEnabled(true);
		// Discards any stale cache so that getDrawingCache renders the current image.
		this.destroyDrawingCache();
		this.drawingCache = this.getDrawingCache();
		if ( this.drawingCache == null ) {
			// On this path the drawing cache is left enabled.
			ret = null;
		}else{
			// The cache is copied so it can be recycled at once while the copy stays valid.
			this.screenshot = Bitmap.createBitmap(this.drawingCache);
			// 後始末
			this.drawingCache.recycle();
			this.drawingCache = null;
			// DrawingCacheを取得するのを止める
			this.setDrawingCacheEnabled(false);
			ret = this.screenshot;
		}
		return ret;
	}

	protected void onDraw(Canvas canvas) {
		if( this.editor != null ) {
			// Nothing is drawn until an image is set.
			canvas.drawBitmap(this.editor.getImage(), this.editor.getImageMatrix(), this.editor.getPaint());
		}
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 指定サイズを強制する
		this.setMeasuredDimension(width, height);
	}	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// In save mode touches never reach the editor, so the image stays still while saving.
		if(!saveMode){
			if (this.editNo >= 0) {
				if( this.editor != null )	this.editor.handleTouch(v,event);
			}
			this.invalidate();
		}
		// Returns true so every touch sequence stays with this view.
		return true;

	}

	public void setSaveMode(boolean saveMode) {
		this.saveMode = saveMode;
	}
}
