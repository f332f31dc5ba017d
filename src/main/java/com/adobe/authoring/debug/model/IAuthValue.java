package com.adobe.authoring.debug.model;

import com.adobe.authoring.debug.AuthDebugException;

/**
 * A variable's value as presented in the debugger UI.
 */
public interface IAuthValue
{
	/**
	 * Returns the display value; the flags are described at AuthValue.getDisplayValue.
	 */
	public String getDisplayValue(boolean forRoundTripEditing,
			boolean displayQualifiedTypeNames, boolean displayHex, boolean isScopeChainEntry);
	
	/**
	 * Returns whether this value is an exception.
	 */
	public boolean isException();

	/**
	 * Returns whether a getter has to be invoked to obtain this value.
	 * 
	 * <p>
	 * If true, the caller should call {@link #invokeGetter()} if they want
	 * access to the value.
	 * </p>
	 */
	public boolean needsToInvokeGetter();

	/**
	 * If <code>needsToInvokeGetter()</code> returns true, this method invokes
	 * the getter.
	 */
	public void invokeGetter()
			throws DebugElementNoLongerExistsException;

	/**
	 * Returns the value as a string to be displayed in the variables view, for
	 * example.
	 * 
	 * @return the value as a string to be displayed in the variables view
	 * @throws AuthDebugException
	 */
	public String getValueString() throws AuthDebugException;

	/**
	 * Returns the name of the type of the value.
	 * 
	 * @return the name of the type of this value
	 * @throws AuthDebugException
	 */
	public String getReferenceTypeName() throws AuthDebugException;
}
