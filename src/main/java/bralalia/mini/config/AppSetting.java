/*
 * Keeps app preferences in the app_setting store through Native: screen light, drag mode, a
 * first-run flag, arbitrary cache keys and a proxy stored as a serialized object. getInstance
 * shares one instance, built with the first context passed. The constructor loads stored values
 * into fields, falling back to 0.8 and 1. Each setter updates its field and writes a string form
 * at once, and setting a proxy also pushes it into Configuration.
 */
package bralalia.mini.config;

import android.content.Context;
import android.content.SharedPreferences;

import bralalia.mini.client.Configuration;
import bralalia.mini.storage.Native;

public class AppSetting {
	private static AppSetting instance = null;
	private Native nat;
	private Context context;
	private final String configName = "app_setting";
	private final String pageKey = "page";
	private final String screenLightKey = "screen_light";
	private final String themeKey = "theme";
	private final String dragModeKey = "drag_mode";
	private final String defaultImgKey = "default_img";
	private final String proxyKey = "proxy";
	
	private float screenLight = 0.8f;
	private int dragMode = 1;
	
	private ProxyParameter proxyParameter;
	
	/**
	 * Synchronized so concurrent first calls create a single instance; contexts passed on later
	 * calls are ignored.
	 */
	public static synchronized AppSetting getInstance(Context context) {
		if (instance == null) {
			instance = new AppSetting(context);
		}
		return instance;
	}
	
	public AppSetting(Context context){
		this.context = context;
		init();
	}
	
	private void init(){	
		this.nat = new Native(context);
		SharedPreferences sp = nat.get(configName);
		if(sp != null){
			if(sp.contains(screenLightKey)){
				// Values are stored as strings and parsed back here; a non-numeric stored value
				// throws NumberFormatException.
				screenLight = Float.parseFloat(sp.getString(screenLightKey, "0.8"));
			}
			if(sp.contains(dragModeKey)){
				String str = sp.getString(dragModeKey, "1");
				dragMode = Integer.parseInt(str);
			}
			if(sp.contains(proxyKey)){
				String str = sp.getString(proxyKey, "");
				if(!str.equals("")){
					proxyParameter = (ProxyParameter)nat.toObject(str);
				}
			}
		}
	}
	
	public float getScreenLight(){
		return screenLight;
	}
	
	public void setScreenLight(float val){
		screenLight = val;
		nat.save(configName, screenLightKey, screenLight + "");
	}
	
	public int getDragMode(){
		return dragMode;
	}
	
	public void setDragMode(int val){
		dragMode = val;
		nat.save(configName, dragModeKey, dragMode + "");
	}
	
	public void setCacheSign(String key, String val) {
		nat.save(configName, key, val);
	}
	
	public String getCacheSign(String key) {
		return nat.get(configName, key);
	}

	public void setDefaultImg(int val) {
		nat.save(configName, defaultImgKey, val + "");
	}
	
	/**
	 * An empty stored value maps to -1, the marker the activity's initData checks to seed
	 * defaults.
	 */
	public int getDefaultImg() {
		String val =  nat.get(configName, defaultImgKey);
		return val.equals("") ? -1 : Integer.parseInt(val);
	}

	/**
	 * Re-reads the stored proxy on each call so it reflects the latest save, and falls back to a
	 * new ProxyParameter so callers never get null.
	 */
	public ProxyParameter getProxyParameter() {
		SharedPreferences sp = nat.get(configName);
		if(sp.contains(proxyKey)){
			String str = sp.getString(proxyKey, "");
			if(!str.equals("")){
				proxyParameter = (ProxyParameter)nat.toObject(str);
			}
		}
		if(proxyParameter == null){
			proxyParameter = new ProxyParameter();
		}
		return proxyParameter;
	}
	
	/**
	 * A null argument changes and saves nothing; an enabled proxy is applied, while a disabled one
	 * clears Configuration with four empty strings.
	 */
	public void setProxyParameter(ProxyParameter p) {
		if(p != null){
			proxyParameter = p;
			nat.saveObject(configName, proxyKey, p);
			
			if(p.isUse()){
				Configuration.changeProperty(p.getIp(), p.getPort(), p.getUser(), p.getPwd());
			}
			else{
				Configuration.changeProperty("", "", "", "");
			}
		}
	}
}
