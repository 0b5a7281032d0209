/*
 * Wraps an org.json array parsed from text, turning its parse errors into this package's
 * JSONException.
 */
package bralalia.mini.json;

/**
 * A parsed JSON array, handed to the platform's org.json like JSONObject.
 */
public class JSONArray {
	private final org.json.JSONArray array;

	public JSONArray(String source) throws JSONException {
		try {
			array = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int length() {
		return array.length();
	}

	/**
	 * An index out of range, or an element that is not an object, comes back as JSONException.
	 */
	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
