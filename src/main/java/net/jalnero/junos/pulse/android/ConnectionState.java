/*
 * Tracks whether a connection is up or pending, and remembers across restarts whether it was
 * connected. Every markConnected and markDisconnected writes the connected flag to the private
 * "Connection" preferences; the constructor reads the earlier stored value into wasConnected, yet
 * always starts disconnected and not pending.
 */
package net.jalnero.junos.pulse.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class ConnectionState
implements ConnectionStatus {
     private static String PREFS_NAME = "Connection";
     private static String STATUS_KEY = "ConnectionStatus";

     private Context context = null;
     private volatile boolean connected;
     private volatile boolean pending;
     private boolean wasConnected;
     public ConnectionState(Context context) {
          this.context = context;
          SharedPreferences cookies = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
          // Read only here; consumeWasConnected hands it out a single time.
          wasConnected = cookies.getBoolean(STATUS_KEY, false);
          connected = false;
          pending = false;
     }
     /**
      * commit writes synchronously; context comes from the constructor, so the null check matters
      * only for a null argument.
      */
     private void persistState() {
          if (context != null) {
               SharedPreferences cookies = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
               SharedPreferences.Editor ed = cookies.edit();
               ed.putBoolean(STATUS_KEY, connected);
               ed.commit();
          }
     }
     @Override
     public final boolean isPending() {
          return pending;
     }
     @Override
     public final void setPending(boolean pending) {
          this.pending = pending;
     }
     @Override
     public final boolean isConnected() {
          return connected;
     }
     @Override
     public final void markConnected() {
          connected = true;
          persistState();
     }
     @Override
     public final void markDisconnected() {
          connected = false;
          persistState();
          // Pending is cleared after the write, so a disconnect ends any pending attempt, while
          // markConnected leaves pending as it was.
          pending = false;
     }
     @Override
     public final boolean consumeWasConnected() {
         boolean result;
         result = wasConnected;
         wasConnected = false;
         return result;
     }
}
