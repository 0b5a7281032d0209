/*
 * Plain holder of an icon image and two text views, text and btn.
 */
package bralalia.mini.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class IconTextBtnHolder {
		public ImageView icon;
		public TextView text;
		public TextView btn;
	}
