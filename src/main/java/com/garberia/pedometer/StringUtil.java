/*
 * Formats a count of seconds as zero-padded hours, minutes and seconds with Chinese unit labels;
 * negatives give all zeros.
 */
package com.garberia.pedometer;

public class StringUtil {

	public static String timeToString(long t) {

		if (t < 0) {
			return "00 小时 00 分 00 秒";
		} else {
			StringBuffer timeSb = new StringBuffer();

			long hour = t / 3600;
			timeSb.append(hour < 10 ? "0" + hour : hour).append(" 小时 ");
			// Example: 3725 gives 01 hour, 02 minutes, 05 seconds.
			long min = t / 60 % 60;
			timeSb.append(min < 10 ? "0" + min : min).append(" 分 ");
			long sec = t % 60;
			timeSb.append(sec < 10 ? "0" + sec : sec).append(" 秒");

			return timeSb.toString();
		}
	}
}
