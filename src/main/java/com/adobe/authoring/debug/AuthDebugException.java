/*
 * Checked exception that always carries a message together with its underlying cause.
 */
package com.adobe.authoring.debug;

public class AuthDebugException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthDebugException(String message, Throwable e) {
		super(message, e);
	}
}
