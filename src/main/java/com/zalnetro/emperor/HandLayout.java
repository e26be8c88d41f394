/*
 * Shows the player's own hand as a row of card widgets, sorted by HandAnalyzer and spaced so that
 * each new rank (the low four bits of a card value) starts after an extra gap. A parallel selected
 * array marks cards raised by SELECT_OFFSET. Every card gets this layout as a touch filter, so
 * taps arrive in dispatchTouch. Each change to the card set goes through setCards, which rebuilds
 * the widgets, clears the selection and lays them out again, and selection changes end with
 * listener.isSatisfied().
 */
package com.zalnetro.emperor;

import com.zalnetro.Logger;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.PressListener;
import com.zalnetro.ui.Widget;

import java.util.ArrayList;

// 手牌布局
public class HandLayout extends CardPanel implements TouchFilter,PressListener{
	public static final int MAX_HAND_SIZE = 34;
	public static final int SMALL_GAP = 20;
	public static final int MAX_HAND_SIZE_WITH_EXTRA = MAX_HAND_SIZE + 1;
	/**
	 * Number of pixels a selected card is raised. Selecting subtracts it from y and deselecting
	 * adds it back, so every toggle must be paired to keep the cards aligned.
	 */
	public static final int SELECT_OFFSET = 21;
	/**
	 * Indexed in parallel with cards, so a hand must never hold more than MAX_HAND_SIZE_WITH_EXTRA
	 * cards. setCards resets it whenever it rebuilds the hand.
	 */
	boolean selected[] = new boolean[MAX_HAND_SIZE_WITH_EXTRA];
	
	int layoutIndex;
	public static final int MAX_CARD_GAP = 80;
	Checkable listener = null;
	/**
	 * When non-empty, a tap on an ordinary card tries to select exactly pendingCards.length cards
	 * of the tapped rank. It fills any shortfall with rank-15 cards, and also rank-14 ones when no
	 * pending card is above rank 13.
	 */
	public byte[] pendingCards = null;
	public short lastRank = -1;
	byte color = 0;
	
	public HandLayout(int x, int y, byte[] cards, Checkable _listener, byte _color){
		super(x, y);
		listener = _listener;
		color = _color;
		setCards(cards);
	}
	
	// 重新整理扑克
	void rearrangeCards(){
		ArrayList<Integer> sets = new ArrayList<Integer>();
		// Reads cards.get(0), so the hand must not be empty; setCards calls this only after adding
		// cards.
		int lastVal = cards.get(0).getCardValue() & 0xf;
		int spaceIdx = 0, lastIdx = -1;
		
		// First pass: spaceIdx counts rank changes between neighbours, and sets collects the
		// length of each run of equal ranks. For ranks 3,3,5,5,5 it gives spaceIdx 1 and sets [2,
		// 3].
		for(int i = 0, setCount = 0; i < cards.size(); ++i){
			int val = cards.get(i).getCardValue() & 0xf;
			
			if(lastIdx != val){
				if(lastIdx != -1)
					++spaceIdx;
				lastIdx = val;
			}
			
			if(lastVal == val){
				++setCount;
			}else{
				sets.add(setCount);
				setCount = 1;
				lastVal = val;
			}
			
			if(i >= cards.size() - 1)
				sets.add(setCount);
		}
		
		Logger.log("", "RearrangeCards:" + spaceIdx);
		
		float extendGap = 0.0f;
		
		// Spreads the cards over the width minus one card (113) and the rank gaps, caps the step
		// at MAX_CARD_GAP, then shrinks the rank gap so step plus gap stays at most 88. For 5
		// cards and a width of 930: cardGap = 29/2 + 9 = 23, extendGap = (930 - 113 - 23) / 4 =
		// 198.5, which is capped to 80. Since 80 + 23 > 88, cardGap becomes 8.
		int cardGap = (MAX_HAND_SIZE - cards.size()) / 2 + 9;
		extendGap = cards.size() > 1 ? (getWidth2() - 113 - cardGap*spaceIdx) / (cards.size() - 1.0F) : 0.0f;
		
		if(extendGap > MAX_CARD_GAP)
			extendGap = MAX_CARD_GAP;
		
		if(extendGap + cardGap > 88){
			cardGap = 88 - (int)extendGap;
		}

		// The layout is never narrower than 930 and the row is centred in it; the example gives a
		// row width of 113 + 80*4 + 8 = 441 and a start of 244.5.
		float layWidth = 113 + extendGap*(cards.size() - 1) + spaceIdx*cardGap;
		float layoutWidth = layWidth > 930 ? layWidth : 930;
		setWidth((int)layoutWidth);
		
		float startPos = 0.5F * (layoutWidth - layWidth);
		
		int startY = getHeight2() - 130;
		// Second pass repeats the grouping to place each card. The first card of each run gets its
		// run length through setCount, and sets is consumed from the front.
		spaceIdx = 0;
		lastIdx = -1;
		lastVal = -1;
		
		for(int i = 0; i < cards.size(); ++i){
			PokerCard card = cards.get(i);
			int val = card.getCardValue() & 0xf;
			
			if(lastIdx != val){
				if(lastIdx != -1)
					++spaceIdx;
				lastIdx = val;
			}
			
			card.setX((int)(extendGap*i + startPos + cardGap*spaceIdx));
			card.setY(startY);

			if(lastVal != val && sets.size() > 0){
				card.setCount(sets.get(0));
				sets.remove(0);
				lastVal = val;
			}
		}
	}
	
