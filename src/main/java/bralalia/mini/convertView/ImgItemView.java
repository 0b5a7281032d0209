/*
 * Builds a list-item view by inflating the imageitem layout into itself, then exposes that
 * layout's image container and loading indicator as public fields that callers fill or toggle.
 */
package bralalia.mini.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bralalia.mini.com.R;

public class ImgItemView extends RelativeLayout {
	public RelativeLayout imagelayout;
	public LinearLayout loadingLayout;

	public ImgItemView(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.imageitem, this);

		imagelayout = (RelativeLayout) findViewById(R.id.imgLayout);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
	}

}
