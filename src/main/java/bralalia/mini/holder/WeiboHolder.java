/*
 * Plain holder of view references: icon, vip and image views, name, text, source, time, forward
 * and reply texts, and the rtlayout, rtext and rimage fields after the existing comment.
 */
package bralalia.mini.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeiboHolder {
		public ImageView icon;
		public ImageView vip;
		public TextView name;
		public TextView text;
		public TextView source;
		public TextView time;
		public ImageView image;
		public TextView forward;
		public TextView reply;
		//转发
		public LinearLayout rtlayout;
		public TextView rtext;
		public ImageView rimage;
	}
