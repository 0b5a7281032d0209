/*
 * Binds ImageObj entries to a list view as rows showing an image above its description text,
 * optionally framed by previous-page and next-page rows. getView sets the title and fills the
 * image from the memory cache when possible, leaving other rows pending behind a loading layout.
 * After the scroll owner updates the visible window, onStopScroll walks the on-screen children and
 * starts network loads for rows still pending. Both paths end in showImg, which replaces the
 * loading layout with a SameImageView.
 */
package bralalia.mini.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.List;

import bralalia.mini.convertView.ImgItemView;
import bralalia.mini.convertView.ImgTextItemView;
import bralalia.mini.convertView.MoreItemView;
import bralalia.mini.helper.AndroidHelper;
import bralalia.mini.http.AsyncImageLoader;
import bralalia.mini.http.ImgUrl;
import bralalia.mini.pojo.ImageObj;
import bralalia.mini.ui.SameImageView;

public class ImageTextAdapter extends BaseAdapter {

	private List<ImageObj> imageList;
	private AbsListView view;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Window recorded by the last completed pass of onStopScroll, compared against the current one
	 * to skip repeat work.
	 */
	private int lastfirstVisibleItem = -1;
	private int lastvisibleItemCount = -1;
	private int firstVisibleItem = -1;
	private int visibleItemCount = -1;
	private Context context;
	
	/**
	 * Row types double as imagelayout tags: TYPE_1 marks an image not yet shown, TYPE_2 one
	 * already shown.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	
	private boolean needNext = false;
	private boolean needPre = false;
	private boolean loadNext = false;
	private boolean loadPre = false;
	
	/**
	 * Only the first network request uses this flag; the retry forces caching.
	 */
	private boolean cache = true;

	public ImageTextAdapter(List<ImageObj> list, Context context,boolean needNext,boolean needPre,boolean cache) {
		asyncImageLoader = new AsyncImageLoader(context);
		this.context = context;
		this.needNext = needNext;
		this.needPre = needPre;
		this.imageList = list;
		this.cache = cache;
	}

	/**
	 * The first call captures the list view and runs an immediate load pass; afterwards only the
	 * index changes.
	 */
	public void setFirstVisibleItem(AbsListView view, int firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
		if(this.view == null){
			this.view = view;
			onStopScroll();
		}
	}

	public void setVisibleItemCount(int visibleItemCount) {
		this.visibleItemCount = visibleItemCount;
	}

	/**
	 * No work while the window is unchanged; with no network the window is left unrecorded so a
	 * later call retries.
	 */
	public void onStopScroll() {
		if (lastfirstVisibleItem == firstVisibleItem
				&& lastvisibleItemCount == visibleItemCount) 
		{
			return;
		}
		if (!AndroidHelper.haveNetWork(context)) {
			return;
		}
		
		if (view != null) {
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				View holder = view.getChildAt(i);
				Object tag = holder.getTag();
				// String tags belong to paging rows; image rows carry their ImageObj.
				if (tag == null || tag.equals("null") || tag.equals("del")
						|| tag.equals("pre") || tag.equals("next")) {
					continue;
				}
				// Rows built by getView are ImgTextItemView, which passes this cast because
				// showImg already accepts it as an ImgItemView.
				final ImgItemView imgItemView = (ImgItemView) holder;
				final ImageObj io = (ImageObj) tag;
				final ImgUrl imgUrl = new ImgUrl();
				imgUrl.url = io.getUrl();
				imgUrl.width = io.getWidth();
				imgUrl.height = io.getHeight();
				if ("".equals(imgUrl.url)) {
					continue;
				}
				
				// only load items whose image has not been shown yet
				Object obj = imgItemView.imagelayout.getTag();
				// Matches the autoboxed TYPE_1 tag, so images already on screen are not requested
				// again.
				if(obj.equals(TYPE_1)){
					try{
						final int w = AndroidHelper.dip2px(context,80);
						asyncImageLoader.loadFromNet(imgUrl, imgUrl, w, imgItemView,cache,new AsyncImageLoader.ItemBitmapCallback() {
							
							@Override
							public void imageLoaded(Bitmap bitmap, ImgItemView imageView,String imageUrl) {
								// A null bitmap makes showImg return false, and the same image is
								// fetched once more with caching on.
								boolean b = showImg(imageView, bitmap, false);
								if(!b){
									// retry, this time forcing the cache
									asyncImageLoader.loadFromNet(imgUrl, imgUrl, w, imageView,true,new AsyncImageLoader.ItemBitmapCallback() {
										
										@Override
										public void imageLoaded(Bitmap bitmap,ImgItemView imageView,
												String imageUrl) {
											showImg(imageView, bitmap,true);
										}
									});
								}
								
							}
						});
					}catch(Exception e){
						// Print the failure and continue with the remaining children.
						e.printStackTrace();
					}
					
				}
				
			}
		}

