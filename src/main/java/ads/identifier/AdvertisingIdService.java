/*
 * Declares the two calls a client makes to the advertising id service over a binder.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
  String getId() throws RemoteException;

  boolean isLimitAdTrackingEnabled(boolean includeSettingsFlag) throws RemoteException;
}
