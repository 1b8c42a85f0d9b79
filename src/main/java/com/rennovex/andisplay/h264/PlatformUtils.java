/*
 * Compares the ro.device.platform property, read through SystemPropertiesHelper with "UNKOWN" as
 * fallback, against two fixed platform names.
 */
package com.rennovex.andisplay.h264;

public class PlatformUtils {
    public static boolean isMstar628() {
        return "MSTAR628".equals(SystemPropertiesHelper.get("ro.device.platform", "UNKOWN"));
    }

    public static boolean isMstar638() {
        return "MSTAR638".equals(SystemPropertiesHelper.get("ro.device.platform", "UNKOWN"));
    }

}
