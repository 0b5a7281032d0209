/*
 * Inflates the moreitem layout into itself and exposes its loading container and loading text as
 * public fields, so an adapter can show or relabel the loading state without further lookups.
 */
package bralalia.mini.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bralalia.mini.com.R;

public class MoreItemView extends RelativeLayout {
	public LinearLayout loadingLayout;
	public TextView loadingtext;
	public MoreItemView(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.moreitem, this);
		
		loadingtext=(TextView) findViewById(R.id.loadingtext);
		loadingLayout=(LinearLayout) findViewById(R.id.loadingLayout);
	}

}
