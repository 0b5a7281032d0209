/*
 * Lists one SD card folder as FileItem entries for the explorer list. Every subfolder is kept with
 * a folder icon. Files are kept only when their extension ends with one of the given suffixes, and
 * they get a text or generic file icon.
 */
package bralalia.mini.explorer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bralalia.mini.com.R;
import bralalia.mini.pojo.FileItem;
import bralalia.mini.sdcard.SDCard;

public class ExplorerFiles {

	/**
	 * Returns null, not an empty list, when the SD card is unusable, the listing is null or
	 * nothing qualifies; the list is created on the first added item.
	 */
	public List<FileItem> getFileItems(String folderPath, String[] suffixArr) {
		List<FileItem> fileItemList = null;
		boolean isOK = SDCard.canUse();

		if (isOK) {
			SDCard sdcard = new SDCard();
			File[] fileArr = sdcard.getFiles(folderPath);
			if (fileArr != null) {
				for (File temp : fileArr) {
					if (!temp.isDirectory()) {
						String name = temp.getName().toLowerCase();
						// Takes the text after the last dot, so "Notes.TXT" becomes name
						// "notes.txt" and suffix "txt"; with no dot, lastIndexOf gives -1 and the
						// whole name is used.
						String mySuffix = name.substring(name.lastIndexOf(".") + 1);
						boolean isFilterFile = false;
						for (String suffix : suffixArr) {
							if (mySuffix.endsWith(suffix)) {
								isFilterFile = true;
								break;
							}
						}

						if (isFilterFile) {
							FileItem item = new FileItem();
							item.setName(name);
							item.setFolder(false);
							item.setSuffix(mySuffix);
							item.setPath(temp.getPath());

							if (name.endsWith(".txt")) {
								item.setIcon(R.drawable.txticon);
							} else {
								item.setIcon(R.drawable.fileicon);
							}
							if (fileItemList == null) {
								fileItemList = new ArrayList<FileItem>();
							}
							fileItemList.add(item);
						}
					} else {
						FileItem item = new FileItem();
						item.setIcon(R.drawable.folder1);
						item.setName(temp.getName());
						item.setFolder(true);
						item.setPath(temp.getPath());
						if (fileItemList == null) {
							fileItemList = new ArrayList<FileItem>();
						}
						fileItemList.add(item);
					}
				}
			}
		}
		return fileItemList;
	}

}
