// Stand-in for the vendor framework's CscTime (com.daltafen.library.utilities): a duration written HH.MM (1.45 = 1 h 45 min), kept in whole minutes.
package com.daltafen.library.utilities;

public class CscTime {
	private int minutes;

	public CscTime() {
		minutes = 0;
	}

	public CscTime(float hhmm) {
		minutes = toMinutes(hhmm);
	}

	private static int toMinutes(double hhmm) {
		int hours = (int) hhmm;
		int mins = (int) Math.round((hhmm - hours) * 100);
		return hours * 60 + mins;
	}

	public void add(float hhmm) {
		minutes += toMinutes(hhmm);
	}

	public void sub(CscTime other) {
		minutes -= other.minutes;
	}

	public double getDouble() {
		int abs = Math.abs(minutes);
		double value = ((abs / 60) * 100 + (abs % 60)) / 100.0;
		return minutes < 0 ? -value : value;
	}
}
