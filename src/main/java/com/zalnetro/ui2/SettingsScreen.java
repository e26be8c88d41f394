/*
 * Builds a settings panel as a sub-scene with volume and brightness bars and four one-item
 * checkboxes, each wired to a listener that calls back into this class. Every setting is a boolean
 * stored through PreferenceHelper under the key constants, and each checkbox's initial state is
 * read from its key when the panel is built. Toggle methods write the preference first and only
 * then apply it to the live game table, if one exists. Two settings are linked: turning psound on
 * forces music on, turning music off forces psound off, and the other checkbox is updated to
 * match. Static helpers drive the vibrator, a single shared MediaPlayer and the window brightness.
 */
package com.zalnetro.ui2;

import android.content.ContentResolver;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.ChoiceGroup;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.Widget;
import com.zalnetro.util.NetUtils;

/**
 * 设置界面
 */
public class SettingsScreen extends RadialBackground implements TouchFilter{
	 /**
	  * Preference keys; the same constants are used by the readers, the toggles and the gates in
	  * setVibrate and setPsoundEffect.
	  */
	 public static final String MUSIC_KEY = "music";
	 public static final String MUSIC_BACK_KEY = "musicback";
	 public static final String VIBRATE_KEY = "";
	 public static final String PMUSIC_KEY = "pmusic";
	 /**
	  * Set by show() and replaced with a fresh screen on every call.
	  */
	 public static SettingsScreen instance;
	public SettingsScreen() {
		super(0x9F000000);
			// The background image comes from its field initializer, which has already run here;
			// it is centred on the screen.
			this.backgroundImage.setX((getWidth2() - this.backgroundImage.getWidth2()) / 2);
			this.backgroundImage.setY((getHeight2() - this.backgroundImage.getHeight2()) / 2);
			this.addChild(this.backgroundImage);
			this.titleImage = new ImageView("setting/title.png");
			// Centres the title inside the background: background x + (background width − title
			// width) / 2.
			this.titleImage.setX(this.backgroundImage.getX() + (this.backgroundImage.getWidth2() - this.titleImage.getWidth2()) / 2);
			this.titleImage.setY(105);
			this.addChild(this.titleImage);
			this.closeButton = new ImageTextButton("chat/close0.png", "chat/close1.png");
			this.closeButton.setX(704);
			this.closeButton.setY(80);
			addChild(this.closeButton);
			this.closeButton.eventListener.addFilter(this);
			this.soundIcon = new ImageView("setting/soundon.png");
			this.soundIcon.setX(264);
			this.soundIcon.setY(176);
			addChild(this.soundIcon);
			this.volumeText = new ImageView("setting/voltext.png");
			this.volumeText.setX(316);
			this.volumeText.setY(179);
			addChild(this.volumeText);
			this.volumeBar = new VolumeSlider();
			this.volumeBar.setX(400);
			this.volumeBar.setY(162);
			addChild(this.volumeBar);
			this.lightIcon = new ImageView("setting/light.png");
			this.lightIcon.setX(270);
			this.lightIcon.setY(236);
			addChild(this.lightIcon);
			this.lightText = new ImageView("setting/lighttext.png");
			this.lightText.setX(316);
			this.lightText.setY(246);
			addChild(this.lightText);
			this.brightnessBar = new BrightnessBar();
			this.brightnessBar.setX(400);
			this.brightnessBar.setY(229);
			addChild(this.brightnessBar);
			this.backMusicCheck = new ChoiceGroup(100, 46, 1, "setting/check0.png", "setting/check1.png", 2, 46, new BackMusicListener(this));
			this.backMusicCheck.setX(280);
			this.backMusicCheck.setY(298);
			addChild(this.backMusicCheck);
			// The checkbox reflects the stored preference only because it is set after
			// construction; changing a stored key elsewhere does not update an open panel.
			this.backMusicCheck.items.get(0).selected = isBackMusicOn();
			this.musicText = new ImageView("setting/musictext.png");
			this.musicText.setX(326);
			this.musicText.setY(308);
			addChild(this.musicText);
			this.musicCheck = new ChoiceGroup(100, 46, 1, "setting/check0.png", "setting/check1.png", 2, 46, new MusicToggleListener(this));
			this.musicCheck.setX(517);
			this.musicCheck.setY(298);
			addChild(this.musicCheck);
			this.musicCheck.items.get(0).selected = isMusicOn();
			this.effectText = new ImageView("setting/effecttext.png");
			this.effectText.setX(563);
			this.effectText.setY(308);
			addChild(this.effectText);
			this.vibrateCheck = new ChoiceGroup(100, 46, 1, "setting/check0.png", "setting/check1.png", 2, 46, new VibrateToggleListener(this));
			this.vibrateCheck.setX(280);
			this.vibrateCheck.setY(348);
			addChild(this.vibrateCheck);
			this.vibrateCheck.items.get(0).selected = isVibrateOn();
			this.vibrateIcon = new ImageView("setting/vib.png");
			this.vibrateIcon.setX(326);
			this.vibrateIcon.setY(358);
			addChild(this.vibrateIcon);
			this.psoundCheck = new ChoiceGroup(100, 46, 1, "setting/check0.png", "setting/check1.png", 2, 46, new PsoundToggleListener(this));
			this.psoundCheck.setX(517);
			this.psoundCheck.setY(348);
			addChild(this.psoundCheck);
			psoundCheck.items.get(0).selected = isPsoundOn();
			this.psoundText = new ImageView("setting/peffecttext.png");
			this.psoundText.setX(563);
			this.psoundText.setY(358);
			addChild(this.psoundText);
			
	}

