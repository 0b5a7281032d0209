/*
 * Callback given a position and whether the movement was leftward.
 */
package bralalia.mini.ui;

/**
 * 页面移动事件回调
 *
 */
public interface OnViewMoveListener {
	public void onViewMove(int pos, Boolean left);// 是否向左
}
