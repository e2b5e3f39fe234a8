/*
 * Holds the signed-in user's settings and a device identifier, stored in the "miya_config"
 * SharedPreferences. refresh() and update() copy every private, non-static, non-transient field to
 * and from preferences by reflection, using the field name as the key; transient fields live only
 * in memory. The device id is also kept under "deviceId" plus the username. The constructor builds
 * the id, derives an 8-character message prefix from it, and reads channel and from values from
 * the APK manifest.
 */
package com.zennelio.miya.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class Config {

	private String username;
	private String name;
	private String password;
	private String pic;
	private String sessionToken;
	/**
	 * Transient, so listFields skips it and it is never persisted. It is set only by initChannel
	 * from the manifest "fromid" attribute, or through setFrom.
	 */
	private transient String from;
	private String deviceId;
	private transient Context context;
	private transient SharedPreferences sp;
	private transient String msgPrefix;
	private transient String channel;

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Order matters. refresh() creates sp and loads any saved deviceId. initDeviceId keeps a
	 * loaded id and writes a new one through sp. initMsgPrefix needs deviceId to be non-null.
	 */
	public Config(Context context) {
		this.context = context;
		this.refresh();
		initDeviceId(context, false);
		initMsgPrefix();
		initChannel();
	}

	/**
	 * Opens the installed APK as a jar and reads the main manifest attributes "channel" and
	 * "fromid". On IOException both stay unset. A missing channel becomes "test", but from gets no
	 * default and may stay null.
	 */
	private void initChannel() {
		try {
			String sourceDir = context.getApplicationInfo().sourceDir;
			@SuppressWarnings("resource")
			JarFile jarfile = new JarFile(sourceDir);
			Manifest manifest = jarfile.getManifest();
			Attributes mainAttributes = manifest.getMainAttributes();
			channel = mainAttributes.getValue("channel");
			if (channel == null) {
				channel = (String) mainAttributes.get("channel");
			}
			from= mainAttributes.getValue("fromid");
			if(from==null){
				from= (String) mainAttributes.get("fromid");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (channel == null) {
			channel ="test";
		}
	}

	// 获取消息编号前缀8位
	private void initMsgPrefix() {
		// Decimal hashCode of the device id, left-padded with '0' and cut to 8 characters. For
		// example, hash 12345 gives "00012345", and 1234567890 gives "12345678".
		msgPrefix = Integer.toString(deviceId.hashCode());
		if (msgPrefix.length() < 8) {
			char[] a8 = new char[8 - msgPrefix.length()];
			for (int i = 0; i < a8.length; i++) {
				a8[i] = '0';
			}
			msgPrefix = new String(a8) + msgPrefix;
		}
		msgPrefix = msgPrefix.substring(0, 8);
	}

	/**
	 * 初始化deviceId
	 * 
	 * @param context
	 *            android context
	 * @param create
	 *            true:当deviceId为空或者长度小于20位时重新生成deviceId. false:只有
	 *            deviceId为空时,才自动由硬件设备计算出deviceId
	 * @return 是否重新生成了deviceId
	 */
	public boolean initDeviceId(Context context, boolean create) {
		try {
			// Generates a new id only when none is loaded, or when create is true and the id is
			// under 20 characters. Otherwise it returns false without writing anything.
			if (TextUtils.isEmpty(deviceId)
					|| (create && deviceId.length() < 20)) {
				deviceId = "";
				String tmDevice = "";
				String tmSerial = "";
				String androidId = "";
				String mac = "";
				tmSerial = android.os.Build.SERIAL;
				androidId = getAndroidId();
				tmDevice = getDeciceId();
				mac = getMacAddress();
				// Falls back to the MAC address only when the android id, serial and IMEI are all
				// empty. If the MAC is empty too, random hex ints are appended until the id has at
				// least 20 characters.
				if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(tmDevice)
						&& TextUtils.isEmpty(tmSerial)) {
					if (TextUtils.isEmpty(mac) == false) {
						deviceId = getFormatDeviceId(mac);
					} else {
						Random random = new Random();
						while (deviceId.length() < 20) {
							deviceId += Integer.toHexString(random.nextInt());
						}
					}
				} else {
					// Joins the android id, serial and IMEI in that order, then pads the result to
					// 20 characters.
					deviceId = androidId + tmSerial + tmDevice;
					deviceId = getFormatDeviceId(deviceId);
				}
			} else {
				return false;
			}
			// Stored under "deviceId" plus the username, the key refresh() checks first.
			sp.edit().putString("deviceId" + getUsername(), deviceId).commit();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			Random random = new Random();
			deviceId = "";
			while (deviceId.length() < 20) {
				deviceId += Integer.toHexString(random.nextInt());
			}
			sp.edit().putString("deviceId" + getUsername(), deviceId).commit();
			return true;
		}
	}

	/**
	 * Right-pads with '0' to 20 characters, so "abc123" becomes "abc12300000000000000". Inputs of
	 * 20 or more characters are returned unchanged.
	 */
	private String getFormatDeviceId(String deviceId2) {
		if (deviceId2.length() < 20) {
			while (deviceId2.length() < 20) {
				deviceId2 += "0";
			}
		}
		return deviceId2;
	}

	/**
	 * Takes the first "busybox ifconfig" line containing "HWaddr" and keeps the text after that
	 * word, minus the line's last character. Lowercasing applies only if more than one character
	 * remains, and the result is trimmed. It returns "" when no line matches.
	 */
	private String getMacAddress() {
		String mac = "";
		try {
			mac = callCmd("busybox ifconfig", "HWaddr");
			if (mac == null) {
				return "";
			}
			if (mac.length() > 0 && mac.contains("HWaddr")) {
				String hwaddr = mac.substring(mac.indexOf("HWaddr") + 6, mac.length() - 1);
				if (hwaddr.length() > 1) {
					mac = hwaddr.toLowerCase();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mac = mac.trim();
		return mac;
	}

	/**
	 * 获取android id
	 */
	private String getAndroidId() {
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		return androidId;
	}

	/**
	 * 获得设备IMEI 非手机设备上面不一定要有device
	 */
	private String getDeciceId() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = tm.getDeviceId();

		return tmDevice;
	}

	// 执行命令,返回第一行包含filter的输出
	private String callCmd(String cmd, String filter) {
		String result = "";
		String line = "";
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(process
					.getInputStream());
			BufferedReader br = new BufferedReader(is);

			while ((line = br.readLine()) != null
					&& line.contains(filter) == false) {
			}

			result = line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getMsgPrefix() {
		return msgPrefix;
	}

	/**
	 * Writes each persisted field as a string under its own name. A field that throws, for example
	 * a null value, is skipped by the catch, and the remaining fields are still committed.
	 */
	public void update() {
		SharedPreferences.Editor editor = sp.edit();
		for (Field field : listFields()) {
			try {
				editor.putString(field.getName(), field.get(this).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.commit();
	}

	/**
	 * Changes only the stored preference; the in-memory sessionToken field keeps its old value
	 * until refresh().
	 */
	public void updateSessionToken(String sessionToken) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("sessionToken", sessionToken);
		editor.commit();
	}

	/**
	 * Blanks username and password in memory, then persists all fields, so the saved credentials
	 * become empty strings.
	 */
	public void clear() {
		username = "";
		password = "";
		update();
	}

	/**
	 * Must run before any method that uses sp. Each persisted field is loaded with a "" default,
	 * so keys that were never saved become empty strings rather than null.
	 */
	public void refresh() {
		sp = this.context.getSharedPreferences("miya_config",
				Context.MODE_PRIVATE);
		for (Field field : listFields()) {
			try {
				field.set(this, sp.getString(field.getName(), ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Prefers the per-user id key and falls back to the plain "deviceId" key when that is
		// empty.
		deviceId = sp.getString("deviceId" + getUsername(), "");
		if ("".equals(deviceId)) {
			deviceId = sp.getString("deviceId", "");
		}
	}

	/**
	 * 返回有效的字段 private & !transient & !static
	 */
	private List<Field> listFields() {
		// setAccessible lets refresh() and update() read and write the private fields. Here those
		// are username, name, password, pic, sessionToken and deviceId.
		List<Field> list = new ArrayList<Field>();
		for (Field field : getClass().getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isPrivate(mod) && !Modifier.isStatic(mod)
					&& !Modifier.isTransient(mod)) {
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
