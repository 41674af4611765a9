/*
 * Shows the live camera preview on a SurfaceView and reconfigures the camera whenever the surface
 * is created or resized. surfaceCreated attaches the camera and starts the preview. surfaceChanged
 * stops the preview, picks a near-4:3 picture size and a preview size of matching shape, reports
 * the preview size to the Amain context, then restarts. Touches and clicks go to that same Amain,
 * and surfaceDestroyed drops the references so later callbacks do nothing.
 */
package jp.co.TelraNia.android.app.quick;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private SurfaceHolder holder;// サーフェスホルダー
	private Camera camera;// カメラ

	private Amain listener;

	// コンストラクタ
	public CameraPreview(Context context, Camera camera)
	{
		super(context);

		// The context must be an Amain or this cast throws ClassCastException; it is also the
		// click listener and the target of the preview callbacks.
		this.listener = (Amain) context;
		this.camera = camera;
		this.setOnClickListener(this.listener);

		// SurfaceHolderを取得
		this.holder = getHolder();
		this.holder.addCallback(this);//これで SurfaceViewのイベント監視を開始
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	//引数はCamera.getParameters().getSupportedPictureSizes()
    private Size selectPictureSize(List<Size> localList)
    {
        boolean descending =true;//リストが大きい順に並んでいるか

        // The sort order is guessed from the first and last widths only, so the list must not be
        // empty; the caller checks this.
        if(localList.get(0).width < (localList.get(localList.size()-1).width) )descending=false;
        final double aspect = 4.0/3.0;

        //上から探して一番最初に見つかる（まず許容差0.05、次に0.1）
        Iterator<Size> iterator;
        for( iterator = localList.iterator(); iterator.hasNext();  ) {
            Size size = iterator.next();
            double b = (double)size.width/size.height;
            int px=(size.width*size.height);
            if(descending){
                // In a descending list the first 4:3 size under 3,000,000 pixels wins: 2048x1536
                // (3,145,728 px) is skipped and 1600x1200 (1,920,000 px, ratio 1.333) is taken.
                if (px < 3000000 && 0.05>Math.abs((aspect)-b)  ){
                    return size ;
                }
            }else{
                // In an ascending list the first 4:3 size above 1,000,000 pixels wins instead, so
                // both orders settle on a mid-sized picture.
                if (1000000<px && 0.05>Math.abs((aspect)-b)  ){
                    return size ;
                }
            }
        }
        // The second pass widens the ratio tolerance to 0.1 and raises the ascending floor to
        // 1,200,000 pixels.
        for( iterator = localList.iterator(); iterator.hasNext();  ) {
            Size size = iterator.next();
            double b = (double)size.width/size.height;
            int px=(size.width*size.height);
            if(descending){
                if (px < 3000000 && 0.1>Math.abs((aspect)-b)  ){
                    return size ;
                }
            }else{
                if (1200000<px && 0.1>Math.abs((aspect)-b)  ){
                    return size ;
                }
            }
        }
        // With no match, the first listed size is used, which is the largest or the smallest
        // depending on the order.
        return localList.get(0);
    }
    /**
     * Returns the first preview size whose width/height is within 0.1 of the picture's ratio, or
     * else the first listed size. For a 1600x1200 picture (1.333), 1280x720 (1.778) is passed over
     * and 640x480 (1.333) is chosen. A null list gives null.
     */
    private Size selectPreviewSize(List<Size> localList,int width,int height){
        if(localList==null)return( null);
        double d = (double)width/height;
        Iterator<Size> localIterator = localList.iterator();
        Size size =null;
        while (localIterator.hasNext())
        {
            size = localIterator.next();
            if(Math.abs((double)size.width / size.height-d)<0.1)return( size);
        }
        return( localList.get(0) );
    }

	// Touches go on to Amain's pinch zoom, and the click still focuses.
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The listener is null after surfaceDestroyed, so touches then get only the default
		// handling.
		if( this.listener != null )	this.listener.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	// SurfaceHolderの変更時
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
    	// These checks make the callback do nothing after surfaceDestroyed or before a surface
    	// exists.
    	if( this.camera == null )	return;
    	if( this.holder.getSurface() == null )	return;
    	// The preview is stopped before parameters change, and the error from stopping a preview
    	// that never started is ignored.
    	try{ // プレビューを停止
    		this.camera.stopPreview();
    	}catch (Exception e){
    	}
		Parameters parameters = this.camera.getParameters();
		List<Size> pictureSizes = parameters.getSupportedPictureSizes();
		List<Size> previewSizes = parameters.getSupportedPreviewSizes();
		if(pictureSizes != null && previewSizes !=null ){
			if( pictureSizes.size()>0 && previewSizes.size()>0 ){
				Size pictureSize = selectPictureSize(pictureSizes);
				Size previewSize = selectPreviewSize(previewSizes,pictureSize.width,pictureSize.height);
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
				this.listener.layoutPreview(previewSize);
			}
		}			
    	// Parameters are applied even when no sizes were chosen, which leaves the current sizes in
    	// place.
    	this.camera.setParameters(parameters);// paramatersをセット

    	try{ // プレビューを再開
			this.camera.startPreview();
		}catch (Exception e){
			// If the preview cannot restart here, Amain is asked to restart it.
			this.listener.restartPreview();
		}
	}
	// SurfaceHolderの生成された
	public void surfaceCreated(SurfaceHolder holder)
	{
    	if( this.camera != null )
    	{
			try{
				// Rotates the preview by 90 degrees for portrait display. An IOException from
				// attaching the surface leaves the preview unstarted.
				this.camera.setDisplayOrientation(90);
				this.camera.setPreviewDisplay(holder);
				this.camera.startPreview();
			}catch (IOException e){
			}
		}
	}
	// SurfaceHolderの破棄
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Only drops references; the camera itself is neither stopped nor released here.
		this.listener = null;
		this.camera = null;
		this.holder = null;
	}
}
