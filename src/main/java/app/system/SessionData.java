package app.system;

/**
 * Static data of a crash-report session.
 */
public abstract class SessionData {
    /**
     * The operating system the session runs on.
     */
    public abstract static class OsInfo {
        /**
         * Subclasses supply all values; this type keeps no state.
         */
        public abstract String getOsRelease();

        public abstract String getOsCodeName();

        public abstract boolean isRooted();
    }
}
