/*
 * Draws a podium of the top three entries over a prize picture: slot 0 in the middle and highest,
 * slot 1 on the left, slot 2 on the right, each with a 112-pixel avatar and a name label. The
 * constructor places placeholder avatars and empty labels, and showRank fills all three slots from
 * the GameData list chosen by type.
 */
package com.zalnetro.ui2;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

/**
 *   排行榜前三名视图
 */
public class RankPrizeView extends Widget{
	public static final int TYPE_DAILY = 1;
	public static final int TYPE_WEEKLY = 2;
	public static final int TYPE_MONTHLY = 3;

	/**
	 * Left edge of each slot's name column, in slot order middle, left, right; labels are centred
	 * within a column width from here.
	 */
	public static final int columnX[] = {320,104, 540};

	ImageView prizeBackground = new ImageView("rank/prize.jpg");
	
	ImageView heads[];
	TextLabel scores[];
	
	public RankPrizeView(){
		
		setHeight(prizeBackground.getHeight2()+10);
		setWidth(810);		
		
		prizeBackground.setX((getWidth2()-prizeBackground.getWidth2())/2);
		addChild(prizeBackground);
		
		heads = new ImageView[3];
		heads[0] = new ImageView("userinfo/head1.png",112,112);
		heads[0].setX(380);
		heads[0].setY(0);
		addChild(heads[0]);
		
		heads[1] = new ImageView("userinfo/head1.png",112,112);
		heads[1].setX(180);
		heads[1].setY(30);
		addChild(heads[1]);
		
		heads[2] = new ImageView("userinfo/head1.png",112,112);
		heads[2].setX(580);
		heads[2].setY(42);
		addChild(heads[2]);
		
		scores = new TextLabel[3];
		scores[0] = new TextLabel("",0x73000000,0x73FAEDE5,2,30);
		scores[0].setX(columnX[0]+(365-scores[0].getWidth2())/2);
		scores[0].setY(155);
		addChild(scores[0]);
		
		scores[1] = new TextLabel("",0x73000000,0x73FAEDE5,2,28);
		scores[1].setX(columnX[1]+(165-scores[1].getWidth2())/2);
		scores[1].setY(170);
		addChild(scores[1]);
		
		scores[2] = new TextLabel("",0x73000000,0x73FAEDE5,2,28);
		scores[2].setX(columnX[2]+(165-scores[2].getWidth2())/2);
		scores[2].setY(178);
		addChild(scores[2]);		
	}
	/**
	 * 
	 * @param type = TYPE_DAILY/TYPE_WEEKLY/TYPE_MONTHLY(1-日，2-周，3-月))
	 */
	public void showRank(int type){
		
		// Daily reads rankList, weekly friendList, monthly blackList. A null list or one with
		// fewer than three entries returns early and leaves the previous names and avatars; any
		// other type changes nothing.
		if(type==TYPE_DAILY){
			if(GameData.rankList==null || GameData.rankList.size()<=2){
				return ;
			}
			
			for(int i=0;i<3;i++){
				heads[i].setImageWithMode(GameApp.createImage("userinfo/head"+GameData.rankList.get(i).valueH+".png"),112, 112, null, 0);
				scores[i].setText(GameData.rankList.get(i).name );
				// Recentres after the text changes: in slot 1 a 65-wide label gets x = 104 + (165
				// - 65) / 2 = 154.
				scores[i].setX(columnX[i]+(165-scores[i].getWidth2())/2);
			}
		}else if(type==TYPE_WEEKLY){
			if(GameData.friendList==null || GameData.friendList.size()<=2){
				return ;
			}
			
			for(int i=0;i<3;i++){
				heads[i].setImageWithMode(GameApp.createImage("userinfo/head"+GameData.friendList.get(i).valueH+".png"),112, 112, null, 0);
				scores[i].setText(GameData.friendList.get(i).name );
				scores[i].setX(columnX[i]+(165-scores[i].getWidth2())/2);
			}
		}else if(type==TYPE_MONTHLY){
			if(GameData.blackList==null || GameData.blackList.size()<=2){
				return ;
			}
			
			for(int i=0;i<3;i++){
				heads[i].setImageWithMode(GameApp.createImage("userinfo/head"+GameData.blackList.get(i).valueH+".png"),112, 112, null, 0);
				scores[i].setText(GameData.blackList.get(i).name );
				scores[i].setX(columnX[i]+(165-scores[i].getWidth2())/2);
			}
		}
		
	}
}
