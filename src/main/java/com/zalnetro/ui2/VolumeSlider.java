/*
 * A horizontal slider bound to the music stream volume through AudioManager. The constructor reads
 * the current and maximum volume to size the progress bar, and centres the thumb on the bar's
 * right end. onPress starts a drag only when it lands within the thumb's horizontal span. onMove
 * then resizes the bar and writes a new volume until onRelease ends the drag.
 */
package com.zalnetro.ui2;

import android.content.Context;
import android.media.AudioManager;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.PressListener;
import com.zalnetro.ui.Widget;

public class VolumeSlider extends Widget implements PressListener {
	ImageView background = null;
	ImageView progress;	
	ImageView thumb;
	
	int unusedValue = 0;
	
	boolean dragging = false;
	
	AudioManager audioManager;
	int maxVolume;
	
	public VolumeSlider() {
		audioManager = (AudioManager) GameApp.activity.getSystemService(Context.AUDIO_SERVICE);
		
		background = new ImageView("setting/scrollbg.png");
		
		this.setWidth(background.getWidth2() + 36);
		this.setHeight(65);		
		
		background.setX(18);
		background.setY((this.getHeight2() - background.getHeight2()) / 2);
		this.addChild(background);
		
		this.touchListener.addListener(this); 
		
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int val = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		progress = new ImageView("setting/progress.9.png", 4);
		// The fill is scaled over the track width less 18 and clamped to at least 18 px; e.g.
		// volume 5 of 15 on a 318 px track gives 5 * 300 / 15 = 100.
		int fillWidth = val * (background.getWidth2() - 18) / maxVolume;
		if (fillWidth < 18)
			fillWidth = 18;
		progress.setWidth(fillWidth);
		progress.setX(18);
		progress.setY((this.getHeight2() - progress.getHeight2()) / 2);
		this.addChild(progress);	
		
		thumb = new ImageView("setting/point.png");
		thumb.setX(progress.getX() + progress.getWidth2() - thumb.getWidth2() / 2); 
		thumb.setY((this.getHeight2() - thumb.getHeight2()) / 2 - 2);
		this.addChild(thumb); 
	}	
	
	// implement PressListener interface
	@Override
	public boolean onPress(Widget child, int x, int y) {
		if (x >= thumb.getX() && x <= thumb.getX() + thumb.getWidth2()) {
			Logger.log(null, "point is press");
			dragging = true;
		}
		return true;
	}

	@Override
	public boolean onMove(Widget child, int x, int y) {
		if (dragging) {
			// Positions left of 36 mute the stream, and positions past width minus 18 set it to
			// the maximum.
			if (x < 36) {
				progress.setWidth(18);
				thumb.setX(0);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else if (x > this.getWidth2()-18) {
				progress.setWidth(background.getWidth2());
				thumb.setX(progress.getX() + progress.getWidth2() - thumb.getWidth2() / 2); 
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
			}
			else {
				progress.setWidth(x - 18);
				thumb.setX(progress.getX() + progress.getWidth2() - thumb.getWidth2() / 2);
				// Volume is the fill width's share of the track, truncated; e.g. x 168 on a 300 px
				// track with max 15 gives 150 * 15 / 300 = 7.
				int volume = (x - 18) * maxVolume / background.getWidth2();			
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		}
		return true;
	}

	@Override
	public boolean onRelease(Widget child, int x, int y) {
		dragging = false;
		return true;
	}
}
