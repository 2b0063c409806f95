// Stand-in for the vendor framework's InitialEnvironment: values of the settings file.
package com.daltafen.library.session;

import com.daltafen.library.database.DbConnection;

public class InitialEnvironment {

	public InitialEnvironment(String scope) {
	}

	public String getValue(String key) {
		return DbConnection.setting(key);
	}
}
