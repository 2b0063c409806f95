// Stand-in for the vendor framework's SwipeData: an employee's time-clock swipes, kept in the
// tswipedata table, as records.
package com.daltafen.library.timeattendance;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.UProfile;

import java.rmi.RemoteException;
import java.util.Vector;

public class SwipeData {

	private UProfile up;

	public void setUProfile(UProfile up) {
		this.up = up;
	}

	public Vector loadDataToVector(String employeeid, CscCalendar from, CscCalendar to) throws RemoteException {
		Vector swipes = new Vector();
		DbInquiry inq = new InitialInquiry(up).getDbInquiry("tswipedata");
		inq.setFilter("employeeid = ? and swipedate between ? and ?", employeeid, from.getYYYYMMDD(), to.getYYYYMMDD());
		inq.setOrderBy("swipedate, swipetime");
		inq.refresh();
		while (inq.next()) {
			swipes.add(inq.getCurrentDbRecord());
		}
		return swipes;
	}
}
