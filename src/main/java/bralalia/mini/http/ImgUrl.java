/*
 * Holds an image URL and its declared size; AsyncImageLoader compares width with a requested width
 * to choose decode sampling.
 */
package bralalia.mini.http;

public class ImgUrl {
	public String url;
	public int width;
	public int height;

}
