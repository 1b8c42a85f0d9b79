/*
 * Converts between HH:MM:SS strings and second counts, and clamps formatted output at 99:59:59.
 */
package com.rennovex.andisplay.media;

public class TimeUtil {

	public static int parseDurationSeconds(String duration) {
		int seconds=0;
		// Needs three colon-separated parts once a colon appears past index 0: "01:02:05" gives
		// 5+2*60+1*3600=3725. Other strings give 0.
		if(duration.indexOf(":")> 0) {
			String[] ds=duration.split(":");
			seconds=Integer.parseInt(ds[2])+Integer.parseInt(ds[1])*60+Integer.parseInt(ds[0])*60*60;
		}
		return seconds;
	}

	public static String formatDuration(long time) {
		String dateString="00:00";
		int duration=new Long(time).intValue();

		// Input is in seconds. Zero or negative gives "00:00", and under an hour gives "00:MM:SS",
		// e.g. 125 → "00:02:05".
		if (duration > 0) {
			int second = duration % 60;
			int min=duration / 60;
			if (min < 60) {
				dateString=padTwoDigits(min)+":"+padTwoDigits(second);
				dateString="00"+":"+dateString;
			} else {
				int hour = min / 60;
				if (hour > 99) {
					dateString="99:59:59";
				} else {
					min=min % 60;
					second = duration - hour * 60* 60 - min * 60;
					dateString=padTwoDigits(hour)+":"+padTwoDigits(min)+":"+padTwoDigits(second);
				}
			}
		}

		return dateString;
	}

	public static String padTwoDigits(int time) {
		return time < 10 && time >= 0?"0"+Integer.toString(time):time+"";
	}
}
