/*
 * Loads images for views from three tiers: a soft-reference memory map, a file store reached
 * through SDCard under names ending in .cache, and HTTP downloads. Each asynchronous method starts
 * a new thread for the lookup or download and posts the result through a Handler built on the
 * calling thread, whose handleMessage passes it to one of the callback interfaces declared at the
 * bottom. Synchronous variants return a Drawable directly. Network methods can down-sample while
 * decoding, scale or crop the bitmap, and write it to the file store under a name from getImgName
 * for later cache reads.
 */
package bralalia.mini.http;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import bralalia.mini.convertView.ImgItemView;
import bralalia.mini.sdcard.SDCard;

public class AsyncImageLoader {
	/**
	 * Values are soft references that the garbage collector may clear; every reader treats a
	 * cleared reference as a miss and removes the key. Keys are either the raw URL or prefix plus
	 * URL depending on the method, so the two key styles share entries only when the prefix is
	 * empty.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;
	private Context context;
	private SDCard sd;
	Resources res;

	public AsyncImageLoader(Context context) {
		this.context = context;
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
		sd = new SDCard();
		res = context.getResources();
	}

	/**
	 * Builds the file-store name by joining the last three slash-separated segments with
	 * underscores; for example x/a/b/c.jpg splits into four parts and gives a_b_c.jpg. A string
	 * with three or fewer segments comes back unchanged, and a null URL throws.
	 */
	public String getImgName(String imageUrl) {
		String[] ss = imageUrl.split("/");
		if (ss.length > 3) {
			int len = ss.length;
			imageUrl = ss[len - 3] + "_" + ss[len - 2] + "_" + ss[len - 1];
		}
		return imageUrl;
	}

