package com.rennovex.andisplay.h264;

import java.lang.reflect.Method;

/**
 * Reads Android system properties. android.os.SystemProperties is hidden from apps, so it is
 * reached by reflection; the default is returned when the property is unset or unreadable.
 */
public class SystemPropertiesHelper {

    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
