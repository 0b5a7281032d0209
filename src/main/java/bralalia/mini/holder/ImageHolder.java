/*
 * Plain holder wrapping a single ImageView field, img, with no logic.
 */
package bralalia.mini.holder;

import android.widget.ImageView;

public class ImageHolder {
		public ImageView img;
	}
