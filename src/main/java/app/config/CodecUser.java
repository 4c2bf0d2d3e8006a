/*
 * Builds a serializable user record (id, name, enabled flag) from a ConfigNode through fromConfig,
 * the only code that sets its fields.
 */
package app.config;

import java.io.Serializable;

import app.json.ConfigNode;

public class CodecUser implements Serializable {
    private int userId;
    private String userName;
    private boolean enabled;

    public static CodecUser fromConfig(ConfigNode userNode) {
        CodecUser user = new CodecUser();
        // A missing enabled property defaults to true.
        user.enabled = ConfigReader.getBoolean(userNode, "enabled", true);
        user.userId = ConfigReader.getInt(userNode, "id");
        user.userName = ConfigReader.getString(userNode, "userName");

        return user;
    }

    @Override
    public String toString() {
        return "CodecUser [id=" + userId + ", userName=" + userName + ", enabled=" + enabled + "]";
    }

}
