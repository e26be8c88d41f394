/*
 * Lays out a row of PokerCard widgets inside a panel of fixed size. The constructor maps cardType
 * to a card size and, when values are given, calls setCards. setCards sorts the values with
 * HandAnalyzer, rebuilds every card child and places the cards either in one or two centred grid
 * rows or in a vertical stack. Two static helpers compare byte arrays and search one for a value.
 */
package com.zalnetro.emperor;

public class CardRow extends CardPanel {
	public int cardWidth;
	public int cardHeight;
	public int cardSpacing;
	byte cardType;
	byte cardStyle = 0;
	public static final int LAYOUT_GRID = 0;
	public static final int LAYOUT_STACK = 1;
	/**
	 * Starts at 0, LAYOUT_GRID; layout is applied only inside setCards, so setLayoutMode must come
	 * before it to take effect.
	 */
	int layoutMode;
	public int columns;

	public CardRow(int width, int height, byte[] cardValues, int columns,
			int cardSpacing, byte cardType, byte style) {
		super(width, height);
		this.cardType = cardType;
		this.cardStyle = style;
		this.cardSpacing = cardSpacing;
		this.columns = columns;
		// cardType selects the card size used for layout and is also passed to each PokerCard: 2
		// gives 44x60, 1 gives 73x84, 3 gives 31x31, and anything else 113x130.
		if (cardType == 2) {
			this.cardWidth = 44;
			this.cardHeight = 60;
		} else if (cardType == 1) {
			this.cardWidth = 73;
			this.cardHeight = 84;
		} else if (cardType == 3) {
			this.cardWidth = 31;
			this.cardHeight = 31;
		} else {
			this.cardWidth = 113;
			this.cardHeight = 130;
		}

		if (cardValues != null) {
			setCards(cardValues);
		}
	}

	public CardRow(int width, int height, byte[] cardValues,
			int columns, byte style) {
		// Defaults to spacing 19 and card type 1, the 73x84 size.
		this(width, height, cardValues, columns, 19, (byte) 1,
				style);
	}

	public void setLayoutMode(int mode) {
		this.layoutMode = mode;
	}

	@Override
	public void setCards(byte[] cardValues) {
		// Old cards are removed before the rebuild, so setCards(null) just empties the row.
		for (PokerCard card : cards) {
			removeChild(card);
		}
		cards.clear();
		if (cardValues != null) {
			HandAnalyzer.sortCards(cardValues);

			// Example: 13 cards with columns > 1 give 2 rows and perRow = 12/2 + 1 = 7. With
			// spacing 19 and width 73 the row is 6*19 + 73 = 187 px wide, and offsetX centres it.
			int rows = cardValues.length >= 12 && this.columns > 1 ? 2 : 1;
			int perRow = (cardValues.length - 1) / rows + 1;
			int totalWidth = (perRow - 1) * this.cardSpacing + this.cardWidth;
			int offsetX = ((getWidth2() - totalWidth) / 2);
			int offsetY;
			// Cards taller than the panel are aligned to the top instead of centred.
			if ((getHeight2() < this.cardHeight)) {
				offsetY = (0);
			} else {
				offsetY = ((getHeight2() - this.cardHeight) / 2);
			}
			for (int index = 0; index < cardValues.length; index++) {
				PokerCard card = new PokerCard(cardValues[index],
						cardType, cardStyle);
				cards.add(card);
				if (this.layoutMode == CardRow.LAYOUT_GRID) {
					card.setX(index % perRow * this.cardSpacing
							+ (offsetX));
					// In two-row mode, row 0 sits at y 0 and row 1 at the panel height minus the
					// card height; offsetY is used only for a single row.
					card
							.setY((rows == 1 ? offsetY
									: index / perRow * (getHeight2() - this.cardHeight)));
				} else {
					// Stack mode ignores the offsets and columns and places cards down the left
					// edge, cardSpacing apart.
					card.setX(0);
					card.setY(this.cardSpacing * index);
				}
				addChild(card);
			}
		}
	}

	public void setCardSpacing(int spacing) {
		this.cardSpacing = spacing;
	}

	/**
	 * True when both are null, or when both have equal length and equal elements; a single null or
	 * differing lengths gives false.
	 */
	public static boolean sameBytes(byte[] first,
			byte[] second) {
		boolean equal = false;
		if ((first == null) && (second == null)) {
			equal = true;
		} else if ((first != null) && (second != null)
				&& (first.length == second.length)) {
			for (int i = 0; i < first.length; i++) {
				if (first[i] != second[i]) {
					return equal;
				}
			}
			return true;
		}
		return equal;
	}

	/**
	 * Linear scan for value; values must not be null.
	 */
	public static boolean containsByte(byte[] values, byte value) {
		boolean found = false;
		for (int i = 0; i < values.length; i++)
			if (values[i] != value)
				continue;
			else {
				found = true;
				break;
			}
		return found;
	}
}
