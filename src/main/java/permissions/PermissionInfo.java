package permissions;

/**
 * A runtime permission the app asks for, under one or more Android permission names.
 */
public class PermissionInfo {
    private final String name;
    private final String[] names;

    /**
     * name identifies the permission. The names are what is checked and requested, and they may
     * differ from name.
     */
    public PermissionInfo(String name, String... names) {
        this.name = name;
        this.names = names;
    }

    public String getName() {
        return name;
    }

    String[] getNames() {
        return names;
    }
}