	// 设置扑克
	@Override
	public void setCards(byte[] _cards){
		// Old widgets lose their filter and are removed before the list is cleared, so stale cards
		// can no longer send taps here.
		for(PokerCard card:cards){
			card.eventListener.removeFilter(this);
			removeChild(card);
		}
		
		cards.clear();
		
		// A null or empty array leaves an empty hand, without resetting selected or laying out.
		if(_cards != null && _cards.length > 0){
			HandAnalyzer.sortCards(_cards);
			
			for(int i = 0; i < _cards.length; ++i){
				PokerCard newCard = new PokerCard(_cards[i], (byte)0,color);
				
				cards.add(newCard);
				addChild(newCard);
				newCard.eventListener.addFilter(this);
				newCard.setVisible(true);
			}
			
			for(int i = 0; i < MAX_HAND_SIZE_WITH_EXTRA; ++i)
				selected[i] = false;
			
			rearrangeCards();
		}
	}
	
	// 获取选中扑克
	byte[] getSelectedCards(){
		int selectedCount = 0;
		
		for(int i = 0; i < cards.size(); ++i){
			if(selected[i]){
				++selectedCount;
			}
		}
		
		byte[] selectedCards = new byte[selectedCount];
		selectedCount = 0;
		
		for(int i = 0; i < cards.size(); ++i){
			if(selected[i]){
				selectedCards[selectedCount] = cards.get(i).getCardValue();
				++selectedCount;
			}
		}
		
		return selectedCards;
	}
	
	// 获取所有扑克
	byte[] getAllCards(){
		byte[] allCards = new byte[cards.size()];
		
		for(int i = 0; i < cards.size(); ++i){
			allCards[i] = cards.get(i).getCardValue();
		}
		
		return allCards;
	}
	
	// 取消选中的扑克
	int deselectCards(byte[] deselectCards){
		int deselectCount = 0;
		
		// Each value clears at most one selected card, the leftmost match on the full byte, so a
		// value listed twice clears two copies. Values with no selected match are skipped and not
		// counted.
		for(int i = 0; i < deselectCards.length; ++i){
			for(int j = 0; j < cards.size(); ++j){
				if(selected[j] && cards.get(j).getCardValue() == deselectCards[i]){
					selected[j] = false;
					cards.get(j).setY(cards.get(j).getY() + SELECT_OFFSET);
					++deselectCount;
					break;
				}
			}
		}
		
		if(listener != null){
			listener.isSatisfied();
		}
		
		return deselectCount;
	}
	
	// 取消所有选中的扑克
	int deselectAll(){
		int deselectCount = 0;
		int i = 0;
		
		for(; i < cards.size(); ++i){
			if(selected[i]){
				selected[i] = false;
				cards.get(i).setY(cards.get(i).getY() + SELECT_OFFSET);
				++deselectCount;
			}
		}
		
		for(; i < MAX_HAND_SIZE_WITH_EXTRA; ++i)
			selected[i] = false;
		
		if(listener != null){
			listener.isSatisfied();
		}
		
		return deselectCount;
	}
	
