/*
 * Plays a sprite animation as a widget, advancing one frame on each drawBorder call. Each frame's
 * bitmap region at its offset is scaled into the widget bounds, optionally rotated about a pivot.
 * Once mode hides the widget on the call after the last frame; loop mode wraps the index, and
 * reset restarts and reshows it.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;

public class FrameAnimation extends Widget {
	public static final int MODE_ONCE = 0;
	public static final int MODE_LOOP = 1;
	
	ImageView[] frames = null;
	/**
	 * Source origin inside each frame's bitmap; (0, 0) for every frame when none are given.
	 */
	Point[] offsets = null;
	int frameIndex = 0;
	int frameCount = 0;
	int loopMode = MODE_ONCE;
	/**
	 * Counts completed passes, and only in loop mode.
	 */
	public int loopCount = 0;
	
	public class Rotation {
		float pivotX;
		float pivotY;
		float angle = 0;
		
		Rotation(int pivotX, int pivotY, float angle) {
			this.pivotX = pivotX;
			this.pivotY = pivotY;
			this.angle = angle;
		}
		
		void update(int pivotX, int pivotY, float angle) {
			this.pivotX = pivotX;
			this.pivotY = pivotY;
			this.angle = angle;
		}
	}	
	
	Rotation rotation = null;
	
	public boolean clipToBounds = false;
	
	public FrameAnimation(ImageView[] frames, Point[] offsets, int width, int height, int loopMode) {
		bounds.size.x = width;
		bounds.size.y = height;
		this.frames = frames;
		
		if (offsets != null) {
			this.offsets = offsets;
		} else {
			this.offsets = new Point[frames.length];
			
			for (int i = 0; i < frames.length; i++) {
				this.offsets[i] = new Point(0, 0);
			}
		}
		
		frameCount = frames.length;		
		this.loopMode = loopMode;
		paint.setAntiAlias(true);
	}
	
	public FrameAnimation(ImageView[] frames, int loopMode) {
		// Sizes the widget from the first frame, so frames must be non-empty.
		this(frames, null, frames[0].getWidth2(), frames[0].getHeight2(), loopMode);
	}
	
	public FrameAnimation(ImageView[] frames, int width, int height, int loopMode) {
		this(frames, null, width, height, loopMode);
	}
	
	public void reset() {
		frameIndex = 0;
		loopCount = 0;
		visible = true;
	}
	
	public void setRotation(int pivotX, int pivotY, float angle) {
		if (rotation == null) {
			rotation = new Rotation(pivotX, pivotY, angle);
		} else {
			rotation.update(pivotX, pivotY, angle);
		}
	}
	
	public void setAngle(float angle) {
		// Requires an earlier setRotation call, since rotation starts null.
		rotation.angle = angle;
	}
	
	@Override
	protected void drawBorder(Canvas canvas, int screenX, int screenY) {
		super.drawBorder(canvas, screenX, screenY);
		
		// Unless clipToBounds is set, the clip is replaced by the full screen, so frames may draw
		// outside the widget.
		if (!clipToBounds)
			canvas.clipRect(0, 0, getScreenWidth(), getScreenHeight(), Region.Op.REPLACE);
		
		if (frameIndex < frameCount) {
			Rect drawWhere = new Rect(
					screenX, 
					screenY, 
					screenX + bounds.getWidth(), 
					screenY + bounds.getHeight());
			
			canvas.save();
			
			if (rotation != null){
				canvas.rotate(rotation.angle, rotation.pivotX, rotation.pivotY);
			}
			
			canvas.drawBitmap(
					frames[frameIndex].image.getBitmap(), 
					new Rect(
							offsets[frameIndex].x, 
							offsets[frameIndex].y, 
							offsets[frameIndex].x + frames[frameIndex].getWidth2(), 
							offsets[frameIndex].y + frames[frameIndex].getHeight2()), 
					drawWhere, 
					paint);
			
			canvas.restore();
			
			frameIndex++;
			
			// With 3 frames looping, draws show 0, 1, 2, then the index wraps to 0 and loopCount
			// becomes 1; in once mode the index stays 3 and the next call hides the widget.
			if (loopMode == MODE_LOOP && frameIndex == frameCount) {
				frameIndex = 0;
				loopCount++;
			}
		} else {
			visible = false;
		}
	}
}
