/*
 * Callback given a single int page, called when a flip ends.
 */
package bralalia.mini.ui;

/**
 * 结束翻页
 *
 */
public interface OnFlippedListener {
	public void onFlipped(int page);
}
