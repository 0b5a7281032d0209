package bralalia.mini.json;

/**
 * Thrown for JSON text that can't be parsed, a missing key, or a writer used out of order.
 */
public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
