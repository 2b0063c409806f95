// Stand-in for the vendor framework's field metadata: the label of a column is its schema comment.
package com.daltafen.library.session;

import com.daltafen.library.database.DbConnection;

import java.rmi.RemoteException;
import java.sql.SQLException;

public class DbField {

	private final String table;
	private final String column;

	DbField(String table, String column) {
		this.table = table;
		this.column = column;
	}

	public String getDescription() throws RemoteException {
		try {
			return DbConnection.comment(table, column);
		} catch (SQLException e) {
			throw new RemoteException("Cannot read the label of " + table + "." + column, e);
		}
	}
}
