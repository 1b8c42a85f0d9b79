/*
 * Stand-in for the update-check service of the Bugly SDK, which no registry serves.
 * It has no update server behind it, so every check reports that no update is available.
 */
package com.tencent.bugly.beta;

import android.util.Log;

public class Beta {

    public static void checkUpgrade() {
        Log.i("Beta", "no update available");
    }
}
