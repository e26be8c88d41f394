package com.zalnetro.ui;

/**
 * One stage of a TouchFilterChain, which decides whether a touch continues.
 */
public interface TouchFilter {

    /**
     * Whether to let the event at the given coordinates pass the filter.
     *
     * @return true to let the event pass, false to block it.
     */
    boolean dispatchTouch(Widget target, int xpos, int ypos);
}