	public static void show()
    {
         // A new screen is built on each call, so it always shows the current stored preferences.
         instance = new SettingsScreen();
        GameApp.gameView.pushSubScene(instance);
    }

	public static boolean isVibrateOn() {
	    // Defaults to off when the key has never been written.
	    return PreferenceHelper.getBoolean(VIBRATE_KEY, false);
	  }
	  
	  public static boolean isPsoundOn()
	  {
		 return PreferenceHelper.getBoolean(PMUSIC_KEY, false);
		
	  }

	  public static boolean isBackMusicOn()
	  {
		  //判断背景音乐是否开启
	      return PreferenceHelper.getBoolean(MUSIC_BACK_KEY);
	  }

	  public static boolean isMusicOn()
	  {
		  //根据key值music获取是否开启
	      return PreferenceHelper.getBoolean(MUSIC_KEY);
	  }

	  /**
	   * Stopping always goes through, but starting is gated by the stored preference: false
	   * cancels, true with the preference on vibrates for 500 ms, and true with it off does
	   * nothing and logs nothing.
	   */
	  public static void setVibrate(boolean vibrate)
	  {
	    Vibrator vibrator = (Vibrator)GameApp.activity.getSystemService("vibrator");

	    if (!vibrate || PreferenceHelper.getBoolean(VIBRATE_KEY, false)) {
	      try {
	        if (vibrate)
	          vibrator.vibrate(500L);
	        else {
	          vibrator.cancel();
	        }
	      }catch (Exception e) {
	        Logger.error(e);
	      }
	      Logger.debug(null, "tjs setPhoneVibrateSettingValue" + vibrate);
	    }
	  }
	  
	  public static void toggleVibrate()
	  {
	    // Writes the new value before calling setVibrate, so setVibrate(true) passes its own
	    // preference check; with no game table only the preference changes.
	    if (PreferenceHelper.getBoolean(VIBRATE_KEY, false))
	    {
	      PreferenceHelper.setBoolean(VIBRATE_KEY, false);
	      if (GameApplication.getInstance().gameTable != null)
	        setVibrate(false);
	    }
	    else
	    {
	      PreferenceHelper.setBoolean(VIBRATE_KEY, true);
	      if (GameApplication.getInstance().gameTable != null)
	        setVibrate(true);
	    }
	  }
	  
	  /**
	   * The one shared effect player; playMusic releases any previous player before storing a new
	   * one, so at most one is held.
	   */
	  static MediaPlayer backgroundMusic = null;
	  
	  public static void playMusic(String path) {
	    // Does nothing while psound is off, leaving any current player running.
	    if (isPsoundOn()) {
	      stopMusic();
	      backgroundMusic = NetUtils.playAssetSound(path, false);
	    }
	  }

	  public static void stopMusic() {
	    // Stop, release and null it so that later calls are no-ops and the released player is
	    // never reused.
	    if (backgroundMusic != null) {
	      backgroundMusic.stop();
	      backgroundMusic.release();
	      backgroundMusic = null;
	    }
	  }

	  public static void setPsoundEffect(boolean isPlay)
	  {
	    // Same gating as setVibrate: stopping always goes through, while playing needs the psound
	    // preference on.
	    if (!isPlay || PreferenceHelper.getBoolean(PMUSIC_KEY, false)) {
	      try {
	        if (isPlay)
	          playMusic("sound/psound.mp3");
	        else {
	          stopMusic();
	        }
	      }catch (Exception e) {
	        Logger.error(e);
	      }
	      Logger.debug(null, "tjs SettingName_PsounfEffect" + isPlay);
	    }
	  }
	 
