/*
 * Stand-in for the ad SDK's banner view, which can't be had here. It shows no ad: an empty view
 * that takes the place the app gives it.
 */
package com.wooboo.adlib_android;

import android.content.Context;
import android.view.View;

public class WoobooAdView extends View {

	public WoobooAdView(Context context, int backgroundColor, int textColor, boolean testMode, int refreshInterval, String keywords) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width it is given and no height: there is no ad to show.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
	}
}
