/*
 * Signals that a variable, frame or session has gone away and records which of the three int codes
 * was given. The message text comes from Messages under a key chosen by that code.
 */
package com.adobe.authoring.debug.model;

import com.adobe.authoring.debug.AuthDebugException;

public class DebugElementNoLongerExistsException extends AuthDebugException
{
	private static final long serialVersionUID = 1L;
	public static final int VARIABLE = 1;
	public static final int FRAME = 2;
	public static final int SESSION = 3;

	private int fDebugElementType;

	public DebugElementNoLongerExistsException(int debugElementType)
	{
		super(errorMessageForElementType(debugElementType), null);
		fDebugElementType = debugElementType;
	}

	public int getDebugElementType()
	{
		return fDebugElementType;
	}

	private static String errorMessageForElementType(int elementType)
	{
		switch (elementType)
		{
			case VARIABLE:
				return Messages.getString("DebugElementNoLongerExistsException.0"); //$NON-NLS-1$
			case FRAME:
				return Messages.getString("DebugElementNoLongerExistsException.1");//$NON-NLS-1$
			case SESSION:
				return Messages.getString("DebugElementNoLongerExistsException.2");//$NON-NLS-1$
			// Any other code uses a generic key, but the code is still stored as given.
			default:
				return Messages.getString("DebugElementNoLongerExistsException.3");//$NON-NLS-1$
		}
	}
}
