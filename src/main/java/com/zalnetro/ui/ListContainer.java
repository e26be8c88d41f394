/*
 * A scrollable list of child widgets laid out along one axis, which scrolls by moving the children
 * themselves. Adding items extends scrollPos, the content length, and offset records how far the
 * content has been shifted. onMove applies drag steps, clamped so the content stops one margin
 * past either end. drawBorder carries the last step on each frame, shrinking it by one and pulling
 * back any overshoot. A vertical list may end with a ScrollBar child that is not shifted and is
 * told the offset after each step. Set the orientation before adding children, since placement
 * reads it.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;

public class ListContainer extends Widget implements PressListener {

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    /**
     * Gap between visible children, used only by onLayout; addChildAt takes its own gap argument.
     */
    public int spacing;
    public ScrollBar scrollBar = null;
    /**
     * Content length along the axis, grown by each added child and gap; the scroll clamps and the
     * ScrollBar range read it.
     */
    public int scrollPos = 0;

    protected int orientation = VERTICAL;

    protected int dragStart = 0;

    private int viewportSize;
    /**
     * Current content shift. After clamping it stays between viewportSize - margin - scrollPos and
     * margin.
     */
    protected int offset;
    /**
     * The last step applied. It is kept after release so drawBorder can continue it as inertia.
     */
    private int dragDelta;
    private boolean dragging = false;
    /**
     * One-shot step for drawBorder. There -1 serves as a marker, and onPress resets it to 0.
     */
    private int pendingDelta = 0;
    private int margin;

    public ListContainer(int width, int height) {
        offset = 0;
        bounds.size.x = width;
        bounds.size.y = height;
        // Registers on its own touch dispatcher so that touches on this widget reach onPress,
        // onMove and onRelease.
        touchListener.addListener(this);

        // Orientation still holds its VERTICAL default here, so margin is one eightieth of the
        // screen height: 1920 gives 24.
        if (orientation == VERTICAL) {
            margin = getScreenHeight() / 80;
        } else if (orientation == HORIZONTAL) {
            margin = getScreenWidth() / 80;
        }
    }

    @Override
    public void onLayout() {
        // The first visible child keeps its y. Each later visible child sits spacing below the
        // previous one's bottom. Hidden children are skipped. A horizontal list places them
        // along x the same way.
        int nextPos = 0;
        boolean isFirst = true;
        for (Widget child: children) {
            if (child.visible) {
                if (isFirst) {
                    child.setY(child.getY());
                    isFirst = false;
                } else if (orientation == HORIZONTAL) {
                    child.setX(nextPos + spacing);
                } else {
                    child.setY(nextPos + spacing);
                }
                // nextPos becomes this child's far edge: y 40 and height 20 give 60, so the next
                // visible child lands at 60 + spacing.
                nextPos = (orientation == HORIZONTAL) ? child.getX() + child.getWidth2() : child.getY() + child.getHeight2();
            }
        }
    }

    @Override
    public boolean onPress(Widget sender, int x, int y) {
        // Setting dragging pauses the inertia step in drawBorder, and a new press also cancels any
        // pending delta.
        dragging = true;
        pendingDelta = 0;
        if (orientation == VERTICAL) {
            dragStart = y;
            // Highlights only when the content is longer than the list, that is, when there is
            // something to scroll.
            if (scrollBar != null && scrollPos > getHeight2()) {
                scrollBar.setHighlight(true);
            }
        } else if (orientation == HORIZONTAL) {
            dragStart = x;
        }
        return true;
    }

    @Override
    public boolean onMove(Widget sender, int x, int y) {
        if (children.size() == 0) {
            return true;
        }
        int visibleChildrenSize;
        if (orientation == VERTICAL) {
            // The delta is measured from the previous move, because dragStart is reset to y at the
            // end of each call.
            dragDelta = y - dragStart;
            // Content that fits inside the list does not scroll.
            if (scrollPos <= bounds.getHeight()) {
                viewportSize = scrollPos;
                return true;
            } else {
                viewportSize = bounds.getHeight();
            }

            // 所有child进行偏移
            if (offset + dragDelta > margin) { // 向下拖到顶了
                dragDelta = margin - offset; //限制偏移到
            } else if (scrollPos + offset + dragDelta < viewportSize - margin) {// 向上拖到底了
                // Example for the bottom limit: scrollPos 1000, viewport 400, margin 10, offset
                // -580 and a drag of -50 give 370 < 390, so the step becomes 390 - 1000 + 580 =
                // -30.
                dragDelta = viewportSize - margin - scrollPos - offset;
            }

            if (scrollBar != null) {
                // The scroll bar must be the last child, added by addScrollBar after all items, so it
                // is left unmoved.
                visibleChildrenSize = children.size() - 1;
            } else {
                visibleChildrenSize = children.size();
            }
            // Child positions are absolute, so offset must grow by the same step to stay in sync
            // with them.
            for (int i = 0; i < visibleChildrenSize; i++) {
                int child_i_y = children.elementAt(i).getY();
                children.elementAt(i).setY(child_i_y + dragDelta);
            }

            offset += dragDelta;
            dragStart = y;
        } else if (orientation == HORIZONTAL) {

            // Same steps as the vertical branch, using x and the width.
            dragDelta = x - dragStart;

            if (scrollPos <= bounds.getWidth()) {
                viewportSize = scrollPos;
                return true;
            } else {
                viewportSize = bounds.getWidth();
            }

            if (offset + dragDelta > margin) {
                dragDelta = margin - offset;
            } else if (scrollPos + offset + dragDelta < viewportSize - margin) {
                dragDelta = viewportSize - margin - scrollPos - offset;
            }

            if (scrollBar != null) {
                visibleChildrenSize = children.size() - 1;
            } else {
                visibleChildrenSize = children.size();
            }

            for (int i = 0; i < visibleChildrenSize; i++) {
                int child_i_x = children.elementAt(i).getX();
                children.elementAt(i).setX(child_i_x + dragDelta);
            }
            dragStart = x;
            offset += dragDelta;
        }

        if (scrollBar != null) {
            scrollBar.onScroll(offset, scrollPos);
        }

        return true;
    }

    @Override
    public boolean onRelease(Widget sender, int x, int y) {
        // dragDelta is left holding the last step, so drawBorder continues it after release.
        dragStart = 0;
        dragging = false;
        return true;
    }

    public void appendChild(Widget child) {
        addChildAt(child, 0, true);
    }

    public void addChildWithGap(Widget child, int gap) {
        addChildAt(child, gap, true);
    }

    /**
     * In relative mode the child is placed pos past the current end, and scrollPos grows by its
     * size plus pos: scrollPos 100, height 30 and pos 10 give y 110 and scrollPos 140. In absolute
     * mode the child goes at pos, and scrollPos becomes its far edge, dropping any earlier length.
     */
    public void addChildAt(Widget child, int pos, boolean relative) {
        if (orientation == VERTICAL) {
            if (relative) {
                child.setY(scrollPos + pos);
                scrollPos += child.getHeight2();
                scrollPos += pos;
            } else {
                child.setY(pos);
                scrollPos = (child.getHeight2() + pos);
            }
        } else if (orientation == HORIZONTAL) {
            if (relative) {
                child.setX(scrollPos + pos);
                scrollPos += child.getWidth2();
                scrollPos += pos;
            } else {
                child.setX(pos);
                scrollPos = (child.getWidth2() + pos);
            }
        }
        addChild(child);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void addGap(int gap) {
        // Only extends the content length; the next relative add lands after the gap.
        scrollPos += gap;
    }

    /**
     * Adds one TextLabel per line, split at '\n', each with the given gap. "a\n\nb" gives "a", ""
     * and "b". A trailing newline adds no empty label, and an empty string adds none.
     */
    public void addTextLines(int gap, String text, int color, int size) {
        int st = 0;
        int en = 0;
        for (en = 0; en < text.length(); en++) {
            if (text.charAt(en) == '\n') {
                TextLabel label = new TextLabel(
                        text.substring(st, en),
                        color, size);
                label.setX(0);
                label.setY(0);
                addChildWithGap(label, gap);
                st = en + 1;
            }
        }
        // en equals text.length() here; this adds the text after the last newline.
        if (en > st) {
            TextLabel label = new TextLabel(text.substring(st, en), color, size);
            label.setX(0);
            label.setY(0);
            addChildWithGap(label, gap);
        }
    }

    /**
     * Only vertical lists get a bar. Its range is the current scrollPos, so call this after adding
     * all items. It must stay the last child, because the shift loops skip the last child while
     * scrollBar is set.
     */
    public void addScrollBar(int barWidth, String iconFileName) {
        if (orientation == VERTICAL) {
            scrollBar = new ScrollBar(barWidth, bounds.size.y, iconFileName, scrollPos, 0);
            scrollBar.setX(bounds.size.x - barWidth - 2);
            addChild(scrollBar);
        }
    }

    /**
     * Clears the content and scroll state for reuse; orientation, spacing and margin are kept.
     */
    public void reset(int w, int h) {
        bounds.size.x = w;
        bounds.size.y = h;
        scrollBar = null;
        scrollPos = 0;
        dragStart = 0;
        offset = 0;

        children.clear();
    }

    @Override
    protected void drawBorder(Canvas c, int x, int y) {
        super.drawBorder(c, x, y);

        // keep scrolling by inertia while not being dragged
        if (!dragging
            && (orientation != VERTICAL || scrollPos > bounds.getHeight())
            && (orientation != HORIZONTAL || scrollPos > bounds.getWidth())) {
            // A pending delta other than -1 becomes this frame's step and is replaced by the -1
            // marker. On the next frame the marker runs a synthetic press, move and release.
            // onPress resets it to 0, and that frame ends there.
            if (pendingDelta != 0) {
                if (pendingDelta == -1) {
                    onPress(this, 0, 0);
                    onMove(this, 1, 0);
                    onRelease(this, 1, 0);
                    return;
                } else {
                    dragDelta = pendingDelta;
                    pendingDelta = -1;
                }
            } else {
                // Without a pending delta, the step shrinks by one toward zero each frame before
                // it is applied: a release at 5 adds 4+3+2+1 = 10 px.
                if (dragDelta > 0) {
                    dragDelta -= 1;
                } else if (dragDelta < 0) {
                    dragDelta += 1;
                }
            }

            if (offset + dragDelta > margin) {
                dragDelta = margin - offset;
            } else if (scrollPos + offset + dragDelta < viewportSize - margin) {
                dragDelta = viewportSize - margin - scrollPos - offset;
            }

            int visibleChildrenSize;
            if (scrollBar != null) {
                visibleChildrenSize = children.size() - 1;
            } else {
                visibleChildrenSize = children.size();
            }

            // Overrides the step to pull back overshoot by one pixel per frame: an offset of 10
            // takes ten frames to return to 0.
            if (offset > 0) {
                dragDelta = -1;
            } else if (scrollPos + offset < viewportSize) {
                dragDelta = 1;
            }

            if (orientation == VERTICAL) {
                for (int i = 0; i < visibleChildrenSize; i++) {
                    int child_i_y = children.elementAt(i).getY();
                    children.elementAt(i).setY(child_i_y + dragDelta);
                }
            } else if (orientation == HORIZONTAL) {
                for (int i = 0; i < visibleChildrenSize; i++) {
                    int child_i_x = children.elementAt(i).getX();
                    children.elementAt(i).setX(child_i_x + dragDelta);
                }
            }

            // Once motion stops, tells the bar to drop its highlight so it begins fading.
            if (scrollBar != null && scrollPos > getHeight2() && dragDelta == 0) {
                scrollBar.setHighlight(false);
            }

            offset += dragDelta;
            if (scrollBar != null)
                scrollBar.onScroll(offset, scrollPos);
        }
    }


    public void scrollToEnd() {
        // Makes a leftward drag of one twentieth of the width, which inertia then continues: width
        // 400 steps -20, then -19 down to -1. A vertical list reads y, which is 0 in both calls,
        // so it gets a zero step.
        onPress(this, getWidth2(), 0);
        onMove(this, getWidth2() - getWidth2() / 20, 0);
        onRelease(this, 0, 0);
    }

    public void scrollToStart() {
        // Mirrors scrollToEnd with a rightward drag.
        onPress(this, 0, 0);
        onMove(this, getWidth2() / 20, 0);
        onRelease(this, 0, 0);
    }

    /**
     * Returns 0 near the start (offset within ±5), 1 when the far end is in view, and 2 otherwise.
     * It measures against the width: width 400, scrollPos 1000 and offset -610 give 1010 ≥ 1000,
     * so 1.
     */
    public int getScrollState() {
        if (-5 <= offset && offset <= 5) {
            return 0;
        } else if (Math.abs(offset) + getWidth2() >= scrollPos) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setPendingDelta(int td) {
        // Queues a one-frame step for drawBorder; see the -1 marker handling there.
        pendingDelta = td;
    }

    public int getOffset() {
        return offset;
    }
}
