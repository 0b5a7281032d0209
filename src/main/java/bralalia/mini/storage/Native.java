/*
 * Keeps string key/value pairs in private SharedPreferences files, where each fileName picks a
 * file that is reopened through the context on every call. Writes go through an Editor and are
 * finished with commit, which writes synchronously. Reads return "" for a missing key. Objects are
 * stored by Java-serializing them, Base64-encoding the bytes with Commons Codec and saving the
 * text, and getObject reverses those steps. The empty string stands for both "absent" and
 * "serialization failed", so a stored "" reads back as a null object.
 */
package bralalia.mini.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

/**
 * 本地K/V存储类
 *
 */
public class Native {
	/**
	 * Held for every getSharedPreferences lookup; no preferences instance is cached, so each
	 * method opens its file by name.
	 */
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public Native(Context context) {
		this.context = context;
	}

	/**
	 * 批量保存K、V
	 * 
	 * @param fileName
	 * @param keyVals
	 */
	public void save(String fileName, Map<String, String> keyVals) {
		// MODE_PRIVATE keeps the file readable only by this app.
		SharedPreferences MyPreferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();

		Set<String> keys = keyVals.keySet();
		Iterator<String> it = keys.iterator();

		while (it.hasNext()) {
			String key = it.next();
			String val = keyVals.get(key);
			editor.putString(key, val);
		}
		// All entries from the map go out in this one commit, so they are written together; the
		// boolean commit returns is not passed back to the caller.
		editor.commit();
	}

	/**
	 * 根据傳進來的值，把數據保存成XML文件
	 * 
	 * @param fileName
	 * @param key
	 * @param val
	 */
	public void save(String fileName, String key, String val) {
		SharedPreferences MyPreferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();

		editor.putString(key, val);
		editor.commit();
	}

	/**
	 * 返回一个SharedPreferences
	 * 
	 * @param filename
	 */
	public SharedPreferences get(String filename) {
		SharedPreferences preferences = context.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		return preferences;
	}

	/**
	 * 根據傳進來的key對應的value
	 * 
	 * @param fileName
	 * @param key
	 */
	public String get(String fileName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// A missing key and a key stored as "" both come back as "".
		String str = preferences.getString(key, "");
		return str;
	}

	/**
	 * 批量取值
	 * 
	 * @param fileName
	 * @param keys
	 */
	public Map<String, String> get(String fileName, List<String> keys) {
		// The result holds one entry per distinct requested key, with "" for absent keys; repeated
		// keys collapse into one entry.
		Map<String, String> keyVals = new HashMap<String, String>();

		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		for (String key : keys) {
			String str = preferences.getString(key, "");
			keyVals.put(key, str);
		}

		return keyVals;
	}

	/**
	 * 根據傳進來的值擦除數據
	 * 
	 * @param fileName
	 */
	public void del(String fileName) {
		SharedPreferences MyPreferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		if (MyPreferences != null) {
			SharedPreferences.Editor editor = MyPreferences.edit();
			// Removes every key in the named file; other files are untouched.
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * 根據文件名和key删除数据
	 * 
	 * @param fileName
	 * @param key
	 */
	public void del(String fileName, String key) {
		SharedPreferences MyPreferences = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		if (MyPreferences != null) {
			SharedPreferences.Editor editor = MyPreferences.edit();
			// Drops only this key; the rest of the file stays.
			editor.remove(key);
			editor.commit();
		}
	}

	/**
	 * 保存一个对象
	 * 
	 * @param fileName
	 * @param key
	 * @param val
	 * @return bool
	 */
	public boolean saveObject(String fileName, String key, Object val) {
		boolean result = false;

		try {
			// Calls the serializing toString(Object) overload below, not Object.toString.
			String ret = this.toString(val);
			// toString yields "" when serialization fails. The write is then skipped and false is
			// returned.
			if (!ret.equals("")) {
				this.save(fileName, key, ret);
				result = true;
			}
		} catch (Exception e) {

		}

		// Also false when save or serialization throws, since the catch block swallows it.
		return result;
	}

	/**
	 * 获取一个对象
	 * 
	 * @param fileName
	 * @param key
	 * @return Object
	 */
	public Object getObject(String fileName, String key) {

		String ret = this.get(fileName, key);
		// toObject can itself return null on a bad or unreadable value, so null means either "no
		// such key" or "could not deserialize".
		return ret.equals("") ? null : this.toObject(ret);
	}

	/**
	 * 字符串转换对象
	 * 
	 * @param str
	 * @return Object
	 */
	public Object toObject(String str) {
		Object obj = null;

		// The input must be text produced by toString(Object); Base64 text is ASCII, so the
		// platform charset in getBytes does not change the bytes.
		byte[] base64Bytes = Base64.decodeBase64(str.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				obj = ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Stays null when the class is not found or the stream is corrupt; errors are printed, not
		// thrown.
		return obj;
	}

	/**
	 * 对象转换字符串
	 * 
	 * @param obj
	 * @return String
	 */
	public String toString(Object obj) {
		String ret = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			// obj and everything it references must be Serializable; otherwise writeObject throws
			// an IOException and "" is returned.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// Base64 turns every 3 bytes into 4 characters, so for example 30 serialized bytes
			// become a 40-character string.
			ret = new String(Base64.encodeBase64(baos.toByteArray()));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

}
