/*
 * An empty name returns the default before reaching System.getProperty, which rejects empty keys.
 * getBoolean trims the value, so anything other than "true" in any case reads as false.
 */
package com.ibm.jsse2;

/*
 * Reads system properties; an empty name gives the default.
 */
final class PropertyUtil {

    private PropertyUtil() {}

    static String getString(String name, String defaultValue) {
        if (name.isEmpty()) {
            return defaultValue;
        }
        return System.getProperty(name, defaultValue);
    }

    static boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
