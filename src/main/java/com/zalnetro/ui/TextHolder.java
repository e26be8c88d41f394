/*
 * Lets code read and replace a widget's text without knowing its concrete type.
 */
package com.zalnetro.ui;

/*******************************************************************************
* 描述:具有文字属性组建接口
*******************************************************************************/

public interface TextHolder {
    public String getText();
    public void setText(String text);
}
