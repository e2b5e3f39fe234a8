/*
 * Forwards each location fix to the owning LocationHelper's handler as a pooled Message.
 */
package com.zennelio.miya.uitls;

import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

final class LocationReceiver
  implements BDLocationListener
{
  final LocationHelper owner;

  LocationReceiver(LocationHelper paramLocationHelper)
  {
    this.owner = paramLocationHelper;
  }

  @Override
  public final void onReceiveLocation(BDLocation paramBDLocation)
  {
    Message localMessage = Message.obtain();
    // The handler must match what against 201581 to pick out these messages, and it reads the
    // BDLocation from obj.
    localMessage.what = 201581;
    localMessage.obj = paramBDLocation;
    owner.handler.sendMessage(localMessage);
  }
}
