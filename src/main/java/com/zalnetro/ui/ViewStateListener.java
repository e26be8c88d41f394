/*
 * Show and hide callbacks that do nothing; subclasses override what they need.
 */
package com.zalnetro.ui;

public class ViewStateListener {
    public void onShow() {
    }

    public void onHide() {
    }
}
