// A plain stand-in for Baidu location (LocationClient), for this app: after start() it gives its listener one fix, on the main thread, taken from the system property miya.location ("lat,lng,province,city,district").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static final String LOCATION_PROPERTY = "miya.location";
	private static final String DEFAULT_LOCATION = "39.9593,116.2985,北京市,北京市,海淀区";

	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Each start() posts one fix read from the property. A scan span brings no further fixes here,
	 * where Baidu's client would repeat them.
	 */
	public void start() {
		started = true;
		final BDLocation location = readLocation();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private static BDLocation readLocation() {
		String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",", -1);
		String province = parts[2].trim();
		String city = parts[3].trim();
		String district = parts[4].trim();
		String addrStr = province.equals(city) ? province + district : province + city + district;
		return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), city, addrStr);
	}
}
