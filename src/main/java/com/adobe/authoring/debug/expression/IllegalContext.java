/*
 * Serves as the context for objects that AuthExpressionContext.createContext cannot handle. Every
 * lookup, member listing and assignment throws NoSuchVariableException naming the held object, and
 * createContext returns this same instance, so nested evaluation keeps failing.
 */
package com.adobe.authoring.debug.expression;

import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

public class IllegalContext implements Context {

	private Object fIllegalObject;

	public IllegalContext(Object object) {
		super();
		fIllegalObject = object;
	}

	public Object lookup(Object object)
			throws NoSuchVariableException, PlayerFaultException {
		// The argument is ignored; the message names the object this context was built for, not
		// the name being looked up.
		throw new NoSuchVariableException(fIllegalObject.toString());
	}

	public Object lookupMembers(Object object)
			throws NoSuchVariableException {
		throw new NoSuchVariableException(fIllegalObject.toString());
	}

	public Context createContext(Object object) {
		return this;
	}

	public Object assign(Object object, Object value)
			throws NoSuchVariableException, PlayerFaultException {
		throw new NoSuchVariableException(fIllegalObject.toString());
	}

	public void createPseudoVariables(boolean enabled) {
		// nothing to do
	}

}
