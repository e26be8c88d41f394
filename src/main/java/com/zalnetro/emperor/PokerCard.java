/*
 * Draws one playing card as a Widget built from stacked ImageViews. The constructor picks layout
 * metrics for one of four size types, and loadCard then sets the size and chooses images by card
 * value. Four reserved values and 0 each get a single whole-card image. Other values are split
 * into suit and rank to draw a blank face, a picture or suit emblem, a coloured rank image and a
 * small suit icon. setCount can overlay a number label near the bottom left.
 */
package com.zalnetro.emperor;

import com.zalnetro.Logger;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

public class PokerCard extends Widget {
	public static final int fullWidth = 113;
	public static final int fullHeight = 130;
	public static final int mediumWidth = 73;
	public static final int mediumHeight = 84;
	public static final int smallWidth = 44;
	public static final int smallHeight = 60;
	public static final int tinyWidth = 31;
	public static final int tinyHeight = 21;
	static final byte diamondSuit = 0;
	static final byte clubSuit = 1;
	static final byte heartSuit = 2;
	static final byte spadeSuit = 3;
	ImageView cardImage;
	ImageView valueImage;
	ImageView suitImage;
	ImageView faceImage;
	TextLabel countLabel;
	byte type;
	boolean selected;
	private int styleId = 0;
	int backWidth;
	int backHeight;
	int suitWidth;
	int suitHeight;
	int valueWidth;
	int valueHeight;
	int faceX;
	int faceY;
	int faceBigWidth;
	int faceBigHeight;
	int faceBigX;
	int faceBigY;
	int suitX;
	int suitY;
	int valueX;
	int valueY;
	byte cardValue;

	/**
	 * sizeType 0 is 113x130, 1 is 73x84, 2 is 44x60 and any other value 31x21. Each branch sets
	 * the offsets loadCard uses for that size, and types 2 and up set the suit size to 0.
	 */
	public PokerCard(byte value, byte sizeType, byte styleId) {
		type = sizeType;
		this.styleId = styleId;
		if (sizeType == 0) {
			backWidth = 63;
			backHeight = 63;
			suitWidth = 18;
			suitHeight = 18;
			valueWidth = 26;
			valueHeight = 24;
			faceX = 37;
			faceY = 59;
			faceBigWidth = 81;
			faceBigHeight = 97;
			faceBigX = 21;
			faceBigY = 25;

			suitX = 10;
			suitY = 39;
			valueX = 5;
			valueY = 12;
			loadCard(value, 113, 130);
		} else if (sizeType == 1) {
			this.backWidth = 41;
			this.backHeight = 41;
			this.suitWidth = 12;
			this.suitHeight = 12;
			this.valueWidth = 17;
			this.valueHeight = 16;
			this.faceX = 24;
			this.faceY = 38;
			this.faceBigWidth = 52;
			this.faceBigHeight = 63;
			this.faceBigX = 14;
			this.faceBigY = 16;

			this.suitX = 6;
			this.suitY = 25;
			this.valueX = 3;
			this.valueY = 8;

			loadCard(value, 73, 84);
		} else if (sizeType == 2) {
			backWidth = 27;
			backHeight = 25;
			suitWidth = 0;
			suitHeight = 0;
			valueWidth = 13;
			valueHeight = 21;
			faceX = 14;
			faceY = 28;
			suitX = 0;
			suitY = 0;
			valueX = 3;
			valueY = 4;
			loadCard(value, 44, 60);
		} else {
			backWidth = 31;
			backHeight = 21;
			suitWidth = 0;
			suitHeight = 0;
			valueWidth = 13;
			valueHeight = 21;
			faceX = 14;
			faceY = 28;
			suitX = 0;
			suitY = 0;
			valueX = 3;
			valueY = 4;
			loadCard(value, 31, 21);
		}
	}

