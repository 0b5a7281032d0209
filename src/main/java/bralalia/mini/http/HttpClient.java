package bralalia.mini.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain GET requests over HttpURLConnection, so the proxy set through Configuration applies.
 * Non-ASCII characters of a URL are sent percent-encoded as UTF-8, as Android's client does.
 */
public class HttpClient {
	private static final int TIMEOUT = 20000;

	public Response get(String url) throws HttpException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				throw new HttpException(code + ": " + url);
			}
			return new Response(con);
		} catch (IOException | URISyntaxException e) {
			throw new HttpException(url, e);
		}
	}

	public Response getImg(String url) throws HttpException {
		return get(url);
	}

	/**
	 * Gives "n1=v1&n2=v2", names and values URL-encoded as UTF-8.
	 */
	public static String encodeParameters(PostParameter[] params) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			if (i != 0) {
				buf.append("&");
			}
			try {
				buf.append(URLEncoder.encode(params[i].name, "UTF-8")).append("=")
						.append(URLEncoder.encode(params[i].value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always there.
			}
		}
		return buf.toString();
	}
}
