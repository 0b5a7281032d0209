package bralalia.mini.client;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Process-wide network settings: whether the connection is WIFI, and the HTTP proxy every request
 * of the app goes through.
 */
public class Configuration {
	private static boolean isWIFI = false;

	public static boolean isWIFI() {
		return isWIFI;
	}

	public static void setIsWIFI(boolean wifi) {
		isWIFI = wifi;
	}

	/**
	 * Points every HttpURLConnection and URL.openStream at host:port through the http.proxyHost
	 * and http.proxyPort properties; user and pwd answer the proxy's authentication. An empty host
	 * turns the proxy off.
	 */
	public static void changeProperty(String host, String port, final String user, final String pwd) {
		if (host == null || host.equals("")) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			Authenticator.setDefault(null);
			return;
		}
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", port);
		if (user != null && !user.equals("")) {
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() == RequestorType.PROXY) {
						return new PasswordAuthentication(user, pwd == null ? new char[0] : pwd.toCharArray());
					}
					return null;
				}
			});
		} else {
			Authenticator.setDefault(null);
		}
	}
}
