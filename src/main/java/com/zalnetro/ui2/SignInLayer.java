/*
 * Shows the daily sign-in reward panel and handles the single claim tap. show() must run first: it
 * copies the current day, the five daily values and the VIP bonus into statics, and the
 * constructor reads them to draw seals, labels and, for members, a VIP bonus panel. Tapping the
 * claim button disables it, seals today's slot and records the time. onTick then closes the layer
 * through hide() 1.5 seconds later.
 */
package com.zalnetro.ui2;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

import java.util.Date;

public class SignInLayer extends RadialBackground implements TouchFilter
{

	/**
	 * Filled by show(): entry i is true when i is less than the current day.
	 */
	static boolean _available[];
	static int _currentDay;
	static short _value[];
	static long _bonusValue;
	/**
	 * Five slots; the fifth slot also stands for every day after the fifth.
	 */
	private static final int DAY_COUNT = 5;

	TouchFilter listener;
	ImageView backgroundImage;
	ImageView vipIcon,pointIcon1,pointIcon2,pointIcon3,unusedImage,scoreIcon;
	TextLabel vipStatusLabel,vipHintLabel,bonusLabel1,bonusLabel2,bonusLabel3,extraBonusLabel;
	
	ImageView maskImage;
	ImageView sealImages[];
	TextLabel dayLabels[];
	int dayX[] = { 123, 270, 417, 564, 711, 858 };
	int dayY[] = { 199, 199, 199, 199, 199, 199 };
	String dayNames[] = { "第1天", "第2天", "第3天", "第4天", "第5天+" };
	ImageTextButton getButton;

	TextLabel valueLabel,bonusTailLabel;

	public static SignInLayer instance;

	long lastClickTime = 0;
	boolean awaitingReward = false;
	boolean rewardTaken = false;

	/**
	 * The constructor depends on show() having set _available and _value first; both are static
	 * arrays of DAY_COUNT entries.
	 */
	private SignInLayer()
	{
		super(0x9f000000);
		backgroundImage = new ImageView("award/daywardback.png");
		backgroundImage.setX(76);
		backgroundImage.setY(58);
		addChild(backgroundImage);
		if(GameData.endTime>0)
		{
			vipIcon=new ImageView((GameData.userInfo.vipTime>0)?"award/vip.png":"award/vip-grey.png");
			vipIcon.setX(96);
			vipIcon.setY(349);
			addChild(vipIcon);
			
			// Less than one day left still shows as one day.
			long allDays=(GameData.userInfo.vipTime/3600)/24;
			if(allDays==0&&GameData.userInfo.vipTime>0)
			allDays=1;
			if(GameData.userInfo.vipTime>0)
			{
				vipStatusLabel = new TextLabel("VIP有效期剩余 " +allDays+"天", 0xff5f0803, 0xff5f0803, 0, 20);
			}
			else
			{
				vipStatusLabel = new TextLabel("VIP已过期 ", 0xff5f0803, 0xff5f0803, 0, 20);
			}
			vipStatusLabel.setX(660);
			vipStatusLabel.setY(420);
			addChild(vipStatusLabel);
			
			vipHintLabel=new TextLabel("VIP"+GameData.errorCode+" 今日还可以领取",0xff5f0803,0xff5f0803,2,24);
			vipHintLabel.setX(255);
			vipHintLabel.setY(376);
			addChild(vipHintLabel);
			
			pointIcon1=new ImageView("shop/proptype10.png",46,27);
			pointIcon1.setX(490);
			pointIcon1.setY(375);
			addChild(pointIcon1);
			
			bonusLabel1=new TextLabel("+"+GameData.currentType+",",0xff5f0803,0xff5f0803,2,24);
			bonusLabel1.setX(540);
			bonusLabel1.setY(375);
			addChild(bonusLabel1);
			
			pointIcon2=new ImageView("shop/proptype12.png",27,27);
			pointIcon2.setX(590);
			pointIcon2.setY(375);
			addChild(pointIcon2);
			
			bonusLabel2=new TextLabel("+"+GameData.dataCount+",",0xff5f0803,0xff5f0803,2,24);
			bonusLabel2.setX(620);
			bonusLabel2.setY(375);
			addChild(bonusLabel2);
			
			pointIcon3=new ImageView("shop/proptype1.png",27,27);
			pointIcon3.setX(670);
			pointIcon3.setY(375);
			addChild(pointIcon3);
			
			bonusLabel3=new TextLabel("+"+GameData.currentIndex,0xff5f0803,0xff5f0803,2,24);
			bonusLabel3.setX(700);
			bonusLabel3.setY(375);
			addChild(bonusLabel3);
			
			scoreIcon=new ImageView("userinfo/scoretitle.png",40,40);
			scoreIcon.setX(743);
			scoreIcon.setY(368);
			addChild(scoreIcon);
			
			if(GameData.startTime>0)
			{
				if(GameData.errorCode==1)
				{
					extraBonusLabel=new TextLabel("+5",0xff5f0803,0xff5f0803,2,24);
				}
				else if(GameData.errorCode==2)
				{
					extraBonusLabel=new TextLabel("+10",0xff5f0803,0xff5f0803,2,24);
				}
				else
				{
					extraBonusLabel=new TextLabel("+15",0xff5f0803,0xff5f0803,2,24);
				}
			}
			else
			{
				extraBonusLabel=new TextLabel("+0",0xff5f0803,0xff5f0803,2,24);
			}
			
			extraBonusLabel.setX(780);
			extraBonusLabel.setY(375);
			addChild(extraBonusLabel);
			
		}
		sealImages = new ImageView[DAY_COUNT];
		dayLabels = new TextLabel[DAY_COUNT];
		for (int i = 0; i < DAY_COUNT; i++)
		{
			sealImages[i] = new ImageView("award/seal.png");
			sealImages[i].setX(dayX[i]);
			sealImages[i].setY(dayY[i]);
			addChild(sealImages[i]);
			sealImages[i].setVisible(false);
			// A seal is drawn only for earlier, already available days below index 4. With
			// currentDay 3, indexes 0 and 1 are sealed; index 2 is today and stays open until
			// claimed.
			if (!_available[i] || i >= _currentDay - 1 || i >= 4)
			{
				dayLabels[i] = new TextLabel(dayNames[i] + "", 0xff5f0803, 0x66000000, 2, 24);
			}
			else
			{
				sealImages[i].setVisible(true);
				dayLabels[i] = new TextLabel(dayNames[i] + "", 0xff8e8787, 0xff8e8787, 2, 24);

			}
			dayLabels[i].setX(dayX[i] + (sealImages[i].getWidth2() - dayLabels[i].getWidth2()) / 2);
			dayLabels[i].setY(175);
			addChild(dayLabels[i]);
			String bonusValStr="+"+_value[i];
			valueLabel = new TextLabel(bonusValStr, 0xffffe77e, 0xff5f0803, 2, 23);
			// The value is placed at the same x as the day label, so both line up over the slot.
			valueLabel.setX(dayX[i] + (sealImages[i].getWidth2() - dayLabels[i].getWidth2()) / 2);
			valueLabel.setY(318);
			addChild(valueLabel);
			
			if (GameData.userInfo.vipTime>0)
			{
				String bonusStr="+"+_bonusValue;
				bonusTailLabel = new TextLabel(bonusStr, 0xffca0202, 0x66000000, 2, 23);
				
				// For VIP players the bonus is placed 5 pixels to the right of the day's value.
				bonusTailLabel.setX(dayX[i] + valueLabel.getWidth2()+5 + (sealImages[i].getWidth2() - dayLabels[i].getWidth2()) / 2);
				bonusTailLabel.setY(318);
				addChild(bonusTailLabel);
			}
		}
		
		getButton = new ImageTextButton(GameApp.createImage("award/get0.png"), GameApp.createImage("award/get0.png"), GameApp.createImage("award/get1.png"), 181, 65, "",
				45, -1, -1, 2, 0xff48772a, 0xff48772a, -1, 0xff48772a, -1, 3);
		getButton.setX(390);
		getButton.setY(367);
		getButton.eventListener.addFilter(this);
		addChild(getButton);
		
		if(GameData.endTime>0)
		{
			// Members have the extra VIP panel, so the button moves down 50 pixels.
			getButton.setX(391);
			getButton.setY(417);
		}
		// Cleared when the panel is built, before anything is claimed.
		GameData.userInfo.signInPending = false;
	}

