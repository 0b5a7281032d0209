/*
 * Plain holder of view references: icon and vip images, name, text, source and time texts, and the
 * rtlayout group with rtext.
 */
package bralalia.mini.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommentHolder {
		public ImageView icon;
		public ImageView vip;
		public TextView name;
		public TextView text;
		public TextView source;
		public TextView time;
		//转发
		public LinearLayout rtlayout;
		public TextView rtext;
	}
