package com.adobe.authoring.debug.djapi.wrappers;

import flash.tools.debugger.Bootstrap;
import flash.tools.debugger.SessionManager;

/**
 * Hands out the one SessionManager the process shares, taken from the library's bootstrap under a
 * lock.
 */
public class ThreadSafeBootstrap
{
	private static final Object fLock = new Object();

	public static SessionManager sessionManager()
	{
		synchronized (fLock) {
			return Bootstrap.sessionManager();
		}
	}
}
