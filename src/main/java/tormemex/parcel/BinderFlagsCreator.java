/*
 * Rebuilds a BinderFlagsParcel from SafeParcel-encoded data. It reads the object header to find
 * the end position, then reads fields by id until it reaches that position: 1 is the string, 2 the
 * binder, 3 the first flag and 4 the second. Missing fields keep null or false, and ids may arrive
 * in any order.
 */
package tormemex.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BinderFlagsCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      boolean secondFlag = false;
      IBinder binder = null;
      boolean firstFlag = false;
      String text = null;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         if(fieldId != 1) {
            if(fieldId != 2) {
               if(fieldId != 3) {
                  if(fieldId != 4) {
                     // Unknown ids are skipped by their encoded size rather than rejected.
                     SafeParcelReader.skipUnknownField(parcel, header);
                  } else {
                     secondFlag = SafeParcelReader.readBoolean(parcel, header);
                  }
               } else {
                  firstFlag = SafeParcelReader.readBoolean(parcel, header);
               }
            } else {
               binder = SafeParcelReader.readIBinder(parcel, header);
            }
         } else {
            text = SafeParcelReader.createString(parcel, header);
         }
      }

      // Throws if reading did not stop exactly at the object's end.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new BinderFlagsParcel(text, binder, firstFlag, secondFlag);
   }

   @Override
   public final Object[] newArray(int size) {
      return new BinderFlagsParcel[size];
   }
}
