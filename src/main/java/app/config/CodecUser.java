package app.config;

import java.io.Serializable;

import configuration.ConfigNode;

public class CodecUser implements Serializable {
    private int userId;
    private String userName;
    private boolean enabled;

    /**
     * enabled defaults to true when the node omits it; id and userName are read with no defaults.
     */
    public static CodecUser fromConfig(ConfigNode userNode) {
        CodecUser user = new CodecUser();
        user.enabled = ConfigReader.readBoolean(userNode, "enabled", true);
        user.userId = ConfigReader.readInt(userNode, "id");
        user.userName = ConfigReader.readString(userNode, "userName");

        return user;
    }

    @Override
    public String toString() {
        return "CodecUser [id=" + userId + ", userName=" + userName + ", enabled=" + enabled + "]";
    }

}
