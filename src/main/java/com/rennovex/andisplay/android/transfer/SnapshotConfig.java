/*
 * Holds the external-storage root under which received snapshot folders are created.
 */
package com.rennovex.andisplay.android.transfer;

import android.os.Environment;

public interface SnapshotConfig {
    public final static String snapshotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/";
}
