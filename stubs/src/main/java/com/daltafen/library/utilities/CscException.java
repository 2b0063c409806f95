// Stand-in for the vendor framework's CscException (com.daltafen.library.utilities): the framework's checked exception type.
package com.daltafen.library.utilities;

public class CscException extends Exception {
	private static final long serialVersionUID = 1L;

	public CscException() {
		super();
	}

	public CscException(String message) {
		super(message);
	}
}
