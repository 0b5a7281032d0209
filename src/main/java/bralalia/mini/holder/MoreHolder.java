/*
 * Plain holder wrapping a single TextView field, moretxt, with no logic.
 */
package bralalia.mini.holder;

import android.widget.TextView;

public class MoreHolder {
		public TextView moretxt;
	}
