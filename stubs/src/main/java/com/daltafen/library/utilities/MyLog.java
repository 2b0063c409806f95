// Stand-in for the vendor framework's MyLog (com.daltafen.library.utilities): static error logging through java.util.logging.
package com.daltafen.library.utilities;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MyLog {
	private static final Logger LOG = Logger.getLogger(MyLog.class.getName());

	private MyLog() {
	}

	public static void error(String msg) {
		LOG.log(Level.SEVERE, msg);
	}
}
