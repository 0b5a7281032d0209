/*
 * Drives the home screen, its menu and the update check end to end, using the inherited AppTest
 * helpers for activities, dialogs, toasts, network state and the proxy. The home screen seeds
 * seven category rows only once, applies the saved proxy to the JVM properties and switches its
 * highlighted tab on a background thread that must end with the activity. The menu is reached
 * through a result request and can save a proxy that later list loads go through. The update tests
 * put a recording proxy in front of the stub so that the order of servers contacted can be
 * checked.
 */
package bralalia.mini.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import bralalia.mini.client.Configuration;
import bralalia.mini.config.AppSetting;
import bralalia.mini.config.ProxyParameter;
import bralalia.mini.sqlite.DataBase;
import imagehost.ImageHost;

public class HomeTest extends AppTest {

	@Test
	public void homeScreenShowsVersionSeedsOnceAppliesProxyAndRotates() {
		// The property is cleared first, so the later check proves that starting the home screen
		// set it again.
		System.clearProperty("http.proxyHost");
		BralaliaActivity home = home();
		assertEquals(" 版本 1.0", text(home, R.id.ver));
		assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
		assertEquals(7, new DataBase(home).GetImages().size());
		// A second start must not add rows: the count stays at 7, so the seed runs only once.
		home();
		assertEquals(7, new DataBase(home).GetImages().size());

		assertTrue(home.findViewById(R.id.meivlayout).isSelected() && home.findViewById(R.id.meivbtn).isSelected());
		// The rotation runs off the main thread, so the test polls until the second tab takes the
		// selection rather than asserting at once.
		waitFor(() -> home.findViewById(R.id.meitlayout).isSelected());
		assertTrue(home.findViewById(R.id.meitbtn).isSelected());
		assertFalse(home.findViewById(R.id.meivlayout).isSelected() || home.findViewById(R.id.meivbtn).isSelected());
		assertEquals(View.VISIBLE, home.findViewById(R.id.imgbg2).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgbg1).getVisibility());
	}

	@Test
	public void backgroundRotationStopsWhenTheHomeScreenIsDestroyed() throws InterruptedException {
		ActivityController<BralaliaActivity> c = Robolectric.buildActivity(BralaliaActivity.class).setup();
		// The thread is taken before destroy so the test can still join it afterwards; two seconds
		// is the most it waits for it to end.
		Thread rotation = c.get().thread;
		c.destroy();
		rotation.join(2000);
		assertFalse(rotation.isAlive());
	}

	@Test
	public void wifiFlagFollowsTheNetworkAndStaysWithoutOne() {
		network(ConnectivityManager.TYPE_WIFI);
		home();
		assertTrue(Configuration.isWIFI());
		// With no network at all the flag keeps its last value, true from the WiFi start, rather
		// than dropping to false.
		network(null);
		home();
		assertTrue(Configuration.isWIFI());
		network(ConnectivityManager.TYPE_MOBILE);
		home();
		assertFalse(Configuration.isWIFI());
	}

	private MenuActivity menu() {
		BralaliaActivity home = home();
		home.findViewById(R.id.nemubtn).performClick();
		// The menu is started for a result with request code 11, and the returned activity is
		// built from that pending intent.
		assertEquals(11, shadowOf(home).peekNextStartedActivityForResult().requestCode);
		return next(home, MenuActivity.class);
	}

	@Test
	public void menuSavesTheProxyThatTheNextCategoryLoadsThrough() {
		// A fresh ProxyParameter resets any proxy an earlier test saved, so the menu dialog starts
		// from unused.
		AppSetting.getInstance(RuntimeEnvironment.getApplication()).setProxyParameter(new ProxyParameter());
		MenuActivity menu = menu();
		ListView mlist = (ListView) menu.findViewById(R.id.mlist);
		// Both rows must be present, including the update row, before a row can be tapped by its
		// text.
		waitFor(() -> mlist.getChildCount() == 2 && findText(mlist, "检查更新") != null);
		tapRow(mlist, "代理设置");
		Dialog d = dialogWith("使用代理");
		d.findViewById(R.id.use).performClick();
		((EditText) d.findViewById(R.id.ip)).setText("127.0.0.1");
		((EditText) d.findViewById(R.id.port)).setText(String.valueOf(host.getAddress().getPort()));
		d.findViewById(R.id.confirmBtn).performClick();
		assertEquals("代理设置已保存!", toast());
		assertTrue(AppSetting.getInstance(menu).getProxyParameter().isUse());

		// Seven cells can only load if the saved proxy to the stub host is in effect.
		ImageListActivity list = openList(R.id.meivlayout);
		assertEquals(7, ((GridView) list.findViewById(R.id.imgList)).getCount());
	}

	@Test
	public void updateCheckOffersTheNewVersionAndDownloadsIt() {
		MenuActivity menu = menu();
		Dialog atStart = dialogWith("是否更新最新版本?");
		// The prompt shown when the menu opens is dismissed first, so the next prompt can only
		// come from tapping the row.
		atStart.findViewById(R.id.cancelBtn).performClick();
		tapRow((ListView) menu.findViewById(R.id.mlist), "检查更新");
		// Waits until a dialog other than the first one is the latest; dialogWith on its own could
		// match the old one.
		waitFor(() -> ShadowDialog.getLatestDialog() != atStart);
		Dialog ask = dialogWith("是否更新最新版本?");
		ask.findViewById(R.id.confirmBtn).performClick();
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		Intent open = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		File apk = new File(Environment.getExternalStorageDirectory(), "Bralalia.apk");
		assertEquals(apk.getPath(), open.getData().getPath());
		// The downloaded file must match the stub's APK byte for byte in length, and the progress
		// text must reach 100%.
		assertEquals(new File("stubs/imagehost/data/Bralalia.apk").length(), apk.length());
		assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.downText)).getText().toString());
	}

	/** A proxy in front of the stub that answers 503 for the given hosts and notes every host asked. */
	private static HttpServer failing(List<String> asked, String... down) throws IOException {
		// Port 0 lets the system pick a free port, and the test reads it back through getAddress.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			// Requests sent to a proxy carry an absolute URI, so the host is read from the URI
			// instead of the Host header.
			String h = ex.getRequestURI().getHost();
			asked.add(h + ex.getRequestURI().getPath());
			if (Arrays.asList(down).contains(h)) {
				ex.sendResponseHeaders(503, -1);
				ex.close();
			} else {
				ImageHost.handle(ex);
			}
		});
		s.start();
		return s;
	}

	@Test
	public void updateCheckFallsBackToTheSecondServerAndReportsEachState() throws IOException {
		// The server thread appends while the test thread reads, hence a copy-on-write list.
		List<String> asked = new CopyOnWriteArrayList<String>();
		useProxy(failing(asked, "update1.example").getAddress().getPort());
		BralaliaActivity home = home();
		dialogWith("是否更新最新版本?").findViewById(R.id.confirmBtn).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// With update1 down, the order shows a single try on the first server, then the check and
		// the download both on the second.
		assertEquals(Arrays.asList("update1.example/api/CheckVersion.ashx", "update2.example/api/CheckVersion.ashx", "update2.example/Bralalia.apk"), asked);

		MenuActivity menu = menu();
		ListView mlist = (ListView) menu.findViewById(R.id.mlist);
		useProxy(failing(asked, "update1.example", "update2.example").getAddress().getPort());
		tapRow(mlist, "检查更新");
		// With both servers down, the check ends in the failure toast and never offers an update.
		waitFor(() -> "检查更新失败!".equals(toast()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tapRow(mlist, "检查更新");
		assertEquals("没有可用的SD卡!", toast());
		// The network stays off from here on, so the last check sees a mounted card but still no
		// network.
		network(null);
		tapRow(mlist, "检查更新");
		assertEquals("没有可用的网络和SD卡!", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tapRow(mlist, "检查更新");
		assertEquals("没有可用的网络!", toast());
	}
}
