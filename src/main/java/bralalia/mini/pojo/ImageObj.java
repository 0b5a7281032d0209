package bralalia.mini.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import bralalia.mini.http.HttpException;
import bralalia.mini.http.Response;
import bralalia.mini.json.JSONArray;
import bralalia.mini.json.JSONException;
import bralalia.mini.json.JSONObject;

/**
 * One image of a list page, or an album cover standing in for its album. album is null for a plain
 * image.
 */
public class ImageObj implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private int width;
	private int height;
	private String desc;
	private String type;
	private String sort;
	private String from;
	private String owner;
	private String album;

	public ImageObj() {
	}

	public ImageObj(JSONObject json) throws JSONException {
		setUrl(json.getString("u"));
		setWidth(json.getInt("w"));
		setHeight(json.getInt("h"));
		setDesc(json.getString("d"));
		setType(json.getString("t"));
		setSort(json.getString("s"));
		setFrom(json.getString("f"));
		setOwner(json.getString("o"));
		if (json.has("a")) {
			setAlbum(json.getString("a"));
		}
	}

	/**
	 * Reads the list the way Album.list does: null for an empty array, and after a parse error the
	 * images read before it, or null.
	 */
	public static List<ImageObj> list(Response res) {
		List<ImageObj> images = null;
		try {
			JSONArray list = res.asJSONArray();
			int size = list.length();
			for (int i = 0; i < size; i++) {
				if (null == images) {
					images = new ArrayList<ImageObj>(size);
				}
				images.add(new ImageObj(list.getJSONObject(i)));
			}
		} catch (HttpException te) {
			te.printStackTrace();
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}
		return images;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}
}
