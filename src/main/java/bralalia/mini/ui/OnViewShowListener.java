/*
 * Callback given the position of the content being shown.
 */
package bralalia.mini.ui;

/**
 * 显示内容回调
 *
 */
public interface OnViewShowListener {
	public void onViewShow(int pos);
}
