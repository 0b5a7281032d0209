/*
 * Receives the tab title, the new index and the previous index, which is -1 if none.
 */
package bralalia.mini.ui;

public interface OnTabSelectChangeListener {
	public void onTabSelectChange(String title, int index, int lastIndex);
}
