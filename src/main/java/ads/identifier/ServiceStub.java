/*
 * Converts a binder to the service interface: null gives null, a local implementation found under
 * the descriptor is returned as is, and any other binder is wrapped in a proxy that calls it
 * remotely.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class ServiceStub extends StubBase implements AdvertisingIdService {
  public static AdvertisingIdService asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    if (iInterface instanceof AdvertisingIdService) {
      return (AdvertisingIdService)iInterface;
    }
    return new ServiceProxy(binder);
  }
}
