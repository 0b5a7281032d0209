/*
 * Image item view with a title, built by inflating imagetextitem on top of the imageitem layout
 * that the superclass constructor has already added to this view.
 */
package bralalia.mini.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bralalia.mini.com.R;

public class ImgTextItemView extends ImgItemView {
	/**
	 * These hide the superclass fields of the same names, so code typed as ImgItemView reads the
	 * superclass copies.
	 */
	public RelativeLayout imagelayout;
	public LinearLayout loadingLayout;
	public TextView title;
	public ImgTextItemView(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.imagetextitem, this);
		
		imagelayout=(RelativeLayout) findViewById(R.id.imgLayout);
		loadingLayout=(LinearLayout) findViewById(R.id.loadingLayout);
		title=(TextView) findViewById(R.id.title);
	}

}
