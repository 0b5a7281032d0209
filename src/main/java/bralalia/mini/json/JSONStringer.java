package bralalia.mini.json;

import java.io.StringWriter;

/**
 * JSONStringer produces a JSON-formatted Java String. It is created empty,
 * and then values are added to it, resulting in a serialized JSON String.
 * JSONStringer can only generate strictly conforming JSON text. It cannot
 * serialize NaNs or infinities. (Note that only JSONObject and JSONArray
 * are valid concrete types in JSON.)
 */
public class JSONStringer extends JSONWriter {

	/**
	 * Make a fresh JSONStringer. It can be used to build one JSON text.
	 */
	public JSONStringer() {
		// The text is collected in memory so that toString can return it.
		super(new StringWriter());
	}

	/**
	 * Return the JSON String. This method is used to obtain the product
	 * of the JSONStringer.
	 *
	 * @return The JSON String.
	 */
	@Override
	public String toString() {
		// Any mode other than 'd' yields null, so callers must check the result before using it.
		return this.mode == 'd' ? this.writer.toString() : null;
	}

}
