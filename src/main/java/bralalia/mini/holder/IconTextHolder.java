/*
 * Plain holder of two image views, icon and selectIcon, and one text view.
 */
package bralalia.mini.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class IconTextHolder {
		public ImageView icon;
		public ImageView selectIcon;
		public TextView text;
	}
