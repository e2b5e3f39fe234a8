/*
 * Starts a Baidu location client that reports each fix to the caller's handler through
 * LocationReceiver.
 */
package com.zennelio.miya.uitls;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public final class LocationHelper
{
  private Context context;
  public LocationClient locationClient = null;
  Handler handler;

  public LocationHelper(Context paramContext, Handler paramHandler) {
    this.context = paramContext;
    this.handler = paramHandler;
  }

  public final void start() {
    // Each call builds a new client and replaces the one held in this field.
    this.locationClient = new LocationClient(this.context);
    this.locationClient.registerLocationListener(new LocationReceiver(this));
    LocationClientOption localLocationClientOption = new LocationClientOption();
    localLocationClientOption.setCoorType("bd09ll");
    // Asks for bd09ll coordinates with an address, in high-accuracy mode, every 1500 ms.
    localLocationClientOption.setScanSpan(1500);
    localLocationClientOption.setIsNeedAddress(true);
    localLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    this.locationClient.setLocOption(localLocationClientOption);
    this.locationClient.start();
  }
}
