/*
 * Process-wide static state: shared media lists, playlist and image positions, and storage paths,
 * all open to change by any caller without synchronization.
 */
package com.rennovex.andisplay.state;

import com.rennovex.andisplay.media.MediaEntry;

import java.util.ArrayList;

public class AppState {

    public static ArrayList<MediaEntry> devices = new ArrayList<MediaEntry>();

    public static ArrayList<MediaEntry> transmitters = new ArrayList<MediaEntry>();
    public static ArrayList<MediaEntry> playlist = new ArrayList<MediaEntry>();
    public static int imageIndex = 0;
    public static int playlistIndex = 0;
    public static String externalStoragePath = null;
    public static String removableStoragePath = null;
}
