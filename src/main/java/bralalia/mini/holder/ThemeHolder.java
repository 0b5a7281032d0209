/*
 * Plain holder of three image views, icon, icon2 and selectIcon, with no logic.
 */
package bralalia.mini.holder;

import android.widget.ImageView;

public class ThemeHolder {
		public ImageView icon;
		public ImageView icon2;
		public ImageView selectIcon;
	}
