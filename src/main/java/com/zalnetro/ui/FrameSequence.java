/*
 * Animates an ImageView by swapping its image among preloaded bitmaps, no faster than every 200
 * ms, as driven by advance. Constructors without a listener loop; those with one play once, then
 * hide the view, mark it finished and call accept with this view and null keys.
 */
package com.zalnetro.ui;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;

public class FrameSequence extends ImageView {
	BitmapWrapper[] frames;
	int frameIndex = 0;
	long lastFrameTime = 0;
	boolean looping = false;
	boolean finished = false;
	Filter listener;
	
	public FrameSequence(int[] frames) {
		super(frames[0]);
		loadFrames(frames);
		looping = true;
	}
	
	public FrameSequence(int[] frames, Filter listener) {
		super(frames[0]);
		loadFrames(frames);
		this.listener = listener;
	}
	
	public FrameSequence(String[] frames) {
		super(frames[0]);
		loadFrames(frames);
		looping = true;
	}
	
	public FrameSequence(String[] frames, Filter listener) {
		super(frames[0]);
		loadFrames(frames);
		this.listener = listener;
	}
	
	public void advance(long currentTime) {
		// switch frames at most every 200 ms
		if (currentTime - lastFrameTime < 200) return;
		
		if (frames != null && frames.length > 0 && !finished) {
			// Post-increment means that after the last of 4 frames frameIndex equals 4, triggering
			// the stop check; the modulo keeps a looping index in range.
			image = frames[frameIndex++ % frames.length];
			
			if (!looping && frameIndex == frames.length) {
                Logger.log(null,"停止动画"); 
				this.setVisible(false);
				finished = true;
				
				if (listener != null) {
					listener.accept(this, null);
				}
			}
		}
		// Updated even when finished, so the gap is measured from the last call that passed the
		// time check.
		lastFrameTime = currentTime;
	}
	
	private void loadFrames(int framePaths[]) {
		if (framePaths == null)
			return;
		
		frames = new BitmapWrapper[framePaths.length];
		
		for (int i = 0; i < framePaths.length; i++) {
			frames[i] = GameApp.createImage(framePaths[i]);
		}
	}
	
	private void loadFrames(String framePaths[]) {
		if (framePaths == null)
			return;
		
		frames = new BitmapWrapper[framePaths.length];
		
		for (int i = 0; i < framePaths.length; i++) {
			frames[i] = GameApp.createImage(framePaths[i]);
		}
	}
}
