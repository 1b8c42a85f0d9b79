/*
 * Stand-in for the stats.agent analytics SDK, which no registry serves: the app reports screen
 * resumes and pauses to it; here both do nothing.
 */
package stats.agent.core;

import android.content.Context;

public final class StatsAgent {

    private StatsAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
