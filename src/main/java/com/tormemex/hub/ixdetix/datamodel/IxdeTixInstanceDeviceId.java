/*
 * Wraps a device identifier as a String and records whether it came from a number or from text.
 * Equality and hashing use both parts, so the same digits supplied each way stay different ids.
 */
package com.tormemex.hub.ixdetix.datamodel;

public class IxdeTixInstanceDeviceId implements Cloneable {
    private String value;
    private boolean fromString;

    /**
     * Integer.toString stores the digits, and a null argument throws NullPointerException here.
     */
    public IxdeTixInstanceDeviceId(Integer value) {
        this.value = value.toString();
        fromString = false;
    }

    public IxdeTixInstanceDeviceId(String value) {
        this.value = value;
        fromString = true;
    }

    @Override
    public IxdeTixInstanceDeviceId clone() {
        IxdeTixInstanceDeviceId cloned = null;
        try {
            cloned = (IxdeTixInstanceDeviceId) super.clone();
        } catch (CloneNotSupportedException ex) {

        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IxdeTixInstanceDeviceId other = (IxdeTixInstanceDeviceId) obj;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        if (fromString != other.fromString)
            return false;
        return true;
    }

    /**
     * 1231 and 1237 are the values Boolean.hashCode gives for true and false. For value "5" (hash
     * 53), the String route gives 31*(31+53)+1231 = 3835 and the Integer route gives 3841.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        result = prime * result + ((fromString) ? 1231 : 1237);
        return result;
    }


    public String getValue() {
        return value;
    }

    public boolean getFromString() {
        return fromString;
    }

    /**
     * Returns the stored text, which is null when the String constructor was given null.
     */
    @Override
    public String toString() {
        return value;
    }
}
