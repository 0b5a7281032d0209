/*
 * No-argument callback for a long press on a page.
 */
package bralalia.mini.ui;

/**
 * 长按事件回调
 *
 */
public interface OnPageLongClickListenger {
	public void onClick();
}
