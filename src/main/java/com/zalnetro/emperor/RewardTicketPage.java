/*
 * Builds a reward panel that shows GameData.saveTime beside a ticket image and two prize amounts,
 * and lets the player claim them once with a button. The constructor places every image and label
 * at fixed pixel positions and registers the panel as a touch filter on the button. dispatchTouch
 * then adds BalanceScreen.offset to GameData.sessionId and BalanceScreen.startTime to
 * GameData.saveTime, unhooks itself and asks the game to refresh its pages, since those static
 * values are shared with other screens.
 */
package com.zalnetro.emperor;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

import java.util.Date;

public class RewardTicketPage extends Widget implements TouchFilter {
  /**
   * Set once the reward is claimed; awardTime then holds the claim moment in milliseconds since
   * the epoch, from Date.getTime, and stays 0 until then.
   */
  boolean awarded=false;
  long awardTime=0;
    public RewardTicketPage() {
       this.rewardBg = new ImageView("getticket/rewardbg.png");
              // The panel takes its size from the background image, and every child below is
              // placed relative to the panel's origin.
              this.setWidth(rewardBg.getWidth2());
              this.setHeight(rewardBg.getHeight2());
              this.rewardBg.setX(0);
              this.rewardBg.setY(0);
              addChild(this.rewardBg);
              this.rewardText = new ImageView("getticket/rewardtext.png");
              this.rewardText.setX(104);
              this.rewardText.setY(31);
              addChild(this.rewardText);
              this.myRewardBg = new ImageView("getticket/mywardbg.png");
              this.myRewardBg.setX(39);
              this.myRewardBg.setY(131);
              addChild(this.myRewardBg);
              this.myTicketText = new ImageView("getticket/mytickettext.png");
              this.myTicketText.setX(47);
              this.myTicketText.setY(141);
              this.addChild(this.myTicketText);
              // Shows the current GameData.saveTime; dispatchTouch rewrites this text on claim.
              this.ticketCountLabel = new TextLabel(GameData.saveTime+"",0xFF000000,0xFFFFFFFF,2,35);
              this.ticketCountLabel.setX(this.myTicketText.getX()+this.myTicketText.getWidth2()+20);
              this.ticketCountLabel.setY(137);
              addChild(this.ticketCountLabel);
              this.contentBg = new ImageView("getticket/contentbg.png");
              this.contentBg.setX(33);
              this.contentBg.setY(187);
              addChild(this.contentBg);
              prizeLabels=new TextLabel[2];
             // Two prize slots 130 px apart, at x 69 and 199. prizeBg and prizeIcon are reassigned
             // on each pass, so after construction they refer to the second slot only.
             for(int i =0; i <2;i++){
            	  this.prizeBg = new ImageView("getticket/prizebg.png");
            
            	              this.prizeBg.setX(i*130+69);
            	              this.prizeBg.setY(197);
            	              addChild(this.prizeBg);
            	              this.prizeIcon = new ImageView("getticket/prize"+i+".png");
            	              // Centres the icon in its slot; for example, a slot 100 wide and an
            	              // icon 60 wide give an offset of 20.
            	              this.prizeIcon.setX(this.prizeBg.getX()+(this.prizeBg.getWidth2()-this.prizeIcon.getWidth2())/2);
            	              this.prizeIcon.setY(214);
            	              addChild(this.prizeIcon);
            	              // Slot 0 shows BalanceScreen.offset and slot 1 shows
            	              // BalanceScreen.startTime, the same amounts dispatchTouch adds on
            	              // claim.
            	              if(i==0)
            	                {
            	                  prizeLabels[i]=new TextLabel("+"+BalanceScreen.offset,0xFF000000,0xFFFFFFFF,2,28);
            	                }
            	              else
            	                {
            	                  prizeLabels[i]=new TextLabel("+"+BalanceScreen.startTime,0xFF000000,0xFFFFFFFF,2,28);
            	                }
            	              this.prizeLabels[i].setX(prizeBg.getX()+(prizeBg.getWidth2()-prizeLabels[i].getWidth2())/2);
            	              this.prizeLabels[i].setY(281);
            	              this.addChild(prizeLabels[i]);
             }
              claimButton = new ImageTextButton(GameApp.createImage("award/get0.png"), GameApp.createImage("award/get0.png"),GameApp.createImage("award/get1.png"), 181, 65, "", 45, 0xFFFFFFFF, 0xFFFFFFFF, 2, 0xFF48772A, 0xFF48772A, 0xFFFFFFFF, 0xFF48772A, 0xFFFFFFFF, 3);
                this.claimButton.setX(100);
                this.claimButton.setY(334);
                this.addChild(this.claimButton);
                // Routes the button's touches through dispatchTouch below.
                claimButton.eventListener.addFilter(this);
                
    }

	ImageTextButton claimButton;
	TextLabel[] prizeLabels;
	TextLabel ticketCountLabel;
	ImageView prizeBg;

	ImageView prizeIcon;

	ImageView myTicketText;

	ImageView myRewardBg;

	ImageView rewardText;

	ImageView contentBg;

	ImageView rewardBg;
    @Override
    public boolean dispatchTouch(final Widget obj, final int x, final int y) {
        // Disabling the button and removing the filter first limits the claim to one time, even if
        // more touches arrive.
        if (obj == this.claimButton) {
           claimButton.setTouchable(false);
           claimButton.eventListener.removeFilter(this);
           EmpireGame.getInstance().playSound("sound/getaward.ogg");
           // The text is built from the values before the update, so it matches saveTime once the
           // next lines run.
           ticketCountLabel.setText(GameData.saveTime+BalanceScreen.startTime+"");
           GameData.sessionId+=BalanceScreen.offset;
           GameData.saveTime+=BalanceScreen.startTime;
           EmpireGame.getInstance().refreshPages();
           this.awarded=true;
           awardTime=new Date().getTime();     
        }
    
        // Returns true for every widget, not only the claim button.
        return true;
    }
}
