package com.adobe.authoring.debug.model;

import com.adobe.authoring.debug.AuthDebugException;

/**
 * Extends raw Comparable. AuthVariable casts the argument, so comparing against a non-AuthVariable
 * throws ClassCastException. AuthVariable orders by parent var id, then array index, then name,
 * and its equals additionally requires equal parent elements.
 */
public interface IAuthVariable extends Comparable {

	/**
	 * The name of the preference that establishes whether getters are executed.
	 */
	static final String EXECUTE_GETTERS_PREFERENCE = "executeGetters"; //$NON-NLS-1$

	/**
	 * Returns the value of this variable.
	 * 
	 * @return the value of this variable
	 * @exception DebugElementNoLongerExistsException
	 *                if this debug element no longer exists
	 */
	public abstract IAuthValue getValue()
			throws DebugElementNoLongerExistsException;

	/**
	 * Returns an expression that returns this variable.
	 * 
	 * @return an expression that returns this variable
	 * @exception DebugElementNoLongerExistsException
	 *                if this debug element no longer exists
	 * @exception AuthDebugException
	 *                if an underlying exception has occurred
	 */
	public abstract String getExpressionText()
			throws DebugElementNoLongerExistsException, AuthDebugException;

	/**
	 * @return <code>true</code> if this Variable is a local variable
	 *         <code>false</code> otherwise.
	 */
	public abstract boolean isLocal();

	/**
	 * @return <code>true</code> if this Variable is an argument
	 *         <code>false</code> otherwise.
	 */
	public abstract boolean isArgument();

	/**
	 * @return <code>true</code> if this Variable is a static member.
	 *         <code>false</code> otherwise.
	 */
	public abstract boolean isStatic();

	/**
	 * @return <code>true</code> if this Variable is a dynamic member.
	 *         <code>false</code> otherwise.
	 */
	public abstract boolean isDynamic();

	/**
	 * @return <code>true</code> if this Variable is a constant.
	 *         <code>false</code> otherwise.
	 */
	public abstract boolean isConst();

	/**
	 * @return <code>true</code> if this Variable has a Getter associated with
	 *         it.
	 *         <code>false</code> otherwise.
	 */
	public abstract boolean hasGetter();

	/**
	 * @return <code>true</code> if this Variable has a Setter associated with
	 *         it.
	 *         <code>false</code> otherwise.
	 */
	public abstract boolean hasSetter();

	/**
	 * Returns the scope of this variable. See
	 * {@link flash.tools.debugger.Variable#getScope()} for possible values.
	 */
	public abstract int getScope();

	/**
	 * @return The namespace associated with this Variable
	 */
	public abstract String getNamespace();

	/**
	 * If this variable represents an array element, this method returns the
	 * array index, or -1 if this variable does not represent an array element.
	 * 
	 * @return the array index, or -1 if this variable does not represent an
	 *         array element
	 */
	public int asArrayIndex();

	/**
	 * The label shown for the variable. AuthVariable returns getName, and the exceptions propagate
	 * when the element is gone or the lookup fails.
	 */
	public abstract String getDisplayName()
			throws DebugElementNoLongerExistsException, AuthDebugException;

	/**
	 * Returns this variable's parent element.
	 * 
	 * @return This variable's parent element, or <code>null</code> if it has
	 *         none.
	 */
	public abstract AuthDebugElement getParent();
}
