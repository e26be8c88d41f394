/*
 * Abstract widget base that fixes its size at construction and keeps the PokerCard list that
 * subclasses fill through setCards.
 */
package com.zalnetro.emperor;

import com.zalnetro.ui.Widget;

import java.util.ArrayList;

public abstract class CardPanel extends Widget {
	ArrayList<PokerCard> cards;

	public abstract void setCards(byte[] cardValues);

	public CardPanel(int width, int height) {
		cards = new ArrayList<PokerCard>();
		setWidth(width);
		setHeight(height);
	}
}
