/*
 * Binds a list of ImageObj entries to a list view as image rows, optionally framed by a leading
 * previous-page row and a trailing next-page row. getView fills an image row from the memory cache
 * when it can and otherwise leaves its loading layout showing. The scroll owner feeds
 * setFirstVisibleItem and setVisibleItemCount and then calls onStopScroll, which starts network
 * loads for on-screen rows still pending. Both paths end in showImg, which swaps the loading
 * layout for a SameImageView holding the bitmap.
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
import bralalia.mini.convertView.MoreItemView;
import bralalia.mini.helper.AndroidHelper;
import bralalia.mini.http.AsyncImageLoader;
import bralalia.mini.http.ImgUrl;
import bralalia.mini.pojo.ImageObj;
import bralalia.mini.ui.SameImageView;

public class ImageAdapter extends BaseAdapter {

	private List<ImageObj> imageList;
	private AbsListView view;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Window of the last completed load pass; the -1 values stand for no pass yet.
	 */
	private int lastfirstVisibleItem = -1;
	private int lastvisibleItemCount = -1;
	private int firstVisibleItem = -1;
	private int visibleItemCount = -1;
	private Context context;
	
	/**
	 * TYPE_1 is an image row and TYPE_2 a paging row; the same values also tag an image row's
	 * imagelayout as pending (TYPE_1) or shown (TYPE_2).
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	
	private boolean needNext = false;
	private boolean needPre = false;
	private boolean loadNext = false;
	private boolean loadPre = false;
	
	/**
	 * Passed to the first network load only; the retry after a null bitmap always passes true.
	 */
	private boolean cache = true;

	public ImageAdapter(List<ImageObj> list, Context context,boolean needNext,boolean needPre,boolean cache) {
		asyncImageLoader = new AsyncImageLoader(context);
		this.context = context;
		this.needNext = needNext;
		this.needPre = needPre;
		this.imageList = list;
		this.cache = cache;
	}

	/**
	 * Only the first call stores the list view and runs a load pass at once, so the first screen
	 * fills without a scroll; later calls only update the index.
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
	 * Returns early when the window equals the last completed one. Without network it returns
	 * before recording the window, so the next call tries again.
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
				// Paging rows carry string tags and are skipped; only rows tagged with their
				// ImageObj in getView reach the casts below.
				if (tag == null || tag.equals("null") || tag.equals("del")
						|| tag.equals("pre") || tag.equals("next")) {
					continue;
				}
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
				// The tag is an autoboxed int, so this matches Integer 0; rows already showing an
				// image are left alone.
				if(obj.equals(TYPE_1)){
					try{
						final int w = AndroidHelper.dip2px(context,80);
						asyncImageLoader.loadFromNet(imgUrl, imgUrl, w, imgItemView,cache,new AsyncImageLoader.ItemBitmapCallback() {
							
							@Override
							public void imageLoaded(Bitmap bitmap, ImgItemView imageView,String imageUrl) {
								// showImg returns false only for a null bitmap; the image is then
								// requested again with caching forced on, and that result is shown
								// as it is.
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
						e.printStackTrace();
					}
					
				}
				
			}
		}

		// Recorded only after a full pass, so an unchanged window makes the next call return at
		// once.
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
		ImgItemView imgItemView = null;
		MoreItemView mItemView = null;
		int dataTag = getItemViewType(position);
		// The list view hands back only views of the same type, so a recycled convertView matches
		// the class the casts below expect.
		if (convertView == null) {
			switch (dataTag) {
			case TYPE_1:
				imgItemView = new ImgItemView(context);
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
				imgItemView = (ImgItemView) view;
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
			// A previous-page row shifts indexes by one: position 1 reads imageList index 0.
			if(needPre){
				pos = position-1;
			}
			final ImageObj imgobj = imageList.get(pos);
			view.setTag(imgobj);
			// A recycled row may still show another item's image, so it is reset to pending and
			// loading before the cache check.
			imgItemView.imagelayout.setTag(TYPE_1);
			
			imgItemView.imagelayout.setVisibility(View.GONE);
			imgItemView.loadingLayout.setVisibility(View.VISIBLE);
			// A cache hit is shown at once and marked shown, so onStopScroll will not fetch it
			// again.
			Drawable dr = asyncImageLoader.loadFromCache(imgobj.getUrl());
			if(dr != null){
				imgItemView.imagelayout.setTag(TYPE_2);
				showImg(imgItemView, dr,false);
			}
			break;
		case TYPE_2:
			// The label is a fixed string; while loadPre or loadNext is set, the loading layout
			// replaces it.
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

	/**
	 * Takes effect the next time getView binds the paging row.
	 */
	public void loadPre(boolean flag){
		this.loadPre = flag;
	}
	
	public void loadNext(boolean flag){
		this.loadNext = flag;
	}
	
	/**
	 * The cast requires a BitmapDrawable, such as the one loadFromCache returns here.
	 */
	private boolean showImg(final ImgItemView imgItemView,
			final Drawable imageDrawable,final boolean rsize) {
		BitmapDrawable bd = (BitmapDrawable) imageDrawable;
		Bitmap b = bd.getBitmap();
		return showImg(imgItemView, b,rsize);
	}
	
	/**
	 * The loading layout is hidden even for a null bitmap, leaving an empty image area. Otherwise
	 * the first child is reused as a SameImageView, or one is created on first use.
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