		// Saved only when the pass completed, so the next identical window is skipped.
		lastfirstVisibleItem = firstVisibleItem;
		lastvisibleItemCount = visibleItemCount;
		System.gc();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (imageList != null) {
			count = imageList.size();
		}
		if(count>0){
			if (needNext)
				count += 1;
			if (needPre)
				count += 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (imageList != null) {
			return imageList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		int showTag = TYPE_1;
		if (needPre && position == 0) {
			showTag = TYPE_2;
		} else if (needNext && position == this.getCount() - 1) {
			showTag = TYPE_2;
		}
		return showTag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ImgTextItemView imgItemView = null;
		MoreItemView mItemView = null;
		int dataTag = getItemViewType(position);
		// Same-type recycling means the convertView casts below always match the computed type.
		if (convertView == null) {
			switch (dataTag) {
			case TYPE_1:
				imgItemView = new ImgTextItemView(context);
				view = imgItemView;
				break;
			case TYPE_2:
				mItemView = new MoreItemView(context);
				view = mItemView;
				break;
			default:
				break;
			}
		} else {
			view = convertView;
			switch (dataTag) {
			case TYPE_1:
				imgItemView = (ImgTextItemView) view;
				break;
			case TYPE_2:
				mItemView = (MoreItemView) view;
				break;
			default:
				break;
			}
		}
		switch (dataTag) {
		case TYPE_1:
			int pos = position;
			// Subtract one for the leading previous-page row, so position 3 reads index 2.
			if(needPre){
				pos = position-1;
			}
			final ImageObj imgobj = imageList.get(pos);
			view.setTag(imgobj);
			// Reset a recycled row to pending so a stale image from another item is hidden until
			// its own arrives.
			imgItemView.imagelayout.setTag(TYPE_1);
			
			// Title text is set on every bind, including recycled rows.
			imgItemView.title.setText(imgobj.getDesc());
			imgItemView.imagelayout.setVisibility(View.GONE);
			imgItemView.loadingLayout.setVisibility(View.VISIBLE);
			// If the image is in the memory cache it is shown right away and tagged as shown.
			Drawable dr = asyncImageLoader.loadFromCache(imgobj.getUrl());
			if(dr != null){
				imgItemView.imagelayout.setTag(TYPE_2);
				showImg(imgItemView, dr,false);
			}
			break;
		case TYPE_2:
			// The leading row reflects loadPre and the trailing row loadNext: the loading layout
			// replaces the fixed label while the flag is set.
			if (position == 0) {
				view.setTag("pre");
				mItemView.loadingtext.setText("\u4e0a\u4e00\u9875");
				if(loadPre){
					mItemView.loadingtext.setVisibility(View.GONE);
					mItemView.loadingLayout.setVisibility(View.VISIBLE);
				}else{
					mItemView.loadingtext.setVisibility(View.VISIBLE);
					mItemView.loadingLayout.setVisibility(View.GONE);
				}
			}else if(position == this.getCount()-1){
				view.setTag("next");
				mItemView.loadingtext.setText("\u4e0b\u4e00\u9875");

				mItemView.loadingtext.setVisibility(View.VISIBLE);
				mItemView.loadingLayout.setVisibility(View.GONE);

				if(loadNext){
					mItemView.loadingtext.setVisibility(View.GONE);
					mItemView.loadingLayout.setVisibility(View.VISIBLE);
				}else{
					mItemView.loadingtext.setVisibility(View.VISIBLE);
					mItemView.loadingLayout.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
		return view;
	}

	public void loadPre(boolean flag){
		this.loadPre = flag;
	}
	
	/**
	 * Read by getView when it next binds the trailing row.
	 */
	public void loadNext(boolean flag){
		this.loadNext = flag;
	}
	
	/**
	 * Assumes a BitmapDrawable and forwards its bitmap.
	 */
	private boolean showImg(final ImgItemView imgItemView,
			final Drawable imageDrawable,final boolean rsize) {
		BitmapDrawable bd = (BitmapDrawable) imageDrawable;
		Bitmap b = bd.getBitmap();
		return showImg(imgItemView, b,rsize);
	}
	
	/**
	 * Returns false for a null bitmap after hiding the loading layout; otherwise tags the row
	 * shown and reuses or adds the SameImageView child.
	 */
	private boolean showImg(final ImgItemView imgItemView,final Bitmap bitmap,final boolean rsize){
		imgItemView.loadingLayout.setVisibility(View.GONE);
		imgItemView.imagelayout.setVisibility(View.VISIBLE);
		if (bitmap == null) {
			return false;
		}
		RelativeLayout imageViewLayout = imgItemView.imagelayout;
		imageViewLayout.setTag(TYPE_2);

		int count = imageViewLayout.getChildCount();
		SameImageView siv = null;
		if (count > 0) {
			siv = (SameImageView) imageViewLayout.getChildAt(0);
			siv.setBitmapImage(bitmap);
		} else {
			siv = new SameImageView(this.context,bitmap);
			imageViewLayout.addView(siv);
		}
		return true;
	}

}
