/*
 * Formats a duration as zero-padded HH:MM:SS, e.g. 3725000 ms → 3725 s → "01:02:05"; hours of 100
 * or more print in full.
 */
package com.rennovex.andisplay.media;

public class DurationFormatter {
	public static String formatMillis(long msec) {
		long s=msec/1000;
		return formatSeconds(s);
	}
	public static String formatSeconds(long seconds) {
		long hour=seconds/3600;
		long minute=seconds%3600/60;
		long second=seconds%60;
		return new StringBuilder().append(hour<10?"0":"").append(hour).append(":").append(minute<10?"0":"").append(minute).append(":").append(second<10?"0":"").append(second).toString();
	}
}
