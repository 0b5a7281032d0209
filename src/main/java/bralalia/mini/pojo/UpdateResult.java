package bralalia.mini.pojo;

import bralalia.mini.json.JSONException;
import bralalia.mini.json.JSONObject;

/**
 * The update server's answer: the newest version and where to download it.
 */
public class UpdateResult {
	private String version;
	private String url;

	public UpdateResult(JSONObject json) throws JSONException {
		version = json.getString("v");
		url = json.getString("u");
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
