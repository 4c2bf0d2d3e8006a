/*
 * Holds the remote binder and the interface descriptor, and gives subclasses the two steps of each
 * call: obtain a request stamped with the descriptor, then transact and hand back the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxyBase implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected final Parcel obtainRequestParcel() {
    Parcel data = Parcel.obtain();
    // The interface token lets the receiving side check that the request is meant for this
    // interface.
    data.writeInterfaceToken(this.descriptor);
    return data;
  }

  /**
   * Sends a synchronous transaction (flags 0) and returns the reply after rethrowing any exception
   * the service wrote into it; the request is recycled in the finally block, while the caller must
   * recycle the returned reply.
   */
  protected final Parcel transactAndRead(int code, Parcel request)
      throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      this.binder.transact(code, request, reply, 0);
      reply.readException();
    } catch (RuntimeException error) {
      // The reply is recycled before the exception propagates, because the caller never receives
      // it.
      reply.recycle();
      throw error;
    } finally {
      request.recycle();
    }
    return reply;
  }

  protected ServiceProxyBase(IBinder target, String interfaceName) {
    this.binder = target;
    // The descriptor is always the advertising id service, whatever interfaceName says.
    this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
  }

  @Override
  public final IBinder asBinder() {
    return this.binder;
  }
}
