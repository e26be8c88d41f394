/*
 * A SurfaceView that runs the game loop on its own thread, ticking and drawing a main scene and an
 * optional sub-scene drawn over it. Each frame is drawn into an offscreen bitmap at the design
 * size, 800x480 unless the activity says otherwise, then scaled onto the surface at the landscape
 * screen size. Key and touch input go to the sub-scene when one is pushed, else to the main scene,
 * and touch points are scaled back into design units. surfaceChanged starts the loop and
 * surfaceDestroyed stops it. Scene updates, rendering and input handling all hold this view's
 * lock, so input never runs in the middle of a frame.
 */
package com.zalnetro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.Rectangle;
import com.zalnetro.ui.TimedWidget;
import com.zalnetro.ui.Widget;

import java.util.Date;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,Runnable {
	public int designWidth = 800;
	public int designHeight = 480;
	SurfaceHolder holder=null;
	RadialBackground mainScene = null;
	RadialBackground subScene = null;
	Thread gameThread = null;
	/**
	 * Cleared by stopLoop. run sets it back to true when a new thread starts.
	 */
	boolean running = true;
	Bitmap buffer = null;
	Paint paint = null;
	/**
	 * Device display size in pixels, always stored with width as the longer side to match the
	 * landscape design size.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	
	public GameView(MainActivity activity){
		super(activity);
		designWidth=activity.getDesignWidth();
		designHeight=activity.getDesignHeight();
		running = true;
		paint = new Paint();
		holder = getHolder();// SurfaceHolder初始化
		holder.addCallback(this);
		setFocusable(true);
		screenWidth = GameApp.activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = GameApp.activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// Swaps the two values without a temporary variable; for example, 480x800 becomes 800x480.
		if (screenWidth < screenHeight) {
			screenWidth ^= screenHeight;
			screenHeight ^= screenWidth;
			screenWidth ^= screenHeight;
		}
		// 屏幕缓冲
		buffer = Bitmap.createBitmap(designWidth, designHeight,
				Bitmap.Config.ARGB_8888);
	}
	
	public void renderScene(){
		try { // 绘制到界面
			// Redraws the whole screen area. Exceptions are logged, so one bad frame does not end
			// the loop.
			drawScene(new Rectangle(0, 0, Widget.getScreenBounds()));
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	public void drawScene(Rectangle clipRegion) {
		if (mainScene == null)
			return;
		// lockCanvas returns null when the surface is not available, and the frame is then skipped
		// without drawing.
		Canvas c = getHolder().lockCanvas();// 锁定
		if (c != null) {//重要 不能delete
			try {
				// Each frame wraps the shared buffer in a new Canvas. The main scene is drawn
				// first and the sub-scene second, so the sub-scene appears on top.
				Canvas g2d = new Canvas(buffer);
				g2d.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				c.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				if (g2d == null)
					return;
				if (c != null) {
					if (mainScene != null)
						mainScene.drawWithClip(g2d, clipRegion);
					if (subScene != null)
						subScene.drawWithClip(g2d, clipRegion);
					// Scales the whole design-size buffer onto the screen; for example, 800x480
					// onto 1280x720 stretches by 1.6 in both directions.
					Rectangle src = new Rectangle(0, 0, designWidth, designHeight);
					Rectangle dst = new Rectangle(0, 0, screenWidth, screenHeight);
					c.drawBitmap(buffer, src.toRect(), dst.toRect(), paint);
					//画面输出，进行屏幕缩放
				}
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				// Unlocking in finally releases the surface even when drawing throws; otherwise
				// the next lockCanvas would fail.
				getHolder().unlockCanvasAndPost(c);// 更新屏幕显示内容
			}
		}
	}

	public void updateScenes(long updateTime) {
		// 更新处在活动状态的背景
		if (mainScene != null) {
			mainScene.onTick(updateTime);
		}
		if (subScene != null) {
			subScene.onTick(updateTime);
		}

	}
	
	public void setMainScene(RadialBackground newScene) {
		mainScene = newScene;
	}
	
	public RadialBackground getMainScene() {
		return mainScene;
	}
	
	public RadialBackground replaceMainScene(RadialBackground newScene) {
		RadialBackground oldScene = mainScene;
		mainScene = newScene;
		return oldScene;
	}
	
	/**
	 * There is one sub-scene slot, so a push replaces any current sub-scene. The main scene stops
	 * taking touches. Null returns false and changes nothing.
	 */
	public boolean pushSubScene(RadialBackground subScene) {
		if (subScene != null) {
			this.subScene = subScene;
			if (mainScene != null)
				mainScene.setTouchable(false);
			return true;
		} else
			return false;
	}
	
	/**
	 * Makes the main scene touchable again. Returns false when no sub-scene was shown.
	 */
	public boolean popSubScene() {
		if (subScene != null) {
			subScene = null;
			if (mainScene != null)
				mainScene.setTouchable(true);
			return true;
		} else {
			return false;
		}
	}

	public Widget getSubScene() {
		return subScene;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		synchronized (this) {
			if (subScene != null)
				subScene.keyDown(keyCode);
			else {
				if (mainScene != null)
					mainScene.keyDown(keyCode);
			}
		}
		return true;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		synchronized (this) {
			if (subScene != null)
				subScene.keyUp(keyCode);
			else if (mainScene != null)
				mainScene.keyUp(keyCode);
		}
		return true;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		try{
			synchronized (this) {
				int x = (int) (event.getX());
				int y = (int) (event.getY());
				TimedWidget target;
				// Multiplies before dividing so integer math keeps precision; for example, a touch
				// at 640,360 on a 1280x720 screen maps to 400,240 in 800x480 design units.
				x = x * designWidth / screenWidth;
				y = y * designHeight / screenHeight;
				
				target = subScene == null ? mainScene : subScene;
				if (target != null) {
					// Actions other than down, up and move are ignored.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						target.touchDown(x, y);
						break;
					case MotionEvent.ACTION_UP:
						target.touchUp(x, y);
						break;
					case MotionEvent.ACTION_MOVE:
						target.touchMove(x, y);
						break;
					}
				}
			}
		}catch(Exception e){
			Logger.error(e);
		}
		return true;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(null, "进入GameView.surfaceCreated()");
		Log.d(null, "离开GameView.surfaceCreated()");
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder,
			int format, int width, int height) {
		Log.d(null, "进入GameView.surfaceChanged()");
		// Each surfaceChanged starts a new thread, and run() sets running back to true. The loop of
		// an earlier thread ends once gameThread no longer names it.
		gameThread = new Thread(this);
		gameThread.start();
		Log.d(null, "离开GameView.surfaceChanged()");
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(null, "进入GameView.surfaceDestroyed()");
		stopLoop();
		Log.d(null, "离开GameView.surfaceDestroyed()");
	}
	
	/**
	 * Clearing gameThread also ends the loop, because run keeps going only while it is the thread
	 * named there.
	 */
	public void stopLoop() {
		running = false;
		gameThread = null;
	}
	
	public void run() {
		long timeElapsed = 0;
		long prevTime = 0;
		running = true;
		
		prevTime = new Date().getTime();
		
		// A thread left over from an earlier surfaceChanged exits once gameThread names a newer
		// one.
		while (running && gameThread == Thread.currentThread()) {
			try {
				
				timeElapsed = new Date().getTime();
				long interval = timeElapsed - prevTime;
				// Polling every 10 ms and acting only after 30 ms keeps frames at least 30 ms
				// apart. For example, with prevTime 0, checks at 10 and 20 skip and the check at
				// 30 runs a frame.
				if (interval >= 30) {//更新逻辑
					// GameApp.update runs under the GameApp lock, then scene ticks and drawing run
					// under this view's lock; the two locks are never held together.
					synchronized(GameApp.instance){
						GameApp.instance.update(timeElapsed);
					}
					synchronized (this) {
						updateScenes(timeElapsed);//更新场景
						renderScene();
						prevTime = timeElapsed;
					}
				}
				
				Thread.sleep(10);//必须sleep
				
			} catch (Exception ex) {
				// The error is logged and the loop goes on to its next pass.
				Logger.error(ex);
			}
			
		}
	}	
}
