/*
 * Draws an image, or a rectangular source region of it, inside the widget's bounds in one of nine
 * modes: plain stretch, two or four mirrored copies, nine-patch, horizontal or vertical flip, or
 * rotation. Every constructor ends in the one taking a Rectangle region, which stores the image,
 * mode and bounds and derives the region. A web image first shows a local placeholder while
 * NetUtils downloads it; the DownloadCallback then swaps in the decoded bitmap. The setters later
 * replace image, region and bounds together, and drawBorder reads them on each draw.
 */
package com.zalnetro.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.util.DownloadCallback;
import com.zalnetro.util.NetUtils;

/*******************************************************************************
* 描述:图片组建
*******************************************************************************/

public class ImageView extends Widget implements DownloadCallback {
    /** 普通图片 */
    public static final int MODE_NORMAL = 0;
    /** 该模式下，显示成两个镜像到水平轴两遍 */
    public static final int MODE_MIRROR_X = 1;
    /** 该模式下，显示成两个镜像到垂直轴两遍 */
    public static final int MODE_MIRROR_Y = 2;
    /** 该模式下，显示成四个镜像 */
    public static final int MODE_MIRROR_XY = 3;
    /** 该模式下，九宫格显示 */
    public static final int MODE_NINE_PATCH = 4;
    /** 该模式下，图片水平镜像 */
    public static final int MODE_FLIP_X = 5;
    /** 该模式下，图片垂直镜像 */
    public static final int MODE_FLIP_Y = 6;
    /** 该模式下，图片水平、垂直镜像 */
    public static final int MODE_FLIP_XY = 7;
    /** 该模式下，图片旋转 */
    public static final int MODE_ROTATE = 8;
    
    protected BitmapWrapper image;
    protected int drawMode;
    /**
     * Angle in degrees, read only by MODE_ROTATE.
     */
    protected int rotation;
	/**
	 * Source rectangle in bitmap pixels. Plain drawing, and nine-patch drawing without chunk data,
	 * copy only this part. The mirror and flip modes draw the whole bitmap and use only this
	 * rectangle's size for scaling.
	 */
	protected Rectangle region;

    public ImageView(int bitmap){
        this(GameApp.createImage(bitmap));
    }
    
    public ImageView(String url){
    	this(url, url.toLowerCase().startsWith("http://"));
    }
    
    /**
     * Display a local image file or an image from the web, sized to the image
     * 
     * @param urlOrFile File name of the image file or a URL of image file
     * @param fromWeb Load image from web or local
     */
    public ImageView(String urlOrFile, boolean fromWeb) {
    	// While downloading, the view shows the loading.png asset and takes its size. The bounds
    	// keep that size after the download, so the fetched image is drawn scaled into them.
    	this(new BitmapWrapper(fromWeb ? "loading.png" : urlOrFile));
    	
    	if(fromWeb)
    		NetUtils.downloadAsync(urlOrFile, NetUtils.isCmwap(), null, this);
    }
    
    @Override
    public boolean onDownloaded(String url, int responseCode, byte[] data) {
    	try {
    		// A null or undecodable payload makes data.length, decodeByteArray or getWidth throw.
    		// The error is caught and logged, and the placeholder stays. The method reports true
    		// in every case.
    		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    		region = new Rectangle(0,0,bitmap.getWidth(),bitmap.getHeight());
    		image = new BitmapWrapper(bitmap);
    	} catch (Exception e) {
    		Logger.error(null, "不能正常解码网络图片文件:" + url);
    	}
    	return true;
    }
    
    public ImageView(BitmapWrapper image){
        // Sized to the image, or 0 by 0 for a null image.
        this(image,(image == null)?0:image.getSize().x,(image != null)?image.getSize().y:0);
    }
    
    public ImageView(int bitmap,int width,int height){
        this(GameApp.createImage(bitmap),width,height);
    }

    public ImageView(BitmapWrapper image,int width,int height){
        this(image,width,height,(Rectangle) null,0);
    }
    
	/**
	 * @param file file name of the image.
	 * @param width width of the display
	 * @param height height of the display
	 */
    public ImageView(String file,int width,int height){
        this(GameApp.createImage(file),width,height,(Rectangle) null,0);
    }

	/**
	 * @param bitmap resource id of the image.
	 * @param width width of the display
	 * @param height height of the display
	 * @param xOrigin left position of the image
	 * @param yOrigin top position of the image
	 */
    public ImageView(int bitmap,int width,int height, int xOrigin, int yOrigin){
        // xOrigin and yOrigin set where the source region starts inside the bitmap, not where the
        // view is placed.
        this(GameApp.createImage(bitmap),width,height,new Point(xOrigin,yOrigin),0);
    }

    public ImageView(BitmapWrapper image,int width,int height, int xOrigin, int yOrigin){
        this(image,width,height,new Point(xOrigin,yOrigin),0);
    }   
    
    public ImageView(String file, int mode){
        this(GameApp.createImage(file),mode);
    }
    
