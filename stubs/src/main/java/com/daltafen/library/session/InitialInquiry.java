// Stand-in for the vendor framework's InitialInquiry: opens inquiries for the signed-in profile.
package com.daltafen.library.session;

import com.daltafen.library.utilities.UProfile;

public class InitialInquiry {

	private final UProfile up;

	public InitialInquiry(UProfile up) {
		this.up = up;
	}

	public DbInquiry getDbInquiry(String table) {
		return new DbInquiry(up, table);
	}

	public DbInquiry getDbInquiry(String table, boolean flag) {
		return new DbInquiry(up, table);
	}
}
