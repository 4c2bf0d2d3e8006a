/*
 * Immutable value holding an OS release, a code name and a rooted flag behind the
 * SessionData.OsInfo getters, with value-based equality, hashing and a readable toString.
 */
package app.system;

final class OsData extends SessionData.OsInfo {
    private final String osRelease;
    private final String osCodeName;
    private final boolean rooted;

    /**
     * Both strings are required; osRelease is checked first, so a call with both null reports
     * osRelease.
     */
    OsData(String osRelease, String osCodeName, boolean rooted) {
        if (osRelease == null) {
            throw new NullPointerException("Null osRelease");
        } else {
            this.osRelease = osRelease;
            if (osCodeName == null) {
                throw new NullPointerException("Null osCodeName");
            } else {
                this.osCodeName = osCodeName;
                this.rooted = rooted;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else {
            // Equality holds against any OsInfo implementation, compared through its getters, not
            // only against another OsData.
            if (o instanceof SessionData.OsInfo) {
                SessionData.OsInfo that = (SessionData.OsInfo)o;
                return this.osRelease.equals(that.getOsRelease()) && this.osCodeName.equals(that.getOsCodeName()) && this.rooted == that.isRooted();
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and XORs in each field's hash in declaration order; 1231 and 1237
        // are the values Boolean.hashCode gives for true and false.
        int h = 1;
        h *= 1000003;
        h ^= this.osRelease.hashCode();
        h *= 1000003;
        h ^= this.osCodeName.hashCode();
        h *= 1000003;
        h ^= this.rooted ? 1231 : 1237;
        return h;
    }

    @Override
    public boolean isRooted() {
        return this.rooted;
    }

    @Override
    public String getOsCodeName() {
        return this.osCodeName;
    }

    @Override
    public String getOsRelease() {
        return this.osRelease;
    }

    @Override
    public String toString() {
        return "OsData{osRelease=" + this.osRelease + ", osCodeName=" + this.osCodeName + ", isRooted=" + this.rooted + "}";
    }
}
