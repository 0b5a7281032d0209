package bralalia.mini.ui;

/**
 * 圆弧菜单点击事件监听
 *
 */
public interface CircleMenuOnClickListener {
	/**
	 * Called with the position of the tapped menu item.
	 */
	public void onClick(int pos);
}
