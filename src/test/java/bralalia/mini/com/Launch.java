/*
 * Starts the real home activity under Robolectric with native graphics, for a person to look at
 * rather than for assertions. An optional proxy system property in HOST:PORT form is saved as the
 * app's proxy before launch. The main looper is then idled in short steps so background work can
 * post its results. After that, the visible texts are printed and the window is drawn into
 * target/screen.png.
 */
package bralalia.mini.com;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import bralalia.mini.config.AppSetting;
import bralalia.mini.config.ProxyParameter;

/**
 * Starts the app as Android would: mvn -q test -Dtest=Launch [-Dproxy=HOST:PORT]. Prints the texts
 * on the home screen and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An empty value means no proxy was given, and the saved proxy is left as it is.
		String proxy = System.getProperty("proxy", "");
		if (!proxy.equals("")) {
			ProxyParameter p = new ProxyParameter();
			p.setUse(true);
			p.setIp(proxy.substring(0, proxy.lastIndexOf(':')));
			p.setPort(proxy.substring(proxy.lastIndexOf(':') + 1));
			AppSetting.getInstance(RuntimeEnvironment.getApplication()).setProxyParameter(p);
		}
		BralaliaActivity activity = Robolectric.setupActivity(BralaliaActivity.class);
		// Twenty rounds of idle plus 100 ms sleep give the app's worker threads about two seconds
		// to post to the main looper.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		// The bitmap takes the decor view's laid-out size, which is only known after setupActivity
		// has run layout.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private void printTexts(View v) {
		// Returning early skips the whole subtree, so children of an invisible or gone group are
		// never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			System.out.println("[" + ((TextView) v).getText() + "]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
