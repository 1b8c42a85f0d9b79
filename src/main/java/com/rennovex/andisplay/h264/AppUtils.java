package com.rennovex.andisplay.h264;

import android.content.Context;

/**
 * Keeps the application context for the code that runs outside a screen.
 */
public class AppUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
