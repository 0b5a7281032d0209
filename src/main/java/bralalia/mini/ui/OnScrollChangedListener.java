/*
 * MyScrollView passes true on reaching the bottom and false on reaching the top.
 */
package bralalia.mini.ui;

/**
 * 滑动事件回调
 *
 */
public interface OnScrollChangedListener {
	public void onScrollChanged(boolean isBottom);// 是否在底部
}
