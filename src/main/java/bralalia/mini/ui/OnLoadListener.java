/*
 * No-argument callback invoked to start a refresh or load.
 */
package bralalia.mini.ui;

/**
 * 刷新回调 
 *
 */
public interface OnLoadListener {
  public void onLoad();
}
