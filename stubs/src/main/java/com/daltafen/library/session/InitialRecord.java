// Stand-in for the vendor framework's InitialRecord: opens records for the signed-in profile.
package com.daltafen.library.session;

import com.daltafen.library.utilities.UProfile;

public class InitialRecord {

	private final UProfile up;

	public InitialRecord(UProfile up) {
		this.up = up;
	}

	public DbRecord getDbRecord(String table) {
		return new DbRecord(up, table);
	}
}
