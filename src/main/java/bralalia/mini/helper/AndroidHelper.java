package bralalia.mini.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Facts about the device: version, network, screen and subscriber.
 */
public class AndroidHelper {

	/**
	 * The manifest's versionName, "" if it can't be read.
	 */
	public static String getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "WIFI" on a WIFI connection, "MOBILE" on any other, "" without a network.
	 */
	public static String getNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}

	public static boolean haveNetWork(Context context) {
		return !getNetWork(context).equals("");
	}

	/**
	 * Like haveNetWork, and tells the user when there is no network.
	 */
	public static boolean checkNetWork(Context context) {
		boolean ok = haveNetWork(context);
		if (!ok) {
			Toast toast = Toast.makeText(context.getApplicationContext(), "没有可用的网络!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 30);
			toast.show();
		}
		return ok;
	}

	public static Point ScreenSize(Activity activity) {
		Point p = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(p);
		return p;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The subscriber id, "" when there is none or the app may not read it.
	 */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}
}
