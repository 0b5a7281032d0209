/*
 * Checks the HTTP layer: UTF-8 form encoding, JSON list parsing that drops entries it can't read,
 * errors for non-success status codes, and an image that can't be decoded. Each request is
 * answered by a tiny local server that the app reaches as its proxy, so the requested URL never
 * has to resolve.
 */
package bralalia.mini.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import bralalia.mini.http.AsyncImageLoader;
import bralalia.mini.http.HttpClient;
import bralalia.mini.http.HttpException;
import bralalia.mini.http.ImgUrl;
import bralalia.mini.http.PostParameter;
import bralalia.mini.pojo.Album;
import bralalia.mini.pojo.ImageObj;

public class NetTest extends AppTest {
	static final String URL = "http://www.imagehost.example/api/GetImageList.ashx";

	@Test
	public void parametersAreEncodedAsUtf8() {
		// UTF-8 bytes are percent-encoded, a space becomes + and & becomes %26, so a value can't
		// break the pair list.
		assertEquals("type=%E7%BE%8E+%E5%A5%B3%26&page=2",
				HttpClient.encodeParameters(new PostParameter[] { new PostParameter("type", "美 女&"), new PostParameter("page", 2) }));
	}

	/** Answers every request with the given status and body, reached as the app's proxy. */
	private static void serve(int code, String body) throws IOException {
		// Each call starts a new server on a free port and points the proxy at it, so later calls
		// replace the earlier answer.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		useProxy(s.getAddress().getPort());
	}

	@Test
	public void listsKeepWhatParsedAndFailedRequestsThrow() throws Exception {
		// The second entry has only a URL and is dropped, so one of the two entries is kept.
		serve(200, "[{\"u\":\"http://h/a/b/1.png\",\"w\":4,\"h\":3,\"d\":\"d\",\"t\":\"t\",\"s\":\"s\",\"f\":\"f\",\"o\":\"o\",\"a\":\"sea\"},{\"u\":\"x\"}]");
		List<ImageObj> list = ImageObj.list(new HttpClient().get(URL));
		assertEquals(1, list.size());
		assertEquals(4, list.get(0).getWidth());
		assertEquals(3, list.get(0).getHeight());
		assertEquals("sea", list.get(0).getAlbum());
		serve(200, "[]");
		// An empty array gives null rather than an empty list, and so does a body that isn't JSON.
		assertNull(ImageObj.list(new HttpClient().get(URL)));
		serve(200, "oops");
		assertNull(ImageObj.list(new HttpClient().get(URL)));
		assertNull(Album.list(new HttpClient().get(URL)));
		// A 404 status must throw HttpException; fail() runs only if get returns normally.
		serve(404, "gone");
		try {
			new HttpClient().get(URL);
			fail();
		} catch (HttpException expected) {
		}
	}

	@Test
	public void undecodableImageLoadsAsNothing() throws Exception {
		serve(200, "not an image");
		ImgUrl url = new ImgUrl();
		url.url = "http://www.imagehost.example/img/a/b/1.png";
		// A 200 response whose body isn't an image gives null rather than an exception.
		assertNull(new AsyncImageLoader(RuntimeEnvironment.getApplication()).loadImageFromUrl(url, -1));
	}
}
