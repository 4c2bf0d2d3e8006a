/*
 * Rebuilds a BoolStringIntParcel from SafeParcel-encoded data, reading fields by id up to the end
 * found from the object header: 1 is the flag, 2 the string, 3 the first int and 4 the second.
 * Absent fields default to false, null or 0, and unknown ids are skipped.
 */
package tormemex.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BoolStringIntCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      boolean flag = false;
      int firstValue = 0;
      String text = null;
      int secondValue = 0;

      // A repeated id overwrites the earlier value, since each read simply reassigns.
      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         int fieldId = SafeParcelReader.getFieldId(header);
         if(fieldId != 1) {
            if(fieldId != 2) {
               if(fieldId != 3) {
                  if(fieldId != 4) {
                     SafeParcelReader.skipUnknownField(parcel, header);
                  } else {
                     secondValue = SafeParcelReader.readInt(parcel, header);
                  }
               } else {
                  firstValue = SafeParcelReader.readInt(parcel, header);
               }
            } else {
               text = SafeParcelReader.createString(parcel, header);
            }
         } else {
            flag = SafeParcelReader.readBoolean(parcel, header);
         }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new BoolStringIntParcel(flag, text, firstValue, secondValue);
   }

   @Override
   public final Object[] newArray(int size) {
      // Returns a typed array whose slots are all null.
      return new BoolStringIntParcel[size];
   }
}
