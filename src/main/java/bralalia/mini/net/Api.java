/*
 * Loads picture lists off the UI thread and hands them back through a callback. getImageList
 * chooses between an image query and an album query; each starts a worker thread that calls the
 * shared ApiLib, then posts the list to a Handler built on the calling thread, whose handleMessage
 * calls ImagesCallback.Loaded. The calling thread therefore needs a Looper. The single Api and
 * ApiLib live in static fields that init clears, so the next getInstance and getApi build new
 * ones.
 */
package bralalia.mini.net;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import bralalia.mini.http.HttpException;
import bralalia.mini.pojo.Album;
import bralalia.mini.pojo.ImageObj;

public class Api {

	private static Api instance = null;

	private Api() {
	}

	public static synchronized Api getInstance() {
		if (instance == null)
			instance = new Api();
		return instance;
	}

	/**
	 * Static, so one ApiLib is shared by every Api; it is created on first getApi.
	 */
	private static ApiLib api = null;

	public ApiLib getApi() {
		if (api == null)
			api = new ApiLib();
		return api;
	}

	public static void init() {
		instance = null;
		api = null;
	}

	/**
	 * With isAlbum true the album argument is ignored and albums come back dressed as ImageObj
	 * entries.
	 */
	public void getImageList(boolean isAlbum, String type, String sort, String album, int page, final ImagesCallback imagesCallback) {
		if (!isAlbum)
			_getImageList(type, sort, album, page, imagesCallback);
		else
			_getAlbumList(type, sort, page, imagesCallback);
	}

	/**
	 * 获取首页列表
	 *
	 * @param type
	 * @param sort
	 * @param album
	 * @param page
	 * @param imagesCallback
	 */
	private void _getImageList(final String type, final String sort, final String album, final int page, final ImagesCallback imagesCallback) {
		// Built here, on the caller's thread, so handleMessage runs there rather than on the
		// worker.
		final Handler handler = new Handler() {
			// Call Back methods..
			@Override
			public void handleMessage(Message message) {
				// obtainMessage(0, imgs) leaves arg1 at 0, so a null list arrives with ecode 0.
				if (message.obj != null)
					imagesCallback.Loaded((List<ImageObj>) message.obj, 0);
				else
					imagesCallback.Loaded(null, message.arg1);
			}
		};

		new Thread() {
			@SuppressWarnings("unused")
			public void run() {
				List<ImageObj> imgs = null;
				try {
					imgs = getApi().getImageList(type, sort, album, page);

				} catch (HttpException e) {
					// A failed request leaves imgs null, and the callback still fires.
					e.printStackTrace();
				}
				Message message = handler.obtainMessage(0, imgs);
				handler.sendMessage(message);

			}
		}.start();
	}


	/**
	 * 将专辑列表伪装成imgobj
	 *
	 * @param type
	 * @param sort
	 * @param page
	 * @param imagesCallback
	 */
	private void _getAlbumList(final String type, final String sort, final int page, final ImagesCallback imagesCallback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.obj != null)
					imagesCallback.Loaded((List<ImageObj>) message.obj, 0);
				else
					imagesCallback.Loaded(null, message.arg1);
			}
		};

		new Thread() {
			@SuppressWarnings("unused")
			public void run() {
				List<ImageObj> imgs = null;
				try {
					List<Album> datas;
					datas = getApi().getAlbumList(type, sort, page);
					if (datas != null) {
						ImageObj obj;
						for (Album data : datas) {
							obj = new ImageObj();
							obj.setDesc(data.getDesc());
							obj.setFrom("");
							obj.setHeight(160);
							obj.setWidth(160);
							obj.setOwner("");
							obj.setSort(data.getSort());
							obj.setType(data.getType());
							obj.setAlbum(data.getAlbum());
							// Each album gets a fixed 160 by 160 size and a cover URL built from
							// its album value, e.g. "a1" gives .../albumImg/a1.png.
							obj.setUrl("http://www.imagehost.example/albumImg/" + data.getAlbum() + ".png");
							// imgs stays null when no albums come back, so callers see null rather
							// than an empty list.
							if (imgs == null)
								imgs = new ArrayList<ImageObj>();
							imgs.add(obj);
						}
					}
				} catch (HttpException e) {
					e.printStackTrace();
				}
				Message message = handler.obtainMessage(0, imgs);
				handler.sendMessage(message);
			}
		}.start();
	}


	public interface ImagesCallback {
		/**
		 * Execution of this method when loaded.
		 *
		 * @param images
		 * @param ecode
		 */
		public void Loaded(List<ImageObj> images, int ecode);
	}
}
