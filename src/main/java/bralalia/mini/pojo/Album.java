/*
 * Turns a JSON array from a Response into Album objects, each reading its four string fields from
 * the short keys t, s, d and a.
 */
package bralalia.mini.pojo;

import java.util.ArrayList;
import java.util.List;

import bralalia.mini.http.HttpException;
import bralalia.mini.http.Response;
import bralalia.mini.json.JSONArray;
import bralalia.mini.json.JSONException;
import bralalia.mini.json.JSONObject;

public class Album {

	private String type;
	private String sort;
	private String desc;
	private String album;


	/**
	 * A missing key is logged and swallowed, so fields set before it keep their values and the
	 * later ones stay null.
	 */
	public Album(JSONObject json) {
		try {
			init(json);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	private void init(JSONObject json) throws HttpException {
		try {
			setType(json.getString("t"));
			setSort(json.getString("s"));
			setDesc(json.getString("d"));
			setAlbum(json.getString("a"));

		} catch (JSONException jsone) {
			throw new HttpException(json.toString(), jsone);
		}
	}

	/**
	 * Returns null for an empty array or when the body cannot be read as an array; if an element
	 * fails mid-loop, the albums built so far are returned.
	 */
	public static List<Album> list(Response res) {
		List<Album> images = null;

		try {
			JSONArray albums = res.asJSONArray();
			int size = albums.length();
			for (int i = 0; i < size; i++) {
				if (null == images) {
					images = new ArrayList<Album>(size);
				}
				images.add(new Album(albums.getJSONObject(i)));
			}
			return images;
		} catch (HttpException te) {
			te.printStackTrace();
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}
		return images;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}


}
