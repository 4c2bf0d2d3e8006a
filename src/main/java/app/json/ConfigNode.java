package app.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of the configuration tree that the account service returns. Its properties keep their
 * order and a name may repeat, so lists are read by index with getPropertyInfo.
 */
public class ConfigNode implements Serializable {
    /**
     * A list rather than a map, so order and repeated names both survive; lookups by name scan it.
     */
    private final List<JsonEntry> properties = new ArrayList<>();

    /**
     * Builds the tree from the service's JSON: an object becomes a child node, each element of an
     * array a property of the array's name, null stays null and any other value its text.
     */
    public static ConfigNode fromJson(JSONObject json) {
        ConfigNode node = new ConfigNode();
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            Object value = json.opt(name);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                // Each element becomes its own property under the array's name, so an empty array
                // leaves the name absent.
                for (int i = 0; i < array.length(); i++) {
                    node.addProperty(name, fromJsonValue(array.opt(i)));
                }
            } else {
                node.addProperty(name, fromJsonValue(value));
            }
        }
        return node;
    }

    private static Object fromJsonValue(Object value) {
        if (value instanceof JSONObject) {
            return fromJson((JSONObject) value);
        }
        // Numbers and booleans are kept as their text, e.g. 5 becomes "5".
        return value == JSONObject.NULL ? null : value.toString();
    }

    /**
     * Appends and never replaces, so adding a name twice keeps both; returns this for chaining.
     */
    public ConfigNode addProperty(String name, Object value) {
        JsonEntry entry = new JsonEntry();
        entry.name = name;
        entry.value = value;
        properties.add(entry);
        return this;
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    /**
     * The first property with this name, or null when there is none.
     */
    public Object getProperty(String name) {
        // Also null when the property holds a JSON null; hasProperty tells the two apart.
        JsonEntry entry = find(name);
        return entry == null ? null : entry.value;
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /**
     * Copies into the caller's entry, so one JsonEntry can serve a whole loop; an index out of
     * range throws.
     */
    public void getPropertyInfo(int index, JsonEntry info) {
        JsonEntry entry = properties.get(index);
        info.name = entry.name;
        info.value = entry.value;
    }

    private JsonEntry find(String name) {
        for (JsonEntry entry : properties) {
            // Names must not be null, and they are compared with case.
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        return null;
    }
}
