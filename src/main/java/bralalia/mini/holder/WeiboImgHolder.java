/*
 * Plain holder of name and text views plus one RelativeLayout field, imagelayout.
 */
package bralalia.mini.holder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class WeiboImgHolder {
	public TextView name;
	public TextView text;
	public RelativeLayout imagelayout;
}
