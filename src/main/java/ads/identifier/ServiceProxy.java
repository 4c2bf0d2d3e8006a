/*
 * Client-side proxy that turns each service call into a binder transaction, using the base class
 * to build the request and to send it and read the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ServiceProxy extends ServiceProxyBase implements AdvertisingIdService {
  ServiceProxy(IBinder remote) {
    super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final String getId() throws RemoteException {
    Parcel request = obtainRequestParcel();
    // Transaction code 1 asks for the id; the reply holds one string, and this method owns and
    // recycles the reply parcel.
    Parcel reply = transactAndRead(1, request);
    String id = reply.readString();
    reply.recycle();
    return id;
  }

  @Override
  public final boolean isLimitAdTrackingEnabled(boolean includeSettingsFlag) throws RemoteException {
    Parcel request = obtainRequestParcel();
    ParcelHelper.writeBoolean(request, true);
    // Transaction code 2 returns a single boolean, read with the helper that matches how booleans
    // are written.
    Parcel reply = transactAndRead(2, request);
    boolean limited = ParcelHelper.readBoolean(reply);
    reply.recycle();
    return limited;
  }
}
