package app.json;

import java.io.Serializable;

/**
 * One named property of a ConfigNode: its value is a text or a child ConfigNode.
 */
public class JsonEntry implements Serializable {
    public String name;
    /**
     * A String or ConfigNode from fromJson, or null for JSON null.
     */
    public Object value;
}
