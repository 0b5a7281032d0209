/*
 * Builds menu rows with an icon and a label from a list of IconText entries, inflating a row and
 * caching its child views in an IconTextHolder only when no usable recycled row is given.
 */
package bralalia.mini.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import bralalia.mini.com.R;
import bralalia.mini.holder.IconTextHolder;
import bralalia.mini.pojo.IconText;

public class MenuIconAdapter extends BaseAdapter {

	private Context context;
	private List<IconText> iconTextList;
	

	public MenuIconAdapter(List<IconText> iconTextList,Context context) {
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
		boolean needCreate = false;
		// A recycled row is reused only if its plain tag was set, which happens when a non-null
		// item was bound to it.
		if (convertView == null || convertView.getTag() == null) {
			needCreate = true;
		}
		View menuitem = null;
		IconTextHolder holder;
		if (needCreate) {
			LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
			menuitem = inflater.inflate(R.layout.menuitem, null);
			holder = new IconTextHolder();
			holder.text = (TextView) menuitem.findViewById(R.id.text);
			holder.icon = (ImageView) menuitem.findViewById(R.id.icon);
			// The holder is stored under a keyed tag because the plain tag is overwritten with the
			// item text below.
			menuitem.setTag(R.id.tag_1, holder);
		} else {
			menuitem = convertView;
			holder = (IconTextHolder) menuitem.getTag(R.id.tag_1);
		}
		IconText tmpTask = iconTextList.get(position);
		// A null entry leaves the row's views and tags as they were.
		if (tmpTask != null) {
			// The item text becomes the row's plain tag, both to mark it reusable and for whoever
			// reads the tag later.
			menuitem.setTag(tmpTask.getText());
			holder.text.setText(tmpTask.getText());
			holder.icon.setImageResource(tmpTask.getIcon());
		}
		return menuitem;
	}
}
