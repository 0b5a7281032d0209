/*
 * Covers the image list: its category tabs, paging, the thumbnail cache on the card, the offline
 * fallback to saved pages, the list popup and album sorts. The list's current page is read from
 * the static ImageListActivity.imgs, and cells are found by the tag each grid child carries. Saved
 * pages are written straight into Native under keys of the form date_type_sort_page, so offline
 * and stale cases can be set up without the network. Several helpers here are static because
 * ViewerTest reuses them.
 */
package bralalia.mini.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bralalia.mini.config.AppSetting;
import bralalia.mini.convertView.ImgItemView;
import bralalia.mini.convertView.ImgTextItemView;
import bralalia.mini.helper.AndroidHelper;
import bralalia.mini.http.AsyncImageLoader;
import bralalia.mini.pojo.ImageObj;
import bralalia.mini.pojo.Images;
import bralalia.mini.sdcard.SDCard;
import bralalia.mini.sqlite.DataBase;
import bralalia.mini.storage.Native;

public class ListTest extends AppTest {

	/** The descriptions of the page the list shows. */
	static List<String> descs() {
		List<String> d = new ArrayList<String>();
		// Null until the first list of the process has loaded.
		if (ImageListActivity.imgs != null) {
			for (ImageObj o : ImageListActivity.imgs) {
				d.add(o.getDesc());
			}
		}
		return d;
	}

	static GridView grid(ImageListActivity list) {
		return (GridView) list.findViewById(R.id.imgList);
	}

	/** Taps the grid cell of the image or album with the given description. */
	static void tapCell(GridView grid, String desc) {
		waitFor(() -> cell(grid, desc) != null);
		View v = cell(grid, desc);
		// The cell is looked up again after the wait, because the grid may rebuild its children
		// while loading.
		grid.performItemClick(v, grid.getPositionForView(v), 0);
	}

	private static View cell(GridView grid, String desc) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			// && binds tighter than ||, so a cell matches either when its ImageObj tag has that
			// description or when the tag is that string itself, as with the "pre" cell.
			if (tag instanceof ImageObj && ((ImageObj) tag).getDesc().equals(desc) || desc.equals(tag)) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	static String cacheName(String url) {
		// The cache file name is the loader's name for the URL plus ".cache", the name the SD card
		// cache is checked under.
		return new AsyncImageLoader(RuntimeEnvironment.getApplication()).getImgName(url) + ".cache";
	}

	@Test
	public void categoryOpensItsFirstPageWithThumbnailsCachedOnTheCard() throws Exception {
		ImageListActivity list = openList(R.id.meivlayout);
		// The WiFi hint toast appears when a category opens.
		assertEquals("图片较多，请尽量使用wifi网络", toast());
		assertEquals("美女-清纯", text(list, R.id.label));
		LinearLayout tabs = (LinearLayout) list.findViewById(R.id.leftlayout);
		assertEquals(2, tabs.getChildCount());
		assertTrue(findText(tabs, "清纯").isSelected() && findText(tabs, "性感") != null);
		assertEquals(Arrays.asList("01", "02", "03", "04", "05", "06"), descs());

		GridView grid = grid(list);
		// Index 0 is left out: seven children are needed, and cells 1 to 6 must each hold a loaded
		// image view before the cache can be checked.
		waitFor(() -> {
			for (int i = 1; i < 7; i++) {
				if (grid.getChildCount() < 7 || ((ImgItemView) grid.getChildAt(i)).imagelayout.getChildCount() == 0) {
					return false;
				}
			}
			return true;
		});
		for (ImageObj o : ImageListActivity.imgs) {
			assertEquals(1, SDCard.cacheHaveFile(cacheName(o.getUrl())));
		}
		// 480x640 is decoded at a sixth; 200x300 at a half, then scaled to 80 wide and cut square.
		assertEquals(80, new SDCard().getImage(cacheName(ImageListActivity.imgs.get(0).getUrl())).getWidth());
		// 200x300 decoded at a half is 100x150; after scaling to 80 wide and cutting square, both
		// sides are 80.
		assertEquals(80, new SDCard().getImage(cacheName(ImageListActivity.imgs.get(1).getUrl())).getHeight());
		assertEquals(80, new SDCard().getImage(cacheName(ImageListActivity.imgs.get(1).getUrl())).getWidth());
	}

