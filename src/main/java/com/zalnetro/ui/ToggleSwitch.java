/*
 * A switch drawn from three stacked images and a marker rectangle, acting as its own press
 * listener. A press shows the pressed image unless the switch is already checked, and records
 * where the press began. A release within five pixels of that point flips checked. Flipping
 * resizes the switch and its parent to the checked or normal image and redoes layout. It also
 * shifts the grandparent list's scroll position by the height difference, then resizes the marker
 * to match.
 */
package com.zalnetro.ui;

import android.graphics.Color;

/*******************************************************************************
* 描述:选项开关，支持按下高亮显示效果
*******************************************************************************/

public class ToggleSwitch extends Widget implements PressListener {

	protected ImageView normalImage;
	protected ImageView pressedImage;
	protected ImageView checkedImage;
	protected RoundRectView marker;
	
	/**
	 * 开关状态标识，true为打开，false为关闭
	 */
	public boolean checked = false;
	
	/**
	 * 是否正在按下，true正在按下，false没有按下
	 * 
	 */
    protected boolean dragging = false;
    
    
    // 按下时的坐标，用于判断是否为点击
    private int downX = -1;
    /**
     * The value -1 marks that no press is in progress; both fields are reset after every release.
     */
    private int downY = -1;
    
    
	public ToggleSwitch(BitmapWrapper normal, BitmapWrapper pressed, BitmapWrapper checked) {
		bounds.size.x = normal.getSize().x;
		bounds.size.y = normal.getSize().y;
		
		normalImage = new ImageView(normal);
		addChild(normalImage);
		
		pressedImage = new ImageView(pressed);
		pressedImage.visible = false;
		addChild(pressedImage);
		
		checkedImage = new ImageView(checked);
		checkedImage.visible = false;
		addChild(checkedImage);
		
		touchListener.addListener(this);
		
		// The marker is sized to the switch when built and resized after each toggle.
		marker = new RoundRectView(getWidth2(), getHeight2(), 10, 10, Color.GREEN);
		addChild(marker);
	}

	@Override
	public boolean onPress(Widget source, int touchX, int touchY) {
		
		if (!checked && touchable) {
			dragging = true;
			pressedImage.visible = dragging;
			normalImage.visible = !dragging;
		}
		
		// The start point is recorded even when checked, so a tap on a checked switch still turns
		// it off.
		this.downX = touchX;
		this.downY = touchY;
		
		return true;
	}

	@Override
	public boolean onMove(Widget source, int touchX, int touchY) {
		return true;
	}

	@Override
	public boolean onRelease(Widget source, int touchX, int touchY) {
		dragging = false;
		
		if (!checked && touchable) {
			pressedImage.visible = dragging;
			normalImage.visible = !dragging;
		}
		
		// The tap test needs both axes within 5 pixels. A press at (100, 50) released at (104, 47)
		// toggles; released at (106, 50) it does not.
		if (
			this.downX <= touchX + 5 &&
			this.downX >= touchX - 5 &&
			this.downY <= touchY + 5 &&
			this.downY >= touchY - 5
		) {
			
			checked = !checked;
			
			if (checked) {
				bounds.size.x = checkedImage.getWidth2();
				bounds.size.y = checkedImage.getHeight2();
				// parent is used outside the try, so the switch must have a parent when tapped.
				parent.setHeight(checkedImage.getHeight2());
				normalImage.visible = false;
				pressedImage.visible = false;
				checkedImage.visible = true;
				
				// Adds the height gained to the grandparent's scroll position. A grandparent that
				// is missing or not a ListContainer throws, which skips the scroll change and the
				// grandparent's layout; the parent's layout is redone first.
				try {
					parent.onLayout();
					((ListContainer) parent.parent).scrollPos += checkedImage.getHeight2() - normalImage.getHeight2();
					parent.parent.onLayout();
				} catch (Exception ignore) {
				}
			} else {
				bounds.size.x = normalImage.getWidth2();
				bounds.size.y = normalImage.getHeight2();
				parent.setHeight(normalImage.getHeight2());
				
				// The normal image is restored only while touchable. dragging is false here, so
				// the normal view shows.
				if (touchable) {
					pressedImage.visible = dragging;
					normalImage.visible = !dragging;
				}
				
				checkedImage.visible = false;
				
				try {
					parent.onLayout();
					((ListContainer) parent.parent).scrollPos -= checkedImage.getHeight2() - normalImage.getHeight2();
					parent.parent.onLayout();
				} catch (Exception ignore) {
				}
			}
			
			// 设置标志颜色块尺寸
			marker.setWidth(getWidth2());
			marker.setHeight(getHeight2());
			
			
			// 清空历史记录
			this.downX = -1;
			this.downY = -1;
			
		} else {
			// 清空历史记录
			this.downX = -1;
			this.downY = -1;
		}
		return true;
	}

	/**
	 * 获取开关状态
	 * 
	 * @return true为打开，false为关闭
	 */
	public boolean isChecked() {
		return checked;
	}
	
	/**
	 * 设置标志颜色块是否可见
	 * 
	 * @param enabled true为可见，false为不可见
	 */
	public void setMarkerEnabled(boolean enabled) {
		marker.setVisible(enabled);
	}
	
}
