package net.jalnero.junos.pulse.android.aidl;

import android.os.Binder;
import android.os.IBinder;

/**
 * Client-side base of ValidationCallback; subclasses implement onResult.
 */
public abstract class ResultCallback extends Binder implements ValidationCallback
{
  private static final String DESCRIPTOR = "net.jalnero.junos.pulse.android.aidl.ValidationCallback";

  public ResultCallback()
  {
    attachInterface(this, DESCRIPTOR);
  }

  public IBinder asBinder()
  {
    return this;
  }
}