	@Test
	public void landscapeThumbnailKeepsItsAspectRatio() {
		openList(R.id.manhlayout);
		String landscape = cacheName(ImageListActivity.imgs.get(2).getUrl());
		waitFor(() -> new SDCard().getImage(landscape) != null);
		// 300x200 is decoded at a third, 100x66, then scaled to 80 high in proportion.
		assertEquals(121, new SDCard().getImage(landscape).getWidth());
		assertEquals(80, new SDCard().getImage(landscape).getHeight());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void sortTabReloadsPageOneAndSavesThePageOfTheSortLeft() throws Exception {
		ImageListActivity list = openList(R.id.meivlayout);
		list.findViewById(R.id.nextbtn).performClick();
		waitFor(() -> descs().equals(Arrays.asList("07", "08")));
		findText(list.findViewById(R.id.leftlayout), "性感").performClick();
		waitFor(() -> ImageListActivity.imgs.size() == 2 && ImageListActivity.imgs.get(0).getUrl().contains(URLEncoder.encode("性感", StandardCharsets.UTF_8)));
		assertEquals("美女-性感", text(list, R.id.label));
		assertEquals(AndroidHelper.dip2px(list, 30), ((TextView) findText(list.findViewById(R.id.leftlayout), "性感")).getTextSize(), 0);
		// Leaving the first sort while on page two stores "2" for it under the type_sort key.
		assertEquals("2", new Native(list).get("pageNo", "美女_清纯"));
	}

	@Test
	public void nextButtonAndPreviousCellPageThroughTheSort() {
		ImageListActivity list = openList(R.id.meivlayout);
		GridView grid = grid(list);
		list.findViewById(R.id.nextbtn).performClick();
		waitFor(() -> descs().equals(Arrays.asList("07", "08")));
		// On the last page a further next click only toasts, and the page shown stays the same.
		expectToast("已经没有了!", () -> list.findViewById(R.id.nextbtn).performClick());
		assertEquals(Arrays.asList("07", "08"), descs());
		tapCell(grid, "pre");
		waitFor(() -> descs().size() == 6 && descs().get(0).equals("01"));
		// Page one has no earlier page, so the pre cell only toasts.
		expectToast("已经没有了!", () -> tapCell(grid, "pre"));
	}

	/**
	 * Formats the date back days before today as yyyy-MM-dd, the prefix of the saved page keys.
	 */
	private static String day(int back) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -back);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	private static List<ImageObj> page(String desc) {
		ImageObj o = new ImageObj();
		o.setDesc(desc);
		o.setUrl("http://www.imagehost.example/img/a/b/" + desc + ".png");
		// A one-item ArrayList is passed so the page can be stored through saveObject.
		return new ArrayList<ImageObj>(Arrays.asList(o));
	}

	@Test
	public void pageFetchedTodayIsReadBackAndOfflineAnEarlierDayIsUsed() throws Exception {
		openList(R.id.meivlayout);
		// The socket is closed right after binding, which leaves a port with no listener, so every
		// proxied request fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		useProxy(closed.getLocalPort());
		// With the network failing, the list still shows today's page saved by the first open.
		openList(R.id.meivlayout);
		assertEquals(Arrays.asList("01", "02", "03", "04", "05", "06"), descs());

		network(null);
		// Only a copy from three days earlier exists for the second sort, and the offline load
		// falls back to it.
		new Native(RuntimeEnvironment.getApplication()).saveObject(day(3) + "_美女_性感_1", "key", page("old"));
		ImageListActivity list = openList(R.id.meivlayout);
		expectToast("没有可用的网络，现在为您载入缓存内容!", () -> findText(list.findViewById(R.id.leftlayout), "性感").performClick());
		assertEquals(Arrays.asList("old"), descs());
	}

