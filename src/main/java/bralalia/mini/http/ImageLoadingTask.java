/*
 * Bundles an image URL string, its target ImageView, an AsyncImageLoader.ImageCallback and an int
 * imageType, filled by the constructor and left public.
 */
package bralalia.mini.http;

import android.widget.ImageView;

public class ImageLoadingTask {
	public String imageUrl;
	public ImageView imageView;
	public AsyncImageLoader.ImageCallback imageCallback;
	public int imageType;
	
	public ImageLoadingTask(String imageUrl,ImageView imageView,AsyncImageLoader.ImageCallback imageCallback,int imageType){
		this.imageUrl = imageUrl;
		this.imageView = imageView;
		this.imageCallback = imageCallback;
		this.imageType = imageType;
	}
}
