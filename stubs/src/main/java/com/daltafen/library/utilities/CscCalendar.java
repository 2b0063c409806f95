// Stand-in for the vendor framework's CscCalendar (com.daltafen.library.utilities): a mutable date-time that parses DB date strings and formats/compares/steps dates.
package com.daltafen.library.utilities;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class CscCalendar {
	private static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final DateTimeFormatter DDMMYYYY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final String[] ENG_MONTHS = {"January", "February", "March", "April", "May", "June",
			"July", "August", "September", "October", "November", "December"};
	private static final String[] THAI_MONTHS = {"มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม", "มิถุนายน",
			"กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม"};

	private LocalDateTime dt;

	public CscCalendar() {
		dt = LocalDateTime.now();
	}

	public CscCalendar(String date) {
		dt = parse(date);
	}

	// Accepts "" (an empty DB date: now), yyyyMMdd or yyyy-MM-dd, optionally followed by ' ' or 'T' and a time (HH:mm[:ss[.fraction]]).
	private static LocalDateTime parse(String s) {
		if (s == null) {
			throw new IllegalArgumentException("CscCalendar: date is null");
		}
		String text = s.trim();
		if (text.isEmpty()) {
			return LocalDateTime.now();
		}
		String datePart = text;
		String timePart = "";
		int sep = text.indexOf(' ');
		if (sep < 0) {
			sep = text.indexOf('T');
		}
		if (sep >= 0) {
			datePart = text.substring(0, sep);
			timePart = text.substring(sep + 1).trim();
		}
		try {
			LocalDate date;
			if (datePart.length() == 8 && datePart.chars().allMatch(Character::isDigit)) {
				date = LocalDate.parse(datePart, YYYYMMDD);
			} else {
				date = LocalDate.parse(datePart);
			}
			LocalTime time = timePart.isEmpty() ? LocalTime.MIDNIGHT : LocalTime.parse(timePart);
			return LocalDateTime.of(date, time);
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("CscCalendar: cannot parse date '" + s + "'", e);
		}
	}

	public String getYYYYMMDD() {
		return dt.format(YYYYMMDD);
	}

	public String getDDMMYYYY() {
		return dt.format(DDMMYYYY);
	}

	public String getThaiFullDDMMYYYY() {
		return dt.getDayOfMonth() + " " + getThaiLongMonth() + " " + (dt.getYear() + 543);
	}

	public String getEngLongMonth() {
		return ENG_MONTHS[dt.getMonthValue() - 1];
	}

	public String getThaiLongMonth() {
		return THAI_MONTHS[dt.getMonthValue() - 1];
	}

	public String getYear() {
		return String.valueOf(dt.getYear());
	}

	public int getDate() {
		return dt.getDayOfMonth();
	}

	public void incDate() {
		incDate(1);
	}

	public void incDate(int days) {
		dt = dt.plusDays(days);
	}

	public boolean beforeEquals(CscCalendar other) {
		return !dt.isAfter(other.dt);
	}

	public boolean beforeEqualsDateTime(CscCalendar other) {
		return !dt.isAfter(other.dt);
	}

	public boolean afterEqualsDateTime(CscCalendar other) {
		return !dt.isBefore(other.dt);
	}

	public boolean beforeEqualsDate(CscCalendar other) {
		return !dt.toLocalDate().isAfter(other.dt.toLocalDate());
	}

	public boolean afterEqualsDate(CscCalendar other) {
		return !dt.toLocalDate().isBefore(other.dt.toLocalDate());
	}

	public void setCalendar(String date) {
		dt = LocalDateTime.of(parse(date).toLocalDate(), dt.toLocalTime());
	}

	// HH.MM, e.g. 8.30 = 08:30; 24.00 becomes midnight of the next day.
	public void setCSCTime(double hhmm) {
		int hours = (int) hhmm;
		long minutes = Math.round((hhmm - hours) * 100);
		dt = dt.toLocalDate().atStartOfDay().plusMinutes(hours * 60L + minutes);
	}
}
