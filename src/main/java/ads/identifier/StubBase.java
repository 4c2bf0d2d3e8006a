package ads.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The local side of a binder interface: the object is its own binder.
 */
public abstract class StubBase extends Binder implements IInterface {
  @Override
  public IBinder asBinder() {
    // The object is its own binder, so no separate binder is held.
    return this;
  }
}