    public ImageView(int resId, int mode) {
		this(GameApp.createImage(resId), mode);
	}
    
    public ImageView(BitmapWrapper image, int mode){
        // The mirror modes double the bounds to hold the copies. A 50x30 image gives 100x30 in
        // MODE_MIRROR_X and 100x60 in MODE_MIRROR_XY.
        this(image,(image != null)?image.getSize().x:0,(image != null)?image.getSize().y:0,mode);
        if (mode == MODE_MIRROR_X || mode == MODE_MIRROR_XY) {
            bounds.size.x *= 2;
        }
        if (mode == MODE_MIRROR_Y || mode == MODE_MIRROR_XY) {
            bounds.size.y *= 2;
        }
    }

    public ImageView(int iid,int width,int height, int mode){
        this(GameApp.createImage(iid),width,height,(Rectangle) null,mode);

    }
    
    public ImageView(BitmapWrapper image,int width,int height, int mode){
        this(image,width,height,(Rectangle) null,mode);

    }
    
    public ImageView(String file,int width,int height,int mode, boolean net){
        this(GameApp.loadCachedImage(file, net),width,height,(Rectangle) null,mode);
    }
    
    public ImageView(String file,int width,int height,int mode){
        this(GameApp.createImage(file),width,height,(Rectangle) null,mode);
    }

    public ImageView(BitmapWrapper image, int width, int height, int left, int top, int mode){
    	this(image,width,height,new Rectangle(new Point(left,top),(image == null) ? new GridPoint(0,0) : image.getSize()),mode);
    }
    
    public ImageView(BitmapWrapper image, int width,int height, Point origin,int mode){
    	this(image,width,height,new Rectangle(origin, (image == null) ? new GridPoint(0,0) : new GridPoint(width,height)),mode);
    }
    
    public ImageView(BitmapWrapper image, int width, int height, Rectangle region, int mode){
        drawMode = mode;
        this.image = image;
        // A given region keeps its origin but takes the image size, or its own size when the image
        // is null. With no region, the whole image is used, or an empty rectangle for a null
        // image. Example: origin (10, 20) on a 64x64 image gives region (10, 20, 64, 64).
        this.region = (region != null) ? new Rectangle(region.origin,(image == null) ? region.size : image.getSize()) : (image == null) ? new Rectangle(0,0,0,0) : new Rectangle(0,0,image.getSize());
        bounds.size.x = width;
        bounds.size.y = height;
        paint.setAntiAlias(true);//添加抗锯齿效果
    }
    
    public ImageView(String file, int width, int height, Rectangle region, int mode){
        this(GameApp.createImage(file),width,height,region,mode);
    }
    
