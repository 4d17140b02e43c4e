/*
 * Broadcast receiver that logs the action of each received intent and reads the NetworkInfo under
 * the networkInfo extra to test whether its state is CONNECTED.
 */
package net.jalnero.junos.pulse.android.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import net.jalnero.junos.pulse.android.core.FileLogger;

public class NetworkStateReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) 
  {
    FileLogger.debug("action: " + intent.getAction());

    NetworkInfo info = (NetworkInfo) intent.getParcelableExtra("networkInfo");
    // The extra may be absent, so info is checked for null before its state is read.
    if (info != null)
    {
      NetworkInfo.State state = info.getState();
      {
        if (state.equals(NetworkInfo.State.CONNECTED))
        {
        }
      }
    }  
  }
}
