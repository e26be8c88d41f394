/*
 * Holds a single Android Bitmap and hands it out on request. The bitmap is decoded from a resource
 * id or an asset file, or built from another bitmap, either whole or as a cropped rectangle. Its
 * dimensions are reported as a GridPoint.
 */
package com.zalnetro.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;

import java.io.IOException;
import java.io.InputStream;

/*******************************************************************************
* 描述:重新封装Bitmap
*******************************************************************************/

public class BitmapWrapper {
	
	protected Bitmap bitmap;
	
	/**
	 * Leaves bitmap null. Set it with setBitmap before calling getSize, which reads its width and
	 * height.
	 */
	public BitmapWrapper() {
		
	}
	
	public BitmapWrapper(int resId) {
		bitmap = BitmapFactory.decodeResource(GameApp.activity.getResources(), resId);
	}
	
	public BitmapWrapper(String file) {
		// A null name or a failed decode leaves bitmap null. Errors are only logged. The asset
		// stream is closed either way.
		if (file != null) 
			try (InputStream in = GameApp.activity.getAssets().open(file)) {
				bitmap = BitmapFactory.decodeStream(in);
			} 
			catch (IOException e) {
				Logger.error(null, "不能正常解码图片文件:" + file);
				Logger.error(e);
			} 
			catch (Exception e) {
				Logger.error(null, "不能正常解码图片文件2:" + file);
				Logger.error(e);
			}
	}

	public BitmapWrapper(Bitmap bitmap) {
		this.bitmap = Bitmap.createBitmap(bitmap);
	}
	
	/**
	 * This constructor takes width and height before x and y, while Bitmap.createBitmap expects x,
	 * y, width, height. The crop must lie inside the source bitmap.
	 */
	public BitmapWrapper(Bitmap bitmap, int width, int height, int x, int y) {
		this.bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	public GridPoint getSize(){
		return new GridPoint(bitmap.getWidth(), bitmap.getHeight());
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
}
