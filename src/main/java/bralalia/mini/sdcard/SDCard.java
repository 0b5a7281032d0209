/*
 * Manages an image cache in a cache folder under a bralalia folder on external storage. Each cache
 * read, write and delete first checks that the card is mounted; saveImage and getImage map file
 * names to PNG files there, and clearCache empties it on a worker thread, handing the result to a
 * Handler on the calling thread.
 */
package bralalia.mini.sdcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCard {

	/**
	 * Computed once when the class loads and ends with a separator, so callers append "cache"
	 * directly.
	 */
	static String path = getPath() + File.separator + "bralalia" + File.separator;

    /**
     * @return	获取SDcard路径
     */
	public static String getPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * @return	如果SD卡已挂载（MOUNTED）则返回true
	 */
	public static boolean canUse() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取文件、文件夹列表
	 */
	public File[] getFiles(String path) {
		String s = "";
		// A null or empty path lists the storage root; listFiles gives null when the path is not a
		// readable directory.
		if (path == null || "".equals(path))
			s = getPath();
		else
			s = path;
		File file = new File(s);
		File[] fileArr = file.listFiles();
		return fileArr;
	}

	/**
	 * @param fileName 将缓存文件删除
	 */
	public static void delCacheImage(String fileName) {
		if (canUse()) {
			String imgPath = path + "cache" + File.separator + fileName;
			final File file = new File(imgPath);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * @param fileName 判断缓存当中是否有对应文件
	 */
	public static int cacheHaveFile(String fileName) {
		String imgPath = path + "cache" + File.separator + fileName;
		return haveFile(imgPath);
	}

    /**
     *
     * @param imgPath	完整文件路径
     * @return	1:该文件存在  2:SDCARD不可用  3：文件不存在
     */
	public static int haveFile(String imgPath) {
		// Starts at 1 (exists), then becomes 2 when the card is unmounted or 3 when the file is
		// missing.
		int s = 1;
		if (!canUse()) {
			s = 2;
		} else {
			final File file = new File(imgPath);
			if (!file.exists()) {
				s = 3;
			}
		}
		return s;
	}


	/**
	 * 回调事件
	 */
	public interface BooleanCallBack {
		public void Loaded(Boolean boo);
	}

	/**
	 * 异步方式清空缓存
	 *
	 * @param booleanCallBack
	 */
	public void clearCache(final BooleanCallBack booleanCallBack) {
		// Created on the caller's thread, which must have a Looper; obj is always a boxed Boolean
		// from clearCacheImage.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {

				if (message.obj != null)
					booleanCallBack.Loaded((Boolean) message.obj);
				else
					booleanCallBack.Loaded(null);
			}
		};

		new Thread() {
			public void run() {
				// The result of clearCacheImage is handed on to Loaded.
				Boolean b = clearCacheImage();
				Message message = handler.obtainMessage(0, b);
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 清空缓存的文件夹
	 *
	 * @return
	 */
	public boolean clearCacheImage() {
		if (!canUse()) {
			return true;
		} else {
			File dir = new File(path + "cache");
			if (!dir.exists())
				return true;
			String[] children = dir.list();
			// Only plain files directly in the folder are deleted; subfolders stay, and the result
			// is true in every case.
			for (int i = 0; i < children.length; i++) {
				File temp = new File(dir, children[i]);
				if (!temp.isDirectory())
					temp.delete();
			}

			return true;
		}
	}


	/**
	 * 保存图片
	 *
	 * @param fileName
	 * @param bitmap
	 */
	public void saveImage(String fileName, Bitmap bitmap) {
		saveImage(fileName, bitmap, false);
	}

	/**
	 * 保存图片
	 *
	 * @param fileName
	 * @param bitmap
	 */
	public void saveImage(String fileName, Bitmap bitmap, boolean cover) {
		if (bitmap == null)
			return;
		if (canUse()) {
			try {
				// 目录不存在则创建该目录
				File dir = new File(path + "cache");
				if (!dir.exists())
					dir.mkdirs();

				File f = new File(path + "cache" + File.separator + fileName);
				// With cover false the file is written only when absent, so existing cache entries
				// are kept.
				boolean b = cover;
				// 默认不覆盖，则更新没有图片的
				if (!b && !f.exists())
					b = true;

				if (b) {
					try {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						// The bitmap is compressed fully into memory before the file is opened;
						// running out of memory skips the save silently.
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);

						f.createNewFile();
						FileOutputStream fo = new FileOutputStream(f);
						try {
							fo.write(bytes.toByteArray());
						} finally {
							fo.close();
						}
					}catch (OutOfMemoryError ex){

					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 同步取图片
	 *
	 * @param fileName
	 * @return
	 */
	public Bitmap getImage(String fileName) {
		Bitmap bitmap = null;
		if (canUse()) {
			String imgPath = path + "cache" + File.separator + fileName;
			final File file = new File(imgPath);
			if (file.exists()) {
				try {
					// Returns null if the card is unmounted, the file is absent, decoding fails or
					// memory runs out.
					bitmap = BitmapFactory.decodeFile(imgPath);
				}catch (OutOfMemoryError ex){

				}
			}
		}
		return bitmap;
	}

}
