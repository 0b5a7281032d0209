package bralalia.mini.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import bralalia.mini.json.JSONArray;
import bralalia.mini.json.JSONException;

/**
 * The body of a successful request, read once: as a stream, or whole as text or JSON.
 */
public class Response {
	private HttpURLConnection con;

	Response(HttpURLConnection con) {
		this.con = con;
	}

	public InputStream asStream() throws IOException {
		return con.getInputStream();
	}

	public String asString() throws HttpException {
		try {
			InputStream is = asStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		} finally {
			con.disconnect();
		}
	}

	public JSONArray asJSONArray() throws HttpException {
		String str = asString();
		try {
			return new JSONArray(str);
		} catch (JSONException e) {
			throw new HttpException(str, e);
		}
	}

	/**
	 * The Content-Length header, -1 when the server sent none.
	 */
	public int getLength() {
		return con.getContentLength();
	}
}