	// 选中扑克
	int selectCards(byte[] selectCards){
		int selectCount = 0;
		
		for(int i = 0; i < selectCards.length; ++i){
			// Scans from the right and takes only unselected matches, so duplicate values pick
			// distinct copies, rightmost first.
			for(int j = cards.size() - 1; j >= 0; --j){
				if(!selected[j] && cards.get(j).getCardValue() == selectCards[i]){
					selected[j] = true;
					cards.get(j).setY(cards.get(j).getY() - SELECT_OFFSET);
					++selectCount;
					break;
				}
			}
		}
		
		if(listener != null){
			listener.isSatisfied();
		}
		
		return selectCount;
	}
	
	// 去除选中的扑克
	int removeSelected(){
		int selectedCount = 0;
		
		for(int i = 0; i < cards.size(); ++i){
			if(selected[i])
				++selectedCount;
		}
		
		int remainCount = 0;
		byte[] remainCards = new byte[cards.size() - selectedCount];
		
		for(int i = 0; i < cards.size(); ++i){
			if(!selected[i]){
				remainCards[remainCount] = cards.get(i).getCardValue();
				++remainCount;
			}
		}
		
		// setCards rebuilds, re-sorts and clears the selection; the count returned is the number
		// of cards left.
		setCards(remainCards);
		
		if(listener != null){
			listener.isSatisfied();
		}
		
		return remainCount;
	}
	// 添加一张扑克
	void addCard(byte card){
		byte[] cardArray = new byte[1];
		cardArray[0] = card;
		addCards(cardArray);
	}
	// 添加扑克
	void addCards(byte[] _cards){
		// Merges the current and new values and rebuilds the hand, so any selection is lost.
		byte cid[] = getAllCards();
		byte combined[] = new byte[cid.length + _cards.length];
		System.arraycopy(cid, 0, combined, 0, cid.length);
		System.arraycopy(_cards, 0, combined, cid.length, _cards.length);
		setCards(combined);
	}
	// 分派触摸
	@Override
	public boolean dispatchTouch(Widget sender, int x, int y){
		int cardIdx = -1;

		for(int i = 0; i < cards.size(); ++i){
			if(cards.get(i) == sender){
				cardIdx = i;
				break;
			}
		}
		
		if(cardIdx >= 0){
			int cardVal = cards.get(cardIdx).getCardValue() & 0xf;
			
			if(selected[cardIdx]){
				selected[cardIdx] = false;
				cards.get(cardIdx).setY(cards.get(cardIdx).getY() + SELECT_OFFSET);
			}else{
				// Ranks 14 and 15 toggle on their own and never pull in other cards.
				if(cardVal == 14 || cardVal == 15){
					selected[cardIdx] = true;
					cards.get(cardIdx).setY(cards.get(cardIdx).getY() - SELECT_OFFSET);
				}else{
					if(pendingCards == null || pendingCards.length <= 0){
						selectType(cardVal);
					}else{
						int pMin = -1;
						int pMax = -1;
						if(pendingCards != null && pendingCards.length > 0){
							pMin = pendingCards[0] & 0xf;
							pMax = pendingCards[pendingCards.length - 1] & 0xf;
							
							for(int i = 0; i < pendingCards.length; ++i){
								int tmp = pendingCards[i] & 0xf;
								
								if(tmp > pMax)
									pMax = tmp;
								
								if(tmp < pMin)
									pMin = tmp;
							}
							
							selected[cardIdx] = true;
							cards.get(cardIdx).setY(cards.get(cardIdx).getY() - SELECT_OFFSET);
							int totalVal = 0;
							
							for(int i = cards.size() - 1; i >= 0; --i){
								if(selected[i]){
									++totalVal;
								}
							}
							
							if(totalVal < pendingCards.length){
								// Scanning from the right, this selects unselected cards of the
								// tapped rank until the count reaches pendingCards.length. It also
								// lowers any other selected card that is not rank 14 or 15.
								for(int i = cards.size() - 1; i >= 0; --i){
									PokerCard card = cards.get(i);
									int val = card.getCardValue() & 0xf;
									
									if(val == cardVal)
									{
										if(!selected[i]){
											selected[i] = true;
											card.setY(card.getY() - SELECT_OFFSET);
											++totalVal;
											
											if(totalVal == pendingCards.length)
												break;
										}
									}else if(val != 14 && val != 15 && selected[i]){
										selected[i] = false;
										card.setY(card.getY() + SELECT_OFFSET);
									}
								}
							}
							
							// Rank 14 counts as a filler only when every pending card is below
							// rank 14 (pMax < 14); rank 15 always counts. Fillers are added only
							// when there are enough of them for the whole shortfall. Example: with
							// three pending rank-7 cards and a hand holding two 7s and one rank-15
							// card, tapping a 7 selects both 7s (totalVal 2). jokerCount is then
							// 1, so the rank-15 card is selected too.
							int jokerCount = 0;
							
							if(totalVal < pendingCards.length){
								for(int i = 0; i < cards.size(); ++i){
									int val = cards.get(i).getCardValue() & 0xf;
									
									if(val == 15 || (pMax < 14 && val == 14)){
										++jokerCount;
									}
								}
							}
							
							if(totalVal < pendingCards.length && jokerCount >= pendingCards.length - totalVal){
								int addedJokers = 0;
								
								for(int i = cards.size() - 1; i >= 0; --i){
									PokerCard card = cards.get(i);
									int val = card.getCardValue() & 0xf;
									
									if(val == 15 || (pMax < 14 && val == 14)){
										if(!selected[i]){
											selected[i] = true;
											card.setY(card.getY() - SELECT_OFFSET);
										}
										
										++addedJokers;
										
										if(addedJokers == pendingCards.length - totalVal)
											break;
									}
								}
							}
						}
					}
				}
			}
			
			if(listener != null){
				listener.isSatisfied();
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onPress(Widget sender, int x, int y){return true;}
	@Override
	public boolean onMove(Widget sender, int x,  int y){return true;}
	@Override
	public boolean onRelease(Widget sender, int x, int y){return true;}
	
	// 选中并移除指定的扑克
	int replaceSelection(byte[] _cards){
		// Returns the remaining hand size; values that are not in the hand are ignored by
		// selectCards.
		deselectAll();
		selectCards(_cards);
		return removeSelected();
	}
	
	public boolean isAllSix(){
		int i = 0;
		for(; i < cards.size(); ++i){
			int val = cards.get(i).getCardValue() & 0xf;
			
			if(val != 6)
				return false;
		}
		
		// Reached only when no card failed the check, so an empty hand also returns true.
		return i == cards.size();
	}
    // 判断是否同一点数
	public boolean isSameSuit(){
		// Checks that every card has the same rank and none has rank 14 or 15; an empty hand
		// returns false. Ranks 9,9,9 give true, and 9,9,15 give false.
		if(cards == null || cards.size() == 0)
			return false;
		
		int lastVal = -1;
		int sameSuitCount = 0;
		int bigJokerCount = 0;
		int smallJokerCount = 0;
		
		for(int i = 0; i < cards.size(); ++i){
			int val = cards.get(i).getCardValue() & 0xf;
			
			if(val == 14){
				++smallJokerCount;
			}else if(val == 15){
				++bigJokerCount;
			}else{
				if(lastVal == val || lastVal == -1){
					++sameSuitCount;
					lastVal = val;
				}else
					return false;
			}
			
		}
		
		return smallJokerCount == 0 && bigJokerCount == 0 && sameSuitCount == cards.size();
	}
	
	// 是否包含扑克
	public boolean contains(byte[] data, byte c){
		if(data != null){
			for(int i = 0; i < data.length; ++i){
				if(data[i] == c){
					return true;
				}
			}
		}
		
		return false;
	}
	// 选择类型
	private void selectType(int val){
		for(int i = 0; i < cards.size(); ++i){
			PokerCard card = cards.get(i);
			int cval = card.getCardValue() & 0xf;
			
			// Every card of the given rank is raised and other selected cards are lowered, except
			// ranks 14 and 15, which keep their state.
			if(cval == val){
				if(!selected[i]){
					selected[i] = true;
					card.setY(card.getY() - SELECT_OFFSET);
				}
			}else if(cval != 14 && cval != 15 && selected[i]){
				selected[i] = false;
				card.setY(card.getY() + SELECT_OFFSET);
			}
		}
	}
}
