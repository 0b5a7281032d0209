/*
 * Shows a list of IconText entries as text-only rows, inflating a fresh row for every position and
 * tagging it with the entry's text.
 */
package bralalia.mini.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import bralalia.mini.com.R;
import bralalia.mini.pojo.IconText;

public class UserMenuAdapter extends BaseAdapter {

	private Context context;
	private List<IconText> iconTextList;

	public UserMenuAdapter(List<IconText> iconTextList,Context context) {
		this.context = context;
		this.iconTextList = iconTextList;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (iconTextList != null) {
			count = iconTextList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (iconTextList != null)
			return iconTextList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a new row.
		LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
		View menuitem = inflater.inflate(R.layout.groupitem, null);
		TextView text = (TextView) menuitem.findViewById(R.id.text);
		IconText tmpTask = iconTextList.get(position);
		if (tmpTask != null) {
			// A null entry leaves the row with no tag and no text.
			menuitem.setTag(tmpTask.getText());
			text.setText(tmpTask.getText());
		}
		return menuitem;
	}
}
