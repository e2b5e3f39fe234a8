/*
 * Keeps a String-keyed map of values saved to one file with Java serialization. open sets the file
 * and loads any map already stored there, and every put or remove then rewrites the whole map to
 * that file. getObject reads a stored string as Base64 and deserializes the object inside it.
 * Without a prior open, changes stay in memory only.
 */
package com.mob.tools.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public final class PersistentStore {
	private File file;
	private HashMap<String, Object> map;

	/**
	 * If the file is absent, map stays null until the first put; a read failure is logged and
	 * leaves map as it was.
	 */
	public final void open(String path) {
		try {
			if (!TextUtils.isEmpty(path)) {
				file = new File(path);
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					ObjectInputStream ois = new ObjectInputStream(fis);
					map = (HashMap) ois.readObject();
					ois.close();
				}
			}
		} catch (Throwable e) {
			Logger.warn(e);
		}
	}

	private void put(String key, Object value) {
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		map.put(key, value);
	}

	private Object get(String key) {
		return map == null ? null : map.get(key);
	}

	/**
	 * Returns 0 both for a missing key and for a value that is not a Long.
	 */
	public final long getLong(String key) {
		Object o = get(key);
		if (o == null) {
			return 0;
		}
		if (o instanceof Long) {
			return (Long) o;
		}
		return 0;
	}
	
	public final void putLong(String key, Long value) {
		put(key, value);
		save();
	}
	
	public final void putString(String key, String value) {
		put(key, value);
		save();
	}

	private void save() {
		if (map == null || file == null) {
			return;
		}
		try { // 保存cache的数据到本地
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// The monitor on map keeps saves in this process from overlapping, while the file lock
			// guards against other processes; closing the stream also releases the lock.
			synchronized (map) {
				// 序列化map
				FileOutputStream fos = new FileOutputStream(file, true);
				// If another process holds the file lock the write is skipped; the file
				// is opened for append and only truncated once the lock is held.
				if (fos.getChannel().tryLock() != null) {
					// After truncation the appending stream writes from offset 0, so the file
					// holds only the new map.
					fos.getChannel().truncate(0);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(map);
					oos.flush();
					oos.close();
				} else {
					// 不保存了
					fos.close();
				}
			}
		} catch (Throwable t) {
			Logger.warn(t);
		}
	}
	
	public final void remove(String key) {
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		map.remove(key);
		save(); 
	}
	
	public final Object getObject(String key) {
		try {
			Object o = get(key);
			// A value that is not a String is turned into text with String.valueOf before it is
			// decoded, and empty text yields null.
			String objString = o == null ? null : (o instanceof String ? (String) o : String.valueOf(o));
			if (TextUtils.isEmpty(objString)) {
				return null;
			}
			
			byte[] byteArray = Base64.decode(objString, Base64.NO_WRAP);
			ByteArrayInputStream iis = new ByteArrayInputStream(byteArray);
			ObjectInputStream ois = new ObjectInputStream(iis);
			Object result = ois.readObject();
			ois.close();
			
			return result;
		} catch (Throwable e) {
			Logger.warn(e);
			return null;
		}
	}
}
