package bralalia.mini.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import bralalia.mini.config.AppSetting;
import bralalia.mini.config.ProxyParameter;
import bralalia.mini.net.Api;
import bralalia.mini.sdcard.SDCard;
import imagehost.ImageHost;

/**
 * Runs the app as a phone with an SD card would, its proxy setting pointed at the server
 * replacement (stubs/imagehost) on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	static HttpServer host;

	@Before
	public void setUpApp() throws Exception {
		if (host == null) {
			host = ImageHost.start(0);
		}
		// The app keeps these for the life of its process; each test is a new process.
		Field f = AppSetting.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Api.init();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		f = SDCard.class.getDeclaredField("path");
		f.setAccessible(true);
		f.set(null, SDCard.getPath() + File.separator + "bralalia" + File.separator);
		useProxy(host.getAddress().getPort());
	}

	/** Saves the proxy as the app's menu does. */
	static void useProxy(int port) {
		ProxyParameter p = new ProxyParameter();
		p.setUse(true);
		p.setIp("127.0.0.1");
		p.setPort(String.valueOf(port));
		AppSetting.getInstance(RuntimeEnvironment.getApplication()).setProxyParameter(p);
	}

	/** Lets the main looper run until the app's worker threads have called back. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Connects the phone to a network of the given type, or disconnects it with null. */
	static void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The dialog shown last, once it holds the given text. */
	static Dialog dialogWith(String text) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the row of a list whose text is the given one, once the list shows it. */
	static void tapRow(AdapterView<?> list, String text) {
		waitFor(() -> findText(list, text) != null);
		View v = findText(list, text);
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, 0);
	}

	/** Runs the action and waits for the toast it should show. */
	static void expectToast(String text, Runnable action) {
		ShadowToast.reset();
		action.run();
		waitFor(() -> text.equals(toast()));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static BralaliaActivity home() {
		return Robolectric.setupActivity(BralaliaActivity.class);
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the home panel with the given id and opens the list it asks for. */
	static ImageListActivity openList(int panel) {
		BralaliaActivity home = home();
		home.findViewById(panel).performClick();
		ImageListActivity list = next(home, ImageListActivity.class);
		waitFor(() -> list.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		return list;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first view under root whose text is the given one. */
	static View findText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = findText(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
