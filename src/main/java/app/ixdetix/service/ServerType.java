package app.ixdetix.service;

/**
 * Which hub and account service the app talks to.
 */
public enum ServerType {
    PRODUCTION,
    DEVELOPMENT;

    /**
     * The type of that name, in any case; an unknown name gives PRODUCTION.
     */
    public static ServerType fromName(String name) {
        for (ServerType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return PRODUCTION;
    }
}