	@Test
	public void pagesPastTenAndUncachedPagesOfflineSayNoMore() {
		network(null);
		Native nat = new Native(RuntimeEnvironment.getApplication());
		for (int p = 1; p <= 10; p++) {
			nat.saveObject(day(0) + "_美女_清纯_" + p, "key", page("p" + p));
		}
		// Page eleven exists, but only from the day before.
		nat.saveObject(day(1) + "_美女_清纯_11", "key", page("p11"));
		ImageListActivity list = openList(R.id.meivlayout);
		// Nine next clicks move from page one to page ten.
		for (int p = 2; p <= 10; p++) {
			list.findViewById(R.id.nextbtn).performClick();
		}
		assertEquals(Arrays.asList("p10"), descs());
		// Page eleven exists in store, yet next still says there is no more, so paging stops at
		// ten.
		expectToast("已经没有了!", () -> list.findViewById(R.id.nextbtn).performClick());
		assertEquals(Arrays.asList("p10"), descs());

		expectToast("已经没有了!", () -> findText(list.findViewById(R.id.leftlayout), "性感").performClick());
		// The second sort has no saved page at all, so offline it ends with an empty grid.
		assertEquals(0, grid(list).getAdapter().getCount());
	}

	@Test
	public void listPopupRefreshesTogglesTheCacheSignAndDeletesCachedImages() {
		ImageListActivity list = openList(R.id.meivlayout);
		String first = cacheName(ImageListActivity.imgs.get(0).getUrl());
		waitFor(() -> SDCard.cacheHaveFile(first) == 1);
		list.findViewById(R.id.nextbtn).performClick();
		waitFor(() -> descs().equals(Arrays.asList("07", "08")));
		// A stale page one is saved for today; after the refresh the list has six items, so
		// refreshing fetched from the server rather than using it.
		new Native(list).saveObject(day(0) + "_美女_清纯_1", "key", page("old"));
		list.findViewById(R.id.label).performClick();
		tapRow((ListView) dialogWith("刷新列表").findViewById(R.id.mlist), "刷新列表");
		waitFor(() -> descs().size() == 6);

		list.findViewById(R.id.label).performClick();
		ListView menu = (ListView) dialogWith("取消缓存").findViewById(R.id.mlist);
		expectToast("取消成功!", () -> tapRow(menu, "取消缓存"));
		// Cancelling stores "false" as the category's cache sign, and on the next open the popup
		// offers setting the cache instead.
		assertEquals("false", AppSetting.getInstance(list).getCacheSign("美女"));

		ImageListActivity again = openList(R.id.meivlayout);
		again.findViewById(R.id.label).performClick();
		ListView menu2 = (ListView) dialogWith("设置缓存").findViewById(R.id.mlist);
		expectToast("删除成功！", () -> tapRow(menu2, "删除缓存图片"));
		// After deleting the cached images, cacheHaveFile reports 3 for the first thumbnail
		// instead of the 1 it gave before.
		assertEquals(3, SDCard.cacheHaveFile(first));
	}

	@Test
	public void albumSortListsAlbumsWithTitlesAndOpensOne() {
		BralaliaActivity home = home();
		Images albums = new Images();
		albums.setTypeName("美图");
		albums.setSortName("专辑");
		albums.setAlbum(true);
		// The album sort is added to the database before the category is opened, so it shows up as
		// a tab.
		new DataBase(home).AddImages(albums, true);
		home.findViewById(R.id.meitlayout).performClick();
		ImageListActivity list = next(home, ImageListActivity.class);
		waitFor(() -> descs().equals(Arrays.asList("01", "02")));
		assertEquals("美图-风景", text(list, R.id.label));

		findText(list.findViewById(R.id.leftlayout), "专辑").performClick();
		waitFor(() -> descs().equals(Arrays.asList("sea", "城市")));
		GridView grid = grid(list);
		waitFor(() -> cell(grid, "城市") instanceof ImgTextItemView);
		ImgTextItemView city = (ImgTextItemView) cell(grid, "城市");
		assertEquals("城市", city.title.getText().toString());
		// The cover's URL holds the album's name as it is.
		waitFor(() -> city.imagelayout.getChildCount() == 1 && city.imagelayout.getVisibility() == View.VISIBLE);
		tapCell(grid, "sea");
		ImageListActivity album = next(list, ImageListActivity.class);
		waitFor(() -> descs().equals(Arrays.asList("01", "02", "03")));
		assertEquals("美图-sea", text(album, R.id.label));
		// An album's own list hides the sort tabs.
		assertEquals(View.GONE, album.findViewById(R.id.leftlayout).getVisibility());
		assertTrue(ImageListActivity.imgs.get(0).getUrl().endsWith("/sea/01.png"));
	}
}
