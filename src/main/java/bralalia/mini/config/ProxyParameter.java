/*
 * Holds the proxy choice the menu dialog edits: a use flag, host, port and credentials, all kept
 * as plain strings.
 */
package bralalia.mini.config;

import java.io.Serializable;

/**
 * The HTTP proxy the app's requests go through when use is set. AppSetting stores it serialized.
 */
public class ProxyParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The defaults describe no proxy, and the getters return "" rather than null until a setter
	 * stores null.
	 */
	private boolean use = false;
	private String ip = "";
	private String port = "";
	private String user = "";
	private String pwd = "";

	public boolean isUse() {
		return use;
	}

	public void setUse(boolean use) {
		this.use = use;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
