/*
 * Reads typed values from a ConfigNode. Most lookups go through getString, which turns an absent
 * or null property into an empty string; each typed getter then maps that empty string to its
 * default or to zero.
 */
package app.config;

import app.json.ConfigNode;
import logging.AppLog;

public class ConfigReader {

	static boolean getBoolean(final ConfigNode parent, final String name, final boolean defaultValue)
	{
		String value = getString(parent, name);
		if (value.equals("")) { return defaultValue; }
		// parseBoolean gives true only for "true" in any letter case, so "yes" or "1" becomes
		// false.
		return Boolean.parseBoolean(value);
	}
	
	static <E extends Enum<E>> E getEnum(final ConfigNode parent, final String name, final E defaultValue)
	{
		if (defaultValue == null) { throw new IllegalArgumentException("default value cannot be null"); }
		if (!parent.hasProperty(name)) { return defaultValue;  }

		// The placeholder text anyType{}, in any case, counts as no value.
		if ( parent.getProperty(name).toString().equalsIgnoreCase("anyType{}") ) { return defaultValue; }

		// An unknown name is logged and the default returned; for example, "online" fails when the
		// constants are ONLINE and OFFLINE.
		try {
			@SuppressWarnings("unchecked")
			E v = (E) Enum.valueOf( (Class) defaultValue.getClass(), parent.getProperty(name).toString() );
			return v;
		} catch (Exception e) {
			AppLog.logWarning("Unknown Enum " + defaultValue.name() + " : " + "Unknown Enum Value " + parent.getProperty(name).toString());

		}

		return defaultValue;
	}
	
	static float getFloat(final ConfigNode parent, final String name)
	{
		String value = getString(parent, name);
		if (value.equals("")) { return 0; }
		return Float.parseFloat(value);
	}
	
	public static int getInt(final ConfigNode parent, final String name)
	{
		String value = getString(parent, name);
		if (value.equals("")) { return 0; }
		// Non-numeric text throws NumberFormatException; only missing or empty values give 0.
		return Integer.parseInt(value);
	}
	
	/**
	 * Same rules as getInt, boxed for the callers that keep an Integer.
	 */
	static Integer getInteger(final ConfigNode parent, final String name)
	{
		return getInt(parent, name);
	}

	static int getIntOrDefault(final ConfigNode parent, final String name, final int defaultValue)
	{
		String value = getString(parent, name);
		if (value.equals("")) { return defaultValue; }
		return Integer.parseInt(value);
	}

	public static String getString(final ConfigNode parent, final String name)
	{
		if (!parent.hasProperty(name)) { return ""; }
		if (parent.getProperty(name) == null) { return ""; }
		return parent.getPropertyAsString(name);
	}
	
	/**
	 * Unlike getString, an empty string stored in the property is returned as is and not replaced.
	 */
	public static String getStringOrDefault(final ConfigNode parent, final String name, final String defaultValue)
	{
		if (!parent.hasProperty(name)) { return defaultValue; }
		if (parent.getProperty(name) == null) { return defaultValue; }
		return parent.getPropertyAsString(name);
	}
}
