package com.zalnetro.ui;

import java.util.ArrayList;

public class FilterChain2 {

    ArrayList<Filter2> filters;

    public FilterChain2() {
        filters = new ArrayList<Filter2>();
    }

    public void addFilter(Filter2 filter) {
        filters.add(filter);
    }

    public void removeFilter(Filter2 filter) {
        filters.remove(filter);
    }

    /**
     * Filters run in insertion order, and the first false stops the rest. An empty chain always
     * passes.
     */
    public boolean allPass(Widget screen,  int xpos, int ypos) {
        for (Filter2 filter: filters) {
            boolean pass = filter.dispatchTouch(screen, xpos, ypos);
            if (!pass) {
                return false;
            }
        }
        return true;
    }
}