	private void loadCard(byte value, int width, int height) {
		setWidth(width);
		setHeight(height);
		cardValue = value;
		try {
			// Values 14, 15, 30 and 31 each have their own whole-card image, with no suit or rank
			// layers.
			if (value == 14) {
				cardImage = new ImageView("pokerv2/poke52.png", getWidth2(),
						getHeight2(), 0, true);
				addChild(cardImage);
			} else if (value == 15) {
				cardImage = new ImageView("pokerv2/poke56.png", getWidth2(),
						getHeight2(), 0, true);
				addChild(cardImage);
			} else if (value == 30) {
				cardImage = new ImageView("pokerv2/poke53.png", getWidth2(),
						getHeight2(), 0, true);
				addChild(cardImage);
			} else if (value == 31) {
				cardImage = new ImageView("pokerv2/poke57.png", getWidth2(),
						getHeight2(), 0, true);
				addChild(cardImage);
			} else if (value == 0x00) {
				if (type == 3) {
					cardImage = new ImageView("pokerv2/smaller.png",
							getWidth2(), getHeight2(), 0, true);
					addChild(cardImage);
				} else {
					cardImage = new ImageView("pokerv2/cardback.png",
							getWidth2(), getHeight2(), 0, true);
					addChild(cardImage);
				}
			} else {
				// high nibble is the suit, low nibble the rank
				int suit = (value & 0xF0) >> 4;
				int rank = value & 0x0F;
				String sb = "";

				// Example: 0x3C gives suit 3 and rank 12, so sb is poker_bg_spades, the face uses
				// poke_bg12.png at the big face position, and the rank image is pokeb12.png.
				if (suit == 3) {
					sb = "poker_bg_spades";
				} else if (suit == 2) {
					sb = "poker_bg_hearts";
				} else if (suit == 1) {
					sb = "poker_bg_clubs";
				} else if (suit == 0) {
					sb = "poker_bg_diamond";
				}

				cardImage = new ImageView("pokerv2/pokeback.png", getWidth2(),
						getHeight2(), 0, true);
				addChild(cardImage);
				// Ranks 11 to 13 get a large picture; other ranks show the suit emblem in the
				// chosen style at faceX, faceY.
				if (rank >= 11 && rank <= 13) {
					faceImage = new ImageView("pokerv2/poke_bg" + rank + ".png",
							faceBigWidth, faceBigHeight, 0, true);
					faceImage.setX(faceBigX);
					faceImage.setY(faceBigY);
				} else {
					faceImage = new ImageView("pokerv2/" + sb
							+ styleId + ".png", backWidth, backHeight, 0, true);
					faceImage.setX(faceX);
					faceImage.setY(faceY);
				}
				addChild(faceImage);
				byte pokeType = 0x00;
				// Clubs and spades take the b rank images, while diamonds and hearts take the r
				// ones.
				if (suit == clubSuit || suit == spadeSuit) {
					pokeType = spadeSuit;
				} else {
					pokeType = heartSuit;
				}
				valueImage = new ImageView("pokerv2/poke" + (pokeType == spadeSuit ? "b" : "r")
						+ rank + ".png", valueWidth, valueHeight, 0, true);
				valueImage.setX(valueX);
				valueImage.setY(valueY);
				addChild(valueImage);
				// The small suit icon always uses style 0, whatever styleId is.
				suitImage = new ImageView("pokerv2/" + sb + 0 + ".png", suitWidth, suitHeight, 0, true);
				suitImage.setX(suitX);
				suitImage.setY(suitY);
				addChild(suitImage);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public byte getCardValue() {
		return cardValue;
	}

	/**
	 * Replaces any earlier count label; the new one sits 10 px in from the left and 33 px above
	 * the bottom edge.
	 */
	public void setCount(int count) {
		if (countLabel != null) {
			removeChild(countLabel);
			countLabel = null;
		}
		countLabel = new TextLabel(new StringBuilder().append(count)
				.toString(), 0xFF000000, 25);
		countLabel.setX(10);
		countLabel.setY(getHeight2() - 33);
		addChild(countLabel);
	}
}
