// Stand-in for the vendor framework's DHMConvert (com.daltafen.library.utility): converts HH.MM times to minutes and minutes to "DD:HH:MM" working days.
package com.daltafen.library.utility;

public class DHMConvert {

	// HH.MM, e.g. 1.30 = 90 minutes.
	public int timeToMin(double hhmm) {
		int hours = (int) hhmm;
		int mins = (int) Math.round((hhmm - hours) * 100);
		return hours * 60 + mins;
	}

	// "DD:HH:MM" with two-digit fields; a day is hoursPerDay hours. With no day length, everything stays in hours.
	public String MinToDHM(int minutes, double hoursPerDay) {
		long perDay = Math.round(hoursPerDay * 60);
		long days = 0;
		long rest = minutes;
		if (perDay > 0) {
			days = minutes / perDay;
			rest = minutes % perDay;
		}
		return String.format("%02d:%02d:%02d", days, rest / 60, rest % 60);
	}
}
