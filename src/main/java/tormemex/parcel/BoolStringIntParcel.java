package tormemex.parcel;

/**
 * A reply read from a parcel: a result flag, a message and two status values.
 */
public final class BoolStringIntParcel {
   private final boolean flag;
   private final String text;
   private final int firstValue;
   private final int secondValue;

   /**
    * Package-private, so only classes in tormemex.parcel can build one.
    */
   BoolStringIntParcel(boolean flag, String text, int firstValue, int secondValue) {
      this.flag = flag;
      this.text = text;
      this.firstValue = firstValue;
      this.secondValue = secondValue;
   }
}
