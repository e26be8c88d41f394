/*
 * Plays an animated GIF asset as a widget. The constructor decodes every frame into a list and
 * sizes the widget to the GIF. update advances the frame on a fixed 150 ms step, and drawBorder
 * stretches the current frame over the bounds. After the last permitted pass, the frames are
 * recycled, the widget is hidden and marked finished, and a set listener is told.
 */
package com.zalnetro.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.util.GifDecoder;

import java.io.InputStream;
import java.util.Vector;

/*******************************************************************************
* 描述:gif动态播放
*******************************************************************************/

public class GifPlayer extends Widget{
    long lastFrameTime = 0L;
    int frameIndex = 0;
    /**
     * Counts the passes still to play after the current one. Playback ends when it drops below
     * zero.
     */
    int repeatCount = 1;
    boolean finished = false;
    Filter listener;
    Vector<Bitmap> frames;

    public GifPlayer(String path,int count){
        super();
        try{
            frames = new Vector<Bitmap>();
            repeatCount = count;
            // The asset stream is closed whether or not the decoding succeeded.
            try(InputStream is = GameApp.activity.getAssets().open(path)){
                if(is != null){
                    GifDecoder decoder = new GifDecoder();
                    decoder.read(is);
                    setWidth(decoder.width);
                    setHeight(decoder.height);
 
                    for(int i = 0;i<decoder.getFrameCount();i++){
                        frames.add(decoder.getFrame(i));
                    }
                }
            }
        }catch(Exception e){
            // Any failure is only logged. frames keeps whatever was added before it, and
            // drawBorder skips an empty list.
            Logger.warn(null, "解码GIF文件" + path + "出现错误");
            Logger.error(e);
        }   
    }
    
    @Override
    public void drawBorder(Canvas g, int x, int y) {
        super.drawBorder(g, x, y);

        if(frames != null && frames.size() > 0 && !finished){
            android.graphics.Bitmap b = frames.get(frameIndex % frames.size());
            Rect rect = new Rect(x, y, x + bounds.getWidth(), y + bounds.getHeight());
            g.drawBitmap(b,new Rectangle(0,0,b.getWidth(),b.getHeight()).toRect(), rect, paint);
        }
    }
    
    public void update(long currentTime) {
        // lastFrameTime starts at zero, so the first call with currentTime of at least 150
        // advances at once; after that each frame lasts at least 150 ms. With count 1 the frames
        // play twice: the first wrap takes repeatCount to 0, and the second takes it to -1, which
        // ends playback.
        if ((currentTime - lastFrameTime) >= 150) {
            if(frames != null && frames.size() > 0 && !finished){
                frameIndex++;
                if(frameIndex == frames.size()){
                    frameIndex = 0;
                    repeatCount--;
                    if(repeatCount < 0){
                        visible = false;
                        finished = true;
                        if(frames != null){
                            for(int i = 0;i<frames.size();i++){
                                // Recycled bitmaps cannot be drawn again. Setting finished stops
                                // drawBorder and update from touching them.
                                frames.get(i).recycle();
                            }
                        }
                        if(listener != null)
                            listener.accept(this, null);
                    }
                }
            }
            lastFrameTime = currentTime;
        }    
    }

    /** 重复次数-1时表示是否显示完成 */
    public boolean isFinished(){
        return finished;
    }
}
