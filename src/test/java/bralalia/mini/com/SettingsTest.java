/*
 * Exercises the storage classes without the UI: AppSetting defaults, persistence and the proxy
 * properties, Native object storage, DataBase row order, and the one-at-a-time selection of
 * LeftTabView. It runs on the Robolectric runner directly against the application context, with
 * none of the AppTest setup.
 */
package bralalia.mini.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bralalia.mini.config.AppSetting;
import bralalia.mini.config.ProxyParameter;
import bralalia.mini.pojo.ImageObj;
import bralalia.mini.pojo.Images;
import bralalia.mini.sqlite.DataBase;
import bralalia.mini.storage.Native;
import bralalia.mini.ui.LeftTabView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsStartFromDefaultsAndSurviveANewInstance() {
		// These are the defaults in a fresh app, before anything has been saved.
		AppSetting a = new AppSetting(app);
		assertEquals(0.8f, a.getScreenLight(), 0);
		assertEquals(1, a.getDragMode());
		assertEquals(-1, a.getDefaultImg());
		assertEquals("", a.getCacheSign("美女"));
		assertFalse(a.getProxyParameter().isUse());

		a.setScreenLight(0.5f);
		a.setDragMode(2);
		a.setDefaultImg(1);
		a.setCacheSign("美女", "false");
		ProxyParameter p = new ProxyParameter();
		p.setUse(true);
		p.setIp("127.0.0.1");
		p.setPort("3128");
		p.setUser("u");
		p.setPwd("p");
		a.setProxyParameter(p);
		// Saving an enabled proxy also sets the JVM's http.proxyPort property.
		assertEquals("3128", System.getProperty("http.proxyPort"));

		// A second instance must read the values back from storage, not share them with the first.
		AppSetting b = new AppSetting(app);
		assertEquals(0.5f, b.getScreenLight(), 0);
		assertEquals(2, b.getDragMode());
		assertEquals(1, b.getDefaultImg());
		assertEquals("false", b.getCacheSign("美女"));
		ProxyParameter q = b.getProxyParameter();
		assertTrue(q.isUse());
		assertEquals(Arrays.asList("127.0.0.1", "3128", "u", "p"), Arrays.asList(q.getIp(), q.getPort(), q.getUser(), q.getPwd()));

		q.setUse(false);
		b.setProxyParameter(q);
		// Saving the proxy disabled clears http.proxyHost again.
		assertNull(System.getProperty("http.proxyHost"));
	}

	@Test
	public void nativeStoresObjectsAndAnswersNullForAMissingKey() {
		Native nat = new Native(app);
		ImageObj o = new ImageObj();
		o.setUrl("http://www.imagehost.example/img/a/b/1.png");
		o.setDesc("one");
		assertTrue(nat.saveObject("page", "key", new ArrayList<ImageObj>(Arrays.asList(o))));
		@SuppressWarnings("unchecked")
		List<ImageObj> back = (List<ImageObj>) nat.getObject("page", "key");
		assertEquals("one", back.get(0).getDesc());
		assertEquals(o.getUrl(), back.get(0).getUrl());
		// A missing key gives null from getObject but an empty string from get.
		assertNull(nat.getObject("page", "other"));
		assertEquals("", nat.get("page", "other"));
	}

	@Test
	public void dataBaseKeepsRowsInOrderWithTheirAlbumFlag() {
		String[][] rows = { { "美图", "风景", "0" }, { "美图", "专辑", "1" } };
		DataBase db = new DataBase(app);
		for (String[] r : rows) {
			Images img = new Images();
			img.setTypeName(r[0]);
			img.setSortName(r[1]);
			img.setAlbum(r[2].equals("1"));
			// AddImages returns a positive value for an added row.
			assertTrue(db.AddImages(img, false) > 0);
		}
		// The database is closed and reopened, so the rows are read back from storage in insert
		// order.
		db.Close();
		List<Images> back = new DataBase(app).GetImages();
		assertEquals(2, back.size());
		assertEquals("风景", back.get(0).getSortName());
		assertFalse(back.get(0).isAlbum());
		assertEquals("专辑", back.get(1).getSortName());
		assertTrue(back.get(1).isAlbum());
	}

	@Test
	public void leftTabsSelectOneAtATimeAndReportOnlyChanges() {
		LinearLayout layout = new LinearLayout(app);
		LeftTabView tabs = new LeftTabView(layout, app);
		tabs.addTab("清纯");
		tabs.addTab("性感");
		List<String> changes = new ArrayList<String>();
		// Each change is recorded as title, then index, then previous index.
		tabs.setOnTabSelectChangeListener((title, index, last) -> changes.add(title + index + last));
		tabs.selectTab(0);
		// Selecting the same tab again reports nothing, so the first entry is "清纯0-1" (no previous
		// tab) and clicking the second tab adds "性感10".
		tabs.selectTab(0);
		layout.getChildAt(1).performClick();
		assertEquals(Arrays.asList("清纯0-1", "性感10"), changes);
		assertFalse(layout.getChildAt(0).isSelected());
		assertTrue(layout.getChildAt(1).isSelected());
		assertEquals(1, tabs.getIndex("性感"));
		// An unknown title gives -1.
		assertEquals(-1, tabs.getIndex("卡通"));
	}
}
