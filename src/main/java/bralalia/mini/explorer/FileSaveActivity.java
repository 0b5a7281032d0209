/*
 * Lets the user browse folders under the SD card path and returns the folder on screen when the
 * button is pressed. Each folder's entries are listed through ExplorerFiles with the jpg and png
 * suffixes. load is the one place the view moves: it sets current, the path label and a new
 * adapter. onKeyDown walks current back up until it equals root.
 */
package bralalia.mini.explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import bralalia.mini.com.R;
import bralalia.mini.pojo.FileItem;
import bralalia.mini.sdcard.SDCard;

/**
 * Folder chooser for saving an image. It starts at the SD card root; the button returns the folder
 * shown as the extra "path".
 */
public class FileSaveActivity extends Activity {
	private static final String[] SUFFIXES = new String[] { "jpg", "png" };
	private String root;
	private String current;
	private TextView pathText;
	private ListView fileList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filesave);
		pathText = (TextView) findViewById(R.id.path);
		fileList = (ListView) findViewById(R.id.fileList);
		fileList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileItem item = (FileItem) parent.getItemAtPosition(position);
				// Only folders navigate; tapping a file does nothing.
				if (item != null && item.isFolder()) {
					load(item.getPath());
				}
			}
		});
		Button savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				// load(root) runs in onCreate, so this is the folder shown at the tap, e.g. root
				// itself if the user never opened one.
				data.putExtra("path", current);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root = SDCard.getPath();
		load(root);
	}

	private void load(String folder) {
		current = folder;
		pathText.setText(folder);
		fileList.setAdapter(new ExplorerItemAdapter(new ExplorerFiles().getFileItems(folder, SUFFIXES), this));
	}

	/**
	 * Back goes up one folder, and closes the chooser at the root.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !current.equals(root)) {
			// For example, from /mnt/sdcard/a/b the parent loaded is /mnt/sdcard/a.
			load(new File(current).getParent());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
