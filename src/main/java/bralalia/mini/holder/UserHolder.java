/*
 * Plain holder of view references: icon, vip and sex images, plus name, addr and count texts.
 */
package bralalia.mini.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class UserHolder {
		public ImageView icon;
		public ImageView vip;
		public TextView name;
		public ImageView sex;
		public TextView addr;
		public TextView count;
	}
