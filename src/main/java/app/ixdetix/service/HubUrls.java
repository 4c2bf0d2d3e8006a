package app.ixdetix.service;

import java.util.Locale;

/**
 * The hub's WebSocket URIs and the account service's URLs. They are settings (system properties);
 * unset, they point at this machine:
 * <ul>
 * <li>reportit.hub.production / reportit.hub.development: the hubs of that server type, primary,
 * secondary and tertiary, comma-separated (a shorter list repeats its last entry), each a base such
 * as ws://127.0.0.1:8090. A hub serves its control socket at /hub and its PPM socket at /ppm.</li>
 * <li>reportit.backend.production / reportit.backend.development: the account service URLs.</li>
 * </ul>
 */
public final class HubUrls {

    private static final String LOCAL_HUB = "ws://127.0.0.1:8090";
    private static final String LOCAL_BACKEND = "http://127.0.0.1:8080/service";
    private static final String CONTROL_PATH = "/hub";
    private static final String PPM_PATH = "/ppm";

    /**
     * Volatile so a type set on one thread is seen by lookups on others.
     */
    private static volatile ServerType serverType = ServerType.PRODUCTION;

    private HubUrls() {
    }

    public static void setServerType(ServerType type) {
        serverType = type;
    }

    public static ServerType getServerType() {
        return serverType;
    }

    private static String setting(String prefix, ServerType type, String local) {
        return System.getProperty(prefix + type.name().toLowerCase(Locale.ROOT), local);
    }

    /** Hub n (0 primary, 1 secondary, 2 tertiary) of the current server type. */
    private static String hub(int n) {
        // Read on every call, so a changed property or server type applies to the next URL.
        String[] hubs = setting("reportit.hub.", serverType, LOCAL_HUB).split(",");
        return hubs[Math.min(n, hubs.length - 1)].trim();
    }

    /** The primary hub's control socket. */
    public static String getPrimaryControlUrl() {
        return hub(0) + CONTROL_PATH;
    }

    /** The primary hub's PPM socket. */
    public static String getPrimaryPpmUrl() {
        return hub(0) + PPM_PATH;
    }

    /** The secondary hub's control socket. */
    public static String getSecondaryControlUrl() {
        return hub(1) + CONTROL_PATH;
    }

    /** The secondary hub's PPM socket. */
    public static String getSecondaryPpmUrl() {
        return hub(1) + PPM_PATH;
    }

    /** The tertiary hub's control socket. */
    public static String getTertiaryControlUrl() {
        return hub(2) + CONTROL_PATH;
    }

    /** The tertiary hub's PPM socket. */
    public static String getTertiaryPpmUrl() {
        return hub(2) + PPM_PATH;
    }

    public static String getProdBackendUrl() {
        return setting("reportit.backend.", ServerType.PRODUCTION, LOCAL_BACKEND);
    }

    public static String getDevBackendUrl() {
        return setting("reportit.backend.", ServerType.DEVELOPMENT, LOCAL_BACKEND);
    }
}
