package tormemex.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BinderFlagsCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.t(parcel);
      boolean secondFlag = false;
      IBinder binder = null;
      boolean firstFlag = false;
      String text = null;

      while(parcel.dataPosition() < end) {
         int header = SafeParcelReader.m(parcel);
         int fieldId = SafeParcelReader.h(header);
         if(fieldId != 1) {
            if(fieldId != 2) {
               if(fieldId != 3) {
                  if(fieldId != 4) {
                     SafeParcelReader.s(parcel, header);
                  } else {
                     secondFlag = SafeParcelReader.i(parcel, header);
                  }
               } else {
                  firstFlag = SafeParcelReader.i(parcel, header);
               }
            } else {
               binder = SafeParcelReader.n(parcel, header);
            }
         } else {
            text = SafeParcelReader.d(parcel, header);
         }
      }

      SafeParcelReader.g(parcel, end);
      return new DialogHelper(text, binder, firstFlag, secondFlag);
   }

   @Override
   public final Object[] newArray(int size) {
      return new DialogHelper[size];
   }
}
