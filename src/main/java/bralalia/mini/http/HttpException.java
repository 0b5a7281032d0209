package bralalia.mini.http;

/**
 * A request that failed, or a body that could not be read as expected.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(String msg, Exception cause) {
		super(msg, cause);
	}
}
