// A plain stand-in for Baidu location (BDLocationListener), for this app.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
