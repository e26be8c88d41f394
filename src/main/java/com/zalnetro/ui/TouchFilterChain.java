/*
 * Holds an ordered list of TouchFilter stages that allPass consults for one touch point; stages
 * may be added or removed between touches.
 */
package com.zalnetro.ui;

import java.util.ArrayList;

public class TouchFilterChain {

    /**
     * A plain ArrayList with no synchronization, and its order is the order the filters run in.
     */
    ArrayList<TouchFilter> filters;

    public TouchFilterChain() {
        filters = new ArrayList<TouchFilter>();
    }

    public void addFilter(TouchFilter filter) {
        // Duplicates are allowed, so a filter added twice is asked twice for each touch.
        filters.add(filter);
    }

    public void removeFilter(TouchFilter filter) {
        // Removes only the first entry equal to filter; a filter not in the list is ignored.
        filters.remove(filter);
    }

    /**
     * Filters run in insertion order, and the first false stops the rest. An empty chain always
     * passes.
     */
    public boolean allPass(Widget screen,  int xpos, int ypos) {
        for (TouchFilter filter: filters) {
            boolean pass = filter.dispatchTouch(screen, xpos, ypos);
            if (!pass) {
                return false;
            }
        }
        return true;
    }
}