	// 异步方式获取图片(只是从cache或者sd获得)
	public void loadFromCache(final String prefix, final String imageUrl,
			final ImageView imageView, final ImageCallback imageCallback) {
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one; the callback runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (message.obj != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageView,
							imageUrl);
				} else {
					// Unlike the other asynchronous lookups, a miss still invokes the callback,
					// with a null drawable.
					imageCallback.imageLoaded(null, imageView, imageUrl);
				}
			}
		};
		new Thread() {
			public void run() {
				Drawable drawable = null;
				boolean isget = false;

				// Both the memory key and the file name include the prefix, so the same URL under
				// different prefixes is cached separately.
				if (imageCache.containsKey(prefix + imageUrl)) {
					SoftReference<Drawable> softReference = imageCache
							.get(prefix + imageUrl);
					drawable = softReference.get();
					if (drawable == null) {
						imageCache.remove(prefix + imageUrl);
					} else {
						isget = true;
					}
				}

				if (!isget) {
					String imgName = prefix + getImgName(imageUrl);
					if (!imgName.equals("")) {

						Bitmap bm = sd.getImage(imgName + ".cache"); // 从sd获得
						if (bm != null) {
							drawable = new BitmapDrawable(res, bm);
							if (drawable != null) {
								imageCache.put(prefix + imageUrl,
										new SoftReference<Drawable>(drawable));
							}
						}
					}
				}

				// Posted even when drawable is null, so each call produces exactly one callback.
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
	}

	// 同步从cache与sd中获得图片
	public Drawable loadFromCache(String imageUrl) {
		// Runs on the caller's thread, including the file read, and returns null when neither the
		// map nor the file has the image. Uses the plain URL as key, the same key loadFromNet's
		// single-URL variant writes.
		Drawable drawable = null;
		boolean isget = false;
		if (imageCache.containsKey(imageUrl)) { // 从缓存获得
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			drawable = softReference.get();
			if (drawable == null) {
				imageCache.remove(imageUrl);
			} else {
				isget = true;
			}
		}

		if (!isget) {
			String imgName = getImgName(imageUrl);
			if (!imgName.equals("")) {

				Bitmap bm = sd.getImage(imgName + ".cache"); // 从sd获得
				if (bm != null) {
					drawable = new BitmapDrawable(res, bm);
					if (drawable != null) {
						imageCache.put(imageUrl,
								new SoftReference<Drawable>(drawable));
					}
				}
			}
		}

		return drawable;
	}

	// 异步从cache与sd中获得图片
	public void loadFromCache(final String imageUrl, final ImgItemView imageView,
			final ItemImageCallback imageCallback) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (message.obj != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageView,
							imageUrl);
				}
			}
		};
		new Thread() {
			public void run() {
				Drawable drawable = null;
				boolean isget = false;
				if (imageCache.containsKey(imageUrl)) { // 从缓存获得
					SoftReference<Drawable> softReference = imageCache
							.get(imageUrl);
					drawable = softReference.get();
					if (drawable == null) {
						imageCache.remove(imageUrl);
					} else {
						isget = true;
					}
				}

				if (!isget) {
					String imgName = getImgName(imageUrl);
					if (!imgName.equals("")) {

						Bitmap bm = sd.getImage(imgName + ".cache"); // 从sd获得
						if (bm != null) {
							drawable = new BitmapDrawable(res, bm);
							if (drawable != null) {
								imageCache.put(imageUrl,
										new SoftReference<Drawable>(drawable));
							}
						}
					}
				}

				// On a miss nothing is posted, so the callback is never invoked for this call.
				if (drawable != null) {
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}

			}
		}.start();
	}

	// 从网络获得图片
	public void loadFromNet(final ImgUrl imageUrl, final int width,
			final ImageView imageView,
			final boolean nativeCache,
			final ImageCallback imageCallback) {
		final String imgName = getImgName(imageUrl.url);
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				// A failed download is dropped silently, since the callback only runs for a
				// non-null drawable.
				if (message.obj != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageView,
							imageUrl.url);
				}

			}
		};
		new Thread() {
			public void run() {
				// The result is put into the map under the plain URL even when null; that empty
				// reference then reads as a miss and is removed on the next lookup.
				Drawable drawable = loadImageFromUrl(imageUrl, width);
				imageCache.put(imageUrl.url, new SoftReference<Drawable>(
						drawable));
				if (nativeCache && !imgName.equals("") && drawable != null) {
					BitmapDrawable bd = (BitmapDrawable) drawable;
					Bitmap bm = bd.getBitmap();
					if (bm != null) {
						sd.saveImage(imgName + ".cache", bm);
					}
				}

				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
	}

	// 从网络获得图片
	public void loadFromNet(final ImgUrl imageUrl1, final ImgUrl imageUrl2,
			final int width, final ImgItemView imageView,
			final boolean nativeCache,
			final ItemBitmapCallback imageCallback) {
		// The bitmap is downloaded from imageUrl1 but saved under the name derived from imageUrl2,
		// while the callback reports imageUrl1.
		final String imgName = getImgName(imageUrl2.url);
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (message.obj != null) {
					imageCallback.imageLoaded((Bitmap) message.obj, imageView,
							imageUrl1.url);
				} else {
					// Reached when the download, decoding or scaling fails, so the callback runs
					// on every call.
					imageCallback.imageLoaded(null, imageView,
							imageUrl1.url);
				}
			}
		};
		new Thread() {
			public void run() {
				Bitmap b = null;
				Drawable d = loadImageFromUrl(imageUrl1, width);
				boolean cover = false;
				if (d != null) {
					BitmapDrawable bd = (BitmapDrawable) d;
					Bitmap b2 = bd.getBitmap();
					if (b2 != null) {
						// Scaling applies only for a positive target width and an image wider than
						// it; otherwise the decoded bitmap is passed through and cover stays
						// false.
						if (width > 0) {
							int m_w = b2.getWidth();
							int m_h = b2.getHeight();

							Log.e("width", width + "-------------");
							if (m_w > width) {
								// Height after fitting the width, in integer arithmetic: a
								// 400x1000 image with width 200 gives n_h 500.
								int n_h = m_h * width / m_w;

								int scW = width;
								int scH = n_h;

								// Results wider than tall get height set to width and width scaled in
								// proportion. For 800x600 with width 400, that gives 533x400.
								if (scH < scW) {
									scW = width * m_w / m_h;
									scH = width;
								}
								// An OutOfMemoryError here leaves b null, so nothing is saved and
								// the callback receives null.
								try {
									Bitmap b3 = Bitmap.createScaledBitmap(b2,
											scW, scH, false);
									// Tall results are cropped to a width-by-width square from the
									// top-left corner: the 200x500 bitmap from the 400x1000
									// example becomes 200x200. In the wide case n_h is below
									// width, so no crop happens and the output can be wider than
									// width, as in the 533x400 example.
									if (n_h > width) {
										// The source bitmap is recycled once the scaled copy
										// exists, so the drawable that held it must not be drawn
										// afterwards.
										if (!b2.isRecycled()) {
											b2.recycle();
										}
										b = Bitmap
												.createBitmap(b3, 0, 0, width,
														width);
										if (!b3.isRecycled()) {
											b3.recycle();
										}
									} else {
										b = b3;
										if (!b2.isRecycled()) {
											b2.recycle();
										}
									}
									// cover is true only when a new scaled bitmap was produced; it
									// is passed along to saveImage.
									cover = true;
									System.gc();
								} catch (OutOfMemoryError e) {
								}
							} else {
								b = b2;
							}
						} else {
							b = b2;
						}
					}
				}

				if (nativeCache && !imgName.equals("") && b != null) {
					sd.saveImage(imgName + ".cache", b, cover);
				}

				Message message = handler.obtainMessage(0, b);
				handler.sendMessage(message);
			}
		}.start();
	}

	public Drawable loadDrawable(final String prefix, final ImgUrl imageUrl,
			final int width, final ImageView imageView,
			final boolean nativeCache,
			final ImageCallback imageCallback) {
		// Does the memory and file lookups on the caller's thread and returns a hit at once
		// without calling the callback. Only on a miss does it start a download and return null,
		// and the callback fires later only for a non-null drawable.
		final String key = prefix + imageUrl.url;
		if (imageCache.containsKey(key)) {
			SoftReference<Drawable> softReference = imageCache.get(key);
			Drawable drawable = softReference.get();
			if (drawable != null) { // 从缓存获得
				return drawable;
			} else {
				imageCache.remove(key);
			}
		}

		final String imgName = prefix + getImgName(imageUrl.url);
		// The file store is consulted only when nativeCache is set, and a file hit is returned
		// without being added to the memory map.
		if (nativeCache && !imgName.equals("")) {
			Bitmap bm = sd.getImage(imgName + ".cache"); // 从sd获得
			if (bm != null) {
				BitmapDrawable bd = new BitmapDrawable(res, bm);
				if (bd != null) {
					return bd;
				}
			}
		}

		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (message.obj != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageView,
							imageUrl.url);
				}
			}
		};
		new Thread() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl, width);
				// The memory map is filled only under the same conditions as the file write, so
				// with nativeCache false this method never adds to the map itself.
				if (nativeCache && !imgName.equals("") && drawable != null) {
					imageCache.put(key, new SoftReference<Drawable>(drawable));
					BitmapDrawable bd = (BitmapDrawable) drawable;
					Bitmap bm = bd.getBitmap();
					if (bm != null) {
						sd.saveImage(imgName + ".cache", bm);
					}
				}

				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();

		return null;
	}

	/**
	 * Returns null when d is null, when the image is narrower than width minus minW, or when
	 * scaling runs out of memory; for width 480 and minW 100, anything under 380 pixels wide is
	 * rejected. Scaling otherwise matches loadFromNet's two-URL variant, but cropping to a square
	 * needs the scaled height to exceed width by more than 40.
	 */
	public Drawable imageCut(Drawable d, int width, int minW) {
		Bitmap b = null;
		if (d != null) {
			BitmapDrawable bd = (BitmapDrawable) d;
			Bitmap b2 = bd.getBitmap();
			if (b2 != null) {
				int m_w = b2.getWidth();
				if (m_w < width - minW) {
					return null;
				}

				if (width > 0) {
					int m_h = b2.getHeight();
					if (m_w > width) {
						int n_h = m_h * width / m_w;

						int scW = width;
						int scH = n_h;

						if (scH < scW) {
							scW = width * m_w / m_h;
							scH = width;
						}
						// Scaling recycles the bitmap inside d, so the caller's drawable is
						// unusable once a scaled result is returned.
						try {
							Bitmap b3 = Bitmap.createScaledBitmap(b2, scW, scH,
									false);
							if (n_h > width + 40) {
								if (!b2.isRecycled()) {
									b2.recycle();
								}
								b = Bitmap
										.createBitmap(b3, 0, 0, width, width);
								if (!b3.isRecycled()) {
									b3.recycle();
								}
							} else {
								b = b3;
								if (!b2.isRecycled()) {
									b2.recycle();
								}
							}
							System.gc();
						} catch (OutOfMemoryError e) {
						}
					} else {
						b = b2;
					}
				} else {
					b = b2;
				}
			}
		}

		if (b != null) {
			return new BitmapDrawable(res, b);
		}
		return null;
	}
	/**
	 * width serves twice: as the down-sampling hint for the download and as the target for
	 * imageCut.
	 */
	public Drawable loadImageFromUrlAndCut(ImgUrl imageUrl, int width, int minW) {
		Drawable d = loadImageFromUrl(imageUrl, width);
		return imageCut(d, width, minW);
	}

	// 同步从网络获得图片
	public Drawable loadImageFromUrl(ImgUrl imageUrl, int width) {
		Drawable drawable = null;
		HttpClient httpClinet = new HttpClient();
		Response res;

		InputStream input = null;
		// Any failure to fetch leaves input null, which skips both decode branches and leads to
		// the fallback below.
		try {
			res = httpClinet.getImg(imageUrl.url);
			input = res.asStream();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A width of -1, or a declared image width no larger than the target, decodes at full
		// size; otherwise the declared width divided by the target sets the sample size.
		if (width == -1 || imageUrl.width <= width) {
			if (input != null) {
				try {
					Bitmap bmp = BitmapFactory.decodeStream(
							new FlushedInputStream(input), null, null);
					if (bmp != null)
						drawable = new BitmapDrawable(this.res, bmp);
				} catch (OutOfMemoryError e) {
				}
			}
		} else {
			if (input != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The division is between ints before widening, so a declared 1000 with target 400
				// gives 2, not 2.5.
				double sampleSize = imageUrl.width / width;
				options.inJustDecodeBounds = false;
				options.inSampleSize = (int) sampleSize;
				Log.e("options", sampleSize + "");

				try {
					Bitmap bmp = BitmapFactory.decodeStream(
							new FlushedInputStream(input), null, options);
					if (bmp != null)
						drawable = new BitmapDrawable(this.res, bmp);
				} catch (OutOfMemoryError e) {
				}
			}
		}
		close(input);

		// The fallback runs when no stream was obtained, or decoding failed or ran out of memory.
		if (drawable == null) {
			try {
				// The fallback fetches the URL again over a plain connection and decodes at full
				// size, ignoring width.
				drawable = loadImageFromUrl2(imageUrl.url);
			} catch (OutOfMemoryError e) {
			}
		}

		return drawable;
	}

	/**
	 * Picks its decoding by the reported content length: above 1000000 bytes it decodes at half
	 * resolution, otherwise at full size. A length that could not be read stays 0 and takes the
	 * full-size path. Falls back to loadImageFromUrl2 when decoding yields nothing.
	 */
	public Drawable loadImageFromUrl1(String url) {
		Drawable drawable = null;
		HttpClient httpClinet = new HttpClient();
		Response res;

		InputStream input = null;
		int size = 0;
		try {
			res = httpClinet.getImg(url);
			size = res.getLength();
			input = res.asStream();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (size > 1000000) {

			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inSampleSize = 2;
			try {
				// The Rect argument receives padding from the decoder; it does not limit the
				// decoded region.
				Bitmap bitmap = BitmapFactory.decodeStream(
						new FlushedInputStream(input), new Rect(0, 0, 80, 80),
						bitmapOptions);
				if (bitmap != null)
					drawable = new BitmapDrawable(this.res, bitmap);
			} catch (OutOfMemoryError e) {
			}

		} else {
			try {
				drawable = Drawable.createFromStream(input, "src");
			} catch (OutOfMemoryError e) {
			}
		}
		close(input);

		if (drawable == null) {
			try {
				drawable = loadImageFromUrl2(url);
			} catch (OutOfMemoryError e) {
			}
		}

		return drawable;
	}

	/**
	 * Reads the whole response into memory in 16 KB chunks before decoding, so memory use grows
	 * with image size. Any exception, network errors included, yields null; an OutOfMemoryError is
	 * not caught here, and callers in this class catch it around the call.
	 */
	public Drawable loadImageFromUrl2(String imageUrl) {
		Drawable drawable = null;
		final int BUFFER_SIZE = 1024 * 16;// 缓存大小
		try {
			// 下面对图片进行读取
			BufferedInputStream in = new BufferedInputStream(new URL(imageUrl)
					.openStream(), BUFFER_SIZE);
			ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);

			int length = -1;
			byte[] tem = new byte[BUFFER_SIZE];
			try {
				while ((length = in.read(tem)) != -1) {
					out.write(tem, 0, length);
				}
			} finally {
				in.close();
			}
			// 读取完毕,这个时候数据已经全部存入到out中了，我们可以利用out生成byte[]并输出
			try {
				drawable = Drawable.createFromStream(
						new ByteArrayInputStream(out.toByteArray()), "src");
			} catch (Exception e) {
				// If the generic decode throws, the buffered bytes are decoded again at a quarter
				// of each dimension.
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(),
						0, out.size(), bitmapOptions);
				drawable = new BitmapDrawable(res, bitmap);
			}
		} catch (Exception e) {
		}
		return drawable;
	}

	/**
	 * Returns null when the download could not start or failed midway.
	 */
	public byte[] loadImageByteFromUrl(String url) {
		byte[] b = null;

		ByteArrayOutputStream o = loadImageStreamFromUrl(url);
		if (o != null) {
			b = o.toByteArray();
		}

		return b;
	}

	/**
	 * Returns null if the URL cannot be opened or a read fails midway.
	 */
	public ByteArrayOutputStream loadImageStreamFromUrl(String imageUrl) {
		// The body is buffered with no size limit; the finally closes the stream even when a read
		// throws.
		ByteArrayOutputStream out = null;
		final int BUFFER_SIZE = 1024 * 16;// 缓存大小
		try {
			// 下面对图片进行读取
			BufferedInputStream in = new BufferedInputStream(new URL(imageUrl)
					.openStream(), BUFFER_SIZE);
			out = new ByteArrayOutputStream(BUFFER_SIZE);

			int length = -1;
			byte[] tem = new byte[BUFFER_SIZE];
			try {
				while ((length = in.read(tem)) != -1) {
					out.write(tem, 0, length);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			out = null;
		}
		return out;
	}

	/**
	 * Close errors are ignored because the decode result is already settled by this point.
	 */
	private void close(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * loadFromCache with a prefix may pass a null drawable; loadFromNet and loadDrawable call it
	 * only with a non-null drawable.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,
				String imageUrl);
	}

	/**
	 * Called only with a non-null drawable, by the asynchronous ImgItemView cache lookup.
	 */
	public interface ItemImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImgItemView imageView,
				String imageUrl);
	}

	/**
	 * Receives the processed bitmap and imageUrl1's URL; the bitmap is null when downloading or
	 * scaling failed.
	 */
	public interface ItemBitmapCallback {
		public void imageLoaded(Bitmap bitmap, ImgItemView imageView,
				String imageUrl);
	}
}
