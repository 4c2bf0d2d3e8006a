package tormemex.parcel;

import android.os.IBinder;

/**
 * A query read from a parcel: the calling package, its binder and two flags.
 */
public final class BinderFlagsParcel {
   private final String text;
   private final IBinder binder;
   private final boolean firstFlag;
   private final boolean secondFlag;

   /**
    * Package-private, so only classes in tormemex.parcel can build one.
    */
   BinderFlagsParcel(String text, IBinder binder, boolean firstFlag, boolean secondFlag) {
      this.text = text;
      this.binder = binder;
      this.firstFlag = firstFlag;
      this.secondFlag = secondFlag;
   }
}
