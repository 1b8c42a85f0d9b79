/*
 * A single shared settings object, created on the first getInstance call, whose name is always
 * "default".
 */
package com.rennovex.andisplay.android.i;

public class AppSettings {

    private String name;

    private static AppSettings instance;

    private AppSettings() {
        name = "default";
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public String getName() {
        return name;
    }

}
