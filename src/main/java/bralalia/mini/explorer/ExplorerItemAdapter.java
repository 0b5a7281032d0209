/*
 * Adapts a list of FileItem entries to a list view by inflating fileitem rows. Each row's name,
 * icon and arrow views are cached in a holder, so recycled rows skip the lookups.
 */
package bralalia.mini.explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import bralalia.mini.com.R;
import bralalia.mini.holder.FileItemHolder;
import bralalia.mini.pojo.FileItem;

public class ExplorerItemAdapter extends BaseAdapter {

	private Context context;
	private List<FileItem> fileItemList;

	public ExplorerItemAdapter(List<FileItem> itemList, Context context) {
		this.context = context;
		this.fileItemList = itemList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested from it.
		int count = 0;
		if (this.fileItemList != null) {
			count = this.fileItemList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (fileItemList != null) {
			item = fileItemList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItemHolder bh = null;
		// A recycled row is reused only if it carries a plain tag, which getView sets below to the
		// bound FileItem; the holder itself lives under the tag_1 key.
		boolean createview = true;
		if (convertView != null) {
			Object temp = convertView.getTag();
			if (temp != null) {
				createview = false;
			}
		}
		if (createview) {
			convertView = LayoutInflater.from(this.context.getApplicationContext()).inflate(R.layout.fileitem, null);
			bh = new FileItemHolder();
			bh.name = (TextView) convertView.findViewById(R.id.name);
			bh.icon = (ImageView) convertView.findViewById(R.id.icon);
			bh.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(R.id.tag_1, bh);
		} else {
			bh = (FileItemHolder) convertView.getTag(R.id.tag_1);
		}

		FileItem bt = this.fileItemList.get(position);
		if (bt != null) {
			convertView.setTag(bt);
			bh.name.setText(bt.getName());
			bh.icon.setImageResource(bt.getIcon());
			// Only folders show the arrow; GONE also frees its space in the row.
			if (bt.isFolder()) {
				bh.arrow.setVisibility(View.VISIBLE);
			} else {
				bh.arrow.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
