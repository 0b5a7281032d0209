package bralalia.mini.net;

import java.util.List;

import bralalia.mini.http.HttpClient;
import bralalia.mini.http.HttpException;
import bralalia.mini.http.PostParameter;
import bralalia.mini.http.Response;
import bralalia.mini.pojo.Album;
import bralalia.mini.pojo.ImageObj;

public class ApiLib {

	String baseURL = "http://www.imagehost.example/";

	protected HttpClient http = null;

	public ApiLib() {
		http = new HttpClient();
	}


	protected Response get(String url, PostParameter[] params) throws HttpException {
		// With null or no parameters the URL is sent unchanged.
		if (null != params && params.length > 0) {
			String encodedParams = HttpClient.encodeParameters(params);
			// If the URL already has a query string, the parameters are joined with '&'.
			if (-1 == url.indexOf("?")) {
				url = url + "?" + encodedParams;
			} else {
				url = url + "&" + encodedParams;
			}
		}
		return http.get(url);
	}


	/**
	 * 获取图片列表
	 *
	 * @param type  String	表示分类名称
	 * @param sort  String	表示排序特性
	 * @param album String	如果不为空，则只显示专辑中的图
	 * @param page  Int	表示获取哪一页
	 * @return List<ImageObj>
	 * @throws HttpException
	 */
	public List<ImageObj> getImageList(String type, String sort, String album, int page) throws HttpException {
		PostParameter pars[] = {
				new PostParameter("type", type),
				new PostParameter("sort", sort),
				new PostParameter("page", page)
		};
		// album must not be null. An empty string leaves the album parameter out. Otherwise it
		// goes between sort and page.
		if (!album.equals("")) {
			pars = new PostParameter[]{
					new PostParameter("type", type),
					new PostParameter("sort", sort),
					new PostParameter("album", album),
					new PostParameter("page", page)
			};
		}

		return ImageObj.list(get(baseURL + "api/GetImageList.ashx", pars));
	}

	/**
	 * 获取专辑列表
	 *
	 * @param type String 表示分类名称
	 * @param sort String	表示排序特性
	 * @param page Int 表示获取哪一页
	 * @return List<Album>
	 * @throws HttpException
	 */
	public List<Album> getAlbumList(String type, String sort, int page) throws HttpException {
		PostParameter pars[] = {
				new PostParameter("type", type),
				new PostParameter("sort", sort),
				new PostParameter("page", page)
		};
		return Album.list(get(baseURL + "api/GetAlbumList.ashx", pars));
	}

}
