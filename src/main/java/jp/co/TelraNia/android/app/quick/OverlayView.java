/*
 * Draws one of seventeen frame images, chosen by index from a resource table and stretched over a
 * fixed width-by-height area. The constructor and setOverlayIndex decode the drawable for the
 * index, and setOverlayIndex recycles the previous one. onSizeChanged sets the draw bounds from
 * the constructor size, and onDraw scales the bitmap into them with filtering. getScreenshot
 * returns a copy of the rendered view, and releaseBitmaps frees both bitmaps.
 */
package jp.co.TelraNia.android.app.quick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.TelraNia.android.app.quicknfzl.R;

public class OverlayView extends View {
	private Rect bounds;
	private Bitmap snapshot;
	private Paint paint = new Paint();
	/**
	 * Valid indexes run from 0 to 16. Index 0 selects over_15, 1 to 15 select over_00 to over_14,
	 * and 16 selects over_non; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private int[] overlayIds = new int[]{
			R.drawable.over_15,
			R.drawable.over_00,
			R.drawable.over_01,	
			R.drawable.over_02,
			R.drawable.over_03,
			R.drawable.over_04,
			R.drawable.over_05,
			R.drawable.over_06,
			R.drawable.over_07,
			R.drawable.over_08,
			R.drawable.over_09,
			R.drawable.over_10,
			R.drawable.over_11,
			R.drawable.over_12,
			R.drawable.over_13,
			R.drawable.over_14,
			R.drawable.over_non,
	};
	private Bitmap overlayBitmap;
	private int index=0;
	private int width,height;
	private Context context;
	
	public OverlayView(Context context, int width, int height, int index) {
		super(context);
		this.context=context;
		// Keeps the drawing cache on so that getScreenshot can read it.
		this.setDrawingCacheEnabled(true);
		this.width = width;
		this.height = height;
		if(this.overlayBitmap != null ){
			if(this.overlayBitmap.isRecycled()== false)this.overlayBitmap.recycle();
			this.overlayBitmap = null;
		}
		this.index= index;
		this.overlayBitmap = BitmapFactory.decodeResource(context.getResources(), overlayIds[this.index]);
		this.setFocusable(true);
		// These layout params fix the view's size inside a FrameLayout parent.
		this.setLayoutParams(new FrameLayout.LayoutParams(width,height));
	}
	public void releaseBitmaps()
	{
		if(this.overlayBitmap != null ){
			if(this.overlayBitmap.isRecycled()== false)this.overlayBitmap.recycle();
			this.overlayBitmap = null;
		}
		if( this.snapshot != null ) {
			if(this.snapshot.isRecycled()== false)this.snapshot.recycle();
			this.snapshot = null;
		}
		// The context is cleared as well, so setOverlayIndex must not be called after this.
		this.context=null;
	}
	public void setOverlayIndex(int index){
		this.index = index;
		if(this.overlayBitmap != null ){
			if(this.overlayBitmap.isRecycled()== false)this.overlayBitmap.recycle();
			this.overlayBitmap = null;
		}
		// The bitmap is decoded at the resource's own size, and onDraw scales it to the bounds.
		this.overlayBitmap = BitmapFactory.decodeResource(this.context.getResources(), overlayIds[this.index]);
	}
	public Bitmap getOverlayBitmap(){
		return this.overlayBitmap;
	}
	/**
	 * The returned copy stays owned by this view and is recycled by the next call or by
	 * releaseBitmaps(). Null is returned when no drawing cache is available.
	 */
	public Bitmap getScreenshot(){
		Bitmap tmp = null;
	
		//ビューのDrawingCacheを取得する
		this.setDrawingCacheEnabled(true);
		// The cache is not destroyed first, so an already built cache may be copied instead of a
		// fresh render.
		Bitmap b = this.getDrawingCache();
		if ( b == null ) {
			tmp = null;
		}else{
			if( this.snapshot != null && this.snapshot.isRecycled()== false )this.snapshot.recycle();
			this.snapshot = Bitmap.createBitmap(b);
			// DrawingCacheを取得するのを止める
			this.setDrawingCacheEnabled(false);
			tmp = this.snapshot;
		}
		return tmp;
	}
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// Filtering smooths the bitmap when it is stretched to the bounds.
		paint.setFilterBitmap(true);
		canvas.drawBitmap(this.overlayBitmap, null, this.bounds, paint);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		//来自己身的bound
		this.bounds = new Rect(0, 0, this.width, this.height);
	}
}