	/**
	 * value must have at least DAY_COUNT entries, because exactly five are copied; entries past
	 * the fifth are ignored.
	 */
	public static void show(int currentDay, short[] value, long vipvalue)
	{
		_currentDay = currentDay;
		_available = new boolean[DAY_COUNT];
		_value = new short[DAY_COUNT];
		for (int i = 0; i < DAY_COUNT; i++)
		{
			if (i < _currentDay)
			{
				_available[i] = true;
			}
			else
			{
				_available[i] = false;
			}
			Logger.log(null,"_available[i]=="+_available[i]+_currentDay);
			_value[i] = value[i];
			_bonusValue = vipvalue;
			Logger.log(null,"_value[i] = " + _value[i]);
		}

		instance = new SignInLayer();
		GameApp.gameView.pushSubScene(instance);
	}

	public static void hide() {
		// Pops only when this layer is the top sub-scene, so another scene pushed above it is left
		// alone.
		if (instance != null && GameApp.gameView.getSubScene() == instance) {
			GameApp.gameView.popSubScene();
		}
	}

	@Override
	public boolean dispatchTouch(Widget widget, int x, int y)
	{

		if (widget == getButton)
		{
			awaitingReward = true;
			rewardTaken = false;
			// The timestamp comes from wall-clock time, so the ms passed to onTick must use the
			// same time base for the 1.5-second delay to hold.
			lastClickTime = new Date().getTime();
			if (getButton != null)
			{
				// Disabling the button and removing the filter allows only one claim per layer.
				getButton.setTouchable(false);
				getButton.eventListener.removeFilter(this);
				GameApplication.getInstance().playSound("sound/getmoney.ogg");
				GameApplication.getInstance().refreshPages();
				// _currentDay must be at least 1. A day past the fifth, for example 7, seals slot
				// index 4 ("第5天+").
				if (_currentDay <= DAY_COUNT)
				{
					sealImages[_currentDay - 1].setVisible(true);
					dayLabels[_currentDay - 1].setColor(0xff8e8787);
					dayLabels[_currentDay - 1].setStrokeColor(0x66000000);
				}
				else
				{
					sealImages[DAY_COUNT - 1].setVisible(true);
					dayLabels[DAY_COUNT - 1].setColor(0xff8e8787);
					dayLabels[DAY_COUNT - 1].setStrokeColor(0x66000000);
				}

				if (GameApplication.getInstance().hallPage != null)
				{
					GameApplication.getInstance().hallPage.refreshMessageBadge();
				}

			}
		}
		return true;
	}

	// Closes the layer 1.5 seconds after the reward was claimed.
	@Override
	public void onTick(long ms)
	{
		if (awaitingReward)
		{
			// Once 1500 ms have passed, the flag is cleared before hide() so later ticks do
			// nothing.
			if (ms - lastClickTime >= 1500)
			{
				awaitingReward = false;
				hide();

			}
		}
	}
}