	  public void togglePsound()
	  {
	    if (PreferenceHelper.getBoolean(PMUSIC_KEY, false))
	    {
	      PreferenceHelper.setBoolean(PMUSIC_KEY, false);
	      if (GameApplication.getInstance().gameTable != null)
	        setPsoundEffect(false);
	    }
	    else
	    {
	      // Turning psound on also forces music on and refreshes the music checkbox, keeping the
	      // rule that psound implies music.
	      if (!(PreferenceHelper.getBoolean(MUSIC_KEY))) {
	        Logger.debug(null, "tjs setPsoundState" + PreferenceHelper.getBoolean(MUSIC_KEY));
	        PreferenceHelper.setBoolean(MUSIC_KEY, true);
	        musicCheck.items.get(0).selected = isMusicOn();
	      }
	      // Written before setPsoundEffect so its preference check passes.
	      PreferenceHelper.setBoolean(PMUSIC_KEY, true);
	      if (GameApplication.getInstance().gameTable != null)
	        setPsoundEffect(true);
	    }
	  }

	@Override
	public boolean dispatchTouch(Widget sender, int x, int y) {
	      // Only the close button acts: it pops the scene and detaches this filter from the
	      // button; every touch is still reported as handled.
	      if(sender == this.closeButton)
		   {
			   GameApp.gameView.popSubScene();
			  if (this.closeButton != null) { this.closeButton.eventListener.removeFilter(this);}
		   }
		return true;
	}
	
    final void toggleBackMusic()
    {
    	//根据key值进行修改设置
        if(PreferenceHelper.getBoolean(MUSIC_BACK_KEY))
        {
        	PreferenceHelper.setBoolean(MUSIC_BACK_KEY, false);
            if(GameApplication.getInstance().gameTable != null)
                GameApplication.getInstance().gameTable.stopBackgroundMusic();
        } else
        {
        	PreferenceHelper.setBoolean(MUSIC_BACK_KEY, true);
            if(GameApplication.getInstance().gameTable != null)
                GameApplication.getInstance().gameTable.playBackgroundMusic();
        }
    }

    final void toggleMusic()
    {
    	//根据key值进行修改设置
        if(PreferenceHelper.getBoolean(MUSIC_KEY))
        {
            if(PreferenceHelper.getBoolean(PMUSIC_KEY, false))
            {
            	PreferenceHelper.setBoolean(PMUSIC_KEY, false);
                psoundCheck.items.get(0).selected = isPsoundOn();
            }
            PreferenceHelper.setBoolean(MUSIC_KEY, false);
            if(GameApplication.getInstance().gameTable != null)
                GameApplication.getInstance().gameTable.stopAllSounds();
        } else
        {
        	PreferenceHelper.setBoolean(MUSIC_KEY, true);
        }
    }
    //读取亮度
    public static int readBrightness()
    {
    	// A stored "light" of 0 is treated as not yet cached, so the system screen_brightness is
    	// read, falling back to 100 if that fails, and the result is stored; a cached 0 therefore
    	// leads to a fresh read on every call.
    	if (PreferenceHelper.getInt("light") == 0) {
      ContentResolver resolver = GameApp.activity.getContentResolver();
      int i = 100;
      try {
        i = Settings.System.getInt(resolver, "screen_brightness");
      } catch (Exception e) {
        Logger.error(e);
      }
      PreferenceHelper.setInt("light", i);
      return i;
    }
    	return PreferenceHelper.getInt("light");
    }
    //设置亮度
    public static void setBrightness(int value)
    {
      // Scales a 0–255 value to the window's 0–1 screenBrightness, e.g. 128 gives about 0.502 and
      // 255 gives 1.0; only this activity's window changes, not the system setting.
      WindowManager.LayoutParams params = GameApp.activity.getWindow().getAttributes();
      params.screenBrightness = (value / 255.0F);
      GameApp.activity.getWindow().setAttributes(params);
    }

	ImageView backgroundImage = new ImageView("setting/bg.png");
	ImageView titleImage;
	ImageTextButton closeButton;
	ImageView soundIcon;
	ImageView volumeText;
	VolumeSlider volumeBar;
	ImageView lightIcon;
	ImageView lightText;
	BrightnessBar brightnessBar;
	ChoiceGroup backMusicCheck;
	ImageView musicText;
	ChoiceGroup musicCheck;
	ImageView effectText;
	ChoiceGroup vibrateCheck;
	ImageView vibrateIcon;
	ChoiceGroup psoundCheck;
	ImageView psoundText;
}
