/*
 * Reaches the hidden platform system-property store through reflection, looking up its class once
 * when this class loads. Each call looks up and invokes the matching static method, and on any
 * failure returns the caller's default, or null for the one-argument get.
 */
package com.syneto.mmrservice;

/**
 * Helper to access hidden method SystemPropeties.
 */
public final class SystemProperties {
    private SystemProperties() {
        // Throwing here means even reflective instantiation cannot produce an instance.
        throw new AssertionError();
    }

    /**
     * Null when the class is absent; every call then fails on the null and falls back to its
     * default.
     */
    private static final Class<?> SystemProp = getSystemPropertiesClass();

    private static Class<?> getSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException ignore) {
            return null;
        }
    }

    /**
     * Returns null on any failure, since this overload has no default to fall back to.
     */
    public static String get(String key) {
        try {
            return (String) SystemProp.getMethod("get", String.class).invoke(null, key);
        } catch (Exception ignore) {
            return null;
        }
    }

    public static String get(String key, String def) {
        try {
            return (String) SystemProp.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception ignore) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            return (boolean) SystemProp.getMethod("getBoolean", String.class, boolean.class).invoke(null, key, def);
        } catch (Exception ignore) {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            return (int) SystemProp.getMethod("getInt", String.class, int.class).invoke(null, key, def);
        } catch (Exception ignore) {
            return def;
        }
    }

    public static long getLong(String key, long def) {
        try {
            return (long) SystemProp.getMethod("getLong", String.class, long.class).invoke(null, key, def);
        } catch (Exception ignore) {
            return def;
        }
    }

    /**
     * Failures, including a missing class, are swallowed, so the caller cannot tell whether the
     * value was written.
     */
    public static void set(String key, String val) {
        try {
            SystemProp.getMethod("set", String.class, String.class).invoke(null, key, val);
        } catch (Exception ignore) {
        }
    }
}