    @Override
    public void drawBorder(Canvas g, int x, int y) {
        super.drawBorder(g, x, y);

        if (image != null) {
            switch (drawMode) {
            case MODE_NORMAL://普通图片
            {
                Rect rect = new Rect(x,y,bounds.getWidth()+x,bounds.getHeight()+y);
                // Stretches the region to fill the bounds, so a width and height different from
                // the image scale it.
                g.drawBitmap(image.getBitmap(),region.toRect(), rect, paint);
                break;
            }
            case MODE_MIRROR_X: {
                Matrix matrix = new Matrix();
                // Example with a 50x30 image after the constructor doubled the width: the scale is
                // 50*2/100 = 1, so the first copy covers x to x+50. The second copy uses scale -1
                // and starts at x+100, filling x+50 to x+100 mirrored.
                matrix.postScale(region.getWidth() * 2.0f/ bounds.getWidth(),
                        region.getHeight() * 1.f / bounds.getHeight());

                matrix.postTranslate(x, y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
                matrix.reset();

                matrix.postScale(-region.getWidth() * 2.0f/ bounds.getWidth(),
                        region.getHeight() * 1.f / bounds.getHeight());

                matrix.postTranslate(bounds.size.x+ x, y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
            }
                break;
            case MODE_MIRROR_Y: {
                Matrix matrix = new Matrix();
                matrix.postScale(region.getWidth() * 1.f / bounds.getWidth(),
                        region.getHeight() * 2.0f/ bounds.getHeight());

                matrix.postTranslate(x, y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
                matrix.reset();

                matrix.postScale(region.getWidth() * 1.f / bounds.getWidth(),
                        -region.getHeight() * 2.0f/ bounds.getHeight());

                matrix.postTranslate(x, bounds.size.y+ y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
            }
                break;
            case MODE_MIRROR_XY: {
                Matrix matrix = new Matrix();
                matrix.postScale(region.getWidth() * 2.0f/ bounds.getWidth(),
                        region.getHeight() * 2.0f/ bounds.getHeight());

                matrix.postTranslate(x, y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
                matrix.reset();

                // The four copies sit top-left plain, top-right mirrored, bottom-left flipped, and
                // bottom-right mirrored both ways. Each translate moves a negatively scaled copy
                // back inside the bounds.
                matrix.postScale(-region.getWidth() * 2.0f/ bounds.getWidth(),
                        region.getHeight() * 2.0f/ bounds.getHeight());

                matrix.postTranslate(bounds.size.x+ x, y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
                matrix.reset();

                matrix.postScale(region.getWidth() * 2.0f/ bounds.getWidth(),
                        -region.getHeight() * 2.0f/ bounds.getHeight());

                matrix.postTranslate(x, bounds.size.y+ y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
                matrix.reset();

                matrix.postScale(-region.getWidth() * 2.0f/ bounds.getWidth(),
                        -region.getHeight() * 2.0f/ bounds.getHeight());

                matrix.postTranslate(bounds.size.x+ x, bounds.size.y+ y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
            }
                break;
            case MODE_NINE_PATCH://9宫格图片
                Rect rect = new Rect(x,y,bounds.getWidth()+x,bounds.getHeight()+y);
                Bitmap bitmap = image.getBitmap();
                byte[] chunk = bitmap.getNinePatchChunk();
                // A bitmap without nine-patch data falls back to the plain stretched region, as in
                // MODE_NORMAL.
                if (chunk == null)
                	g.drawBitmap(bitmap, region.toRect(), rect, paint);
                else
                	(new NinePatch(bitmap, chunk, null)).draw(g, rect, paint);
                break;
            case MODE_FLIP_X: {//水平镜像
                Matrix matrix = new Matrix();
                matrix.postScale(-region.getWidth() * 1.0f / bounds.getWidth(),
                        region.getHeight() * 1.0f / bounds.getHeight());
                
                // A negative x scale draws leftward from the anchor, so the translate starts at
                // the right edge. With region and bounds of equal size the scale is -1, and the
                // flip fills the bounds exactly.
                matrix.postTranslate(bounds.size.x + x, y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
            }
                break;
            case MODE_FLIP_Y: {//垂直镜像
                Matrix matrix = new Matrix();
                matrix.postScale(region.getWidth() * 1.f / bounds.getWidth(),
                        -region.getHeight() * 1.0f / bounds.getHeight());

                matrix.postTranslate(x, bounds.size.y + y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
            }
                break;
            case MODE_FLIP_XY: {//水平垂直镜像
                Matrix matrix = new Matrix();
                matrix.postScale(-region.getWidth() * 1.f / bounds.getWidth(),
                        -region.getHeight() * 1.0f / bounds.getHeight());

                matrix.postTranslate(bounds.size.x + x, bounds.size.y + y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
            }
                break;
            case MODE_ROTATE: {//旋转
                Matrix matrix = new Matrix();
                // Rotates about the bitmap's centre and then moves it to x, y. The bitmap is not
                // scaled to the bounds, and a turned non-square image can extend past them.
                matrix.postRotate(rotation, image.getBitmap().getWidth() / 2,
                        image.getBitmap().getHeight() / 2);
                matrix.postTranslate(x, y);
                g.drawBitmap(image.getBitmap(), matrix, paint);
            }
                break;
            }
        }
    }

    /**
     * Return underlying image for current ImageView.
     *
     * @return the image
     */
    public BitmapWrapper getImage() {
        return image;
    }

    public void setImageWithMode(BitmapWrapper image, int width, int height, Rectangle region, int mode){
        drawMode = mode;
        this.image = image;
        // Unlike the constructor, a given region keeps its own size here.
        this.region = (region != null) ? new Rectangle(region.origin,region.size) : (image == null) ? new Rectangle(0,0,0,0) : new Rectangle(0,0,image.getSize());
        bounds.size.x = width;
        bounds.size.y = height;
    }
    
    public void setImageFile(String file) {
        image = GameApp.createImage(file);
        // The bounds take the image size, so the image draws unscaled. The new image must not be
        // null.
        region= new Rectangle(0,0,image.getSize());
        bounds.size.x = image.getSize().x;
        bounds.size.y = image.getSize().y;
    }
    
    /** 设置自定义大小的图片 */
    public void setImageFileSized(String file, int width, int height) {
    	this.image = GameApp.createImage(file);
		// A null image gets an empty region, and the requested size is kept either way.
		this.region = (this.image == null) ? new Rectangle(0,0,0,0) : new Rectangle(0,0,this.image.getSize());
		this.bounds.size.x = width;
        this.bounds.size.y = height;
    }
    
    public void setImageFileNet(String file, boolean net) {
        // Works like setImageFile, but the bitmap comes from GameApp.loadCachedImage.
        image = GameApp.loadCachedImage(file, net);
        region= new Rectangle(0,0,image.getSize());
        bounds.size.x = image.getSize().x;
        bounds.size.y = image.getSize().y;
    }    
    
    public void setRotation(int rotation){
    	// Switches the mode to MODE_ROTATE whatever it was before, so a mirrored or flipped view
    	// stops using that mode.
    	this.drawMode = ImageView.MODE_ROTATE;
        this.rotation = rotation;
    }
}
