/*
 * Resolves names and members for the debugger's expression evaluator over the debug model's
 * AuthVariable and AuthValue objects. Subclasses supply lookup. lookupWithinVariable applies the
 * linear name match of lookupInVariableList to the children of a parent variable's value.
 * createContext picks a context by the object's type, and assign writes a value's string form into
 * a variable. A debug element that no longer exists becomes a NoSuchVariableException in member
 * lookup, or an empty member array in lookupMembers.
 */
package com.adobe.authoring.debug.expression;

import com.adobe.authoring.debug.AuthDebugException;
import com.adobe.authoring.debug.model.AuthStackFrame;
import com.adobe.authoring.debug.model.AuthValue;
import com.adobe.authoring.debug.model.AuthVariable;
import com.adobe.authoring.debug.model.DebugElementNoLongerExistsException;
import com.adobe.authoring.debug.model.IAuthVariable;

import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

public abstract class AuthExpressionContext implements Context {
	
	/**
	 * Returns the first variable whose name equals name, or null when the array is null or holds
	 * no match; each element is cast to AuthVariable.
	 */
	protected Object lookupInVariableList(String name, IAuthVariable[] variables) {
		Object result = null;
		
		if (variables == null) return null;

		AuthVariable var = null;
		for (int i = 0; i < variables.length; i++) {
			var = (AuthVariable)variables[i];
			if (name.equals(var.getName())) {
				result = var;
				break;
			}
		}
		
		return result;
	}

	protected Object lookupWithinVariable(String member, AuthVariable parentVariable)
			throws NoSuchVariableException
	{
		// Found the special case. Return the variable directly rather than its value
		if (member.equals("*")) return parentVariable; 

		Object result = null;
		
		try {
			// The parent variable's value is expected to be an AuthValue
			AuthValue value = (AuthValue) parentVariable.getValue();
			
			IAuthVariable[] namedMembers = value.getVariables();
			// A missing member yields null rather than an exception, so a caller such as the stack
			// context can go on to the next scope.
			result = lookupInVariableList(member, namedMembers);
		} catch (DebugElementNoLongerExistsException e) {
			throw new NoSuchVariableException(member);
		}
		
		return result;
	}

	public Object lookupMembers(Object object)
			throws NoSuchVariableException
	{
		AuthValue value = null;
		if (object instanceof AuthVariable) {
			try {
				AuthVariable variable = (AuthVariable) object;
				value = (AuthValue) variable.getValue();
			} catch (DebugElementNoLongerExistsException e) {
				return new IAuthVariable[0];
			}
		} else if (object instanceof AuthValue) {
			value = (AuthValue)object;
		}
		
		if (value != null) {
			return value.getVariables();
		}

		// Reached for null or for any object that is neither a variable nor a value.
		throw new NoSuchVariableException(object);

	}

	public Context createContext(Object object) {
		if (object instanceof AuthStackFrame) {
			return new AuthStackContext((AuthStackFrame)object);
		}

		if (object instanceof AuthVariable) {
			return new AuthVariableContext((AuthVariable)object);
		}
		
		return new IllegalContext(object);
	}

	// should this catch DebugElementNoLongerExists?
	public Object assign(Object object, Object value)
			throws NoSuchVariableException, PlayerFaultException {

		if ( !(object instanceof AuthVariable)) {
			throw new NoSuchVariableException(object);
		}

		boolean worked = false;

		if ( !(object instanceof AuthVariable)) {
			throw new NoSuchVariableException(object);
		}

		AuthVariable target = (AuthVariable) object;
		try {
			// A failed set is reported as Boolean false rather than thrown.
			target.setValue(value.toString());
			worked = true;
		} catch (AuthDebugException e) {
			// that's ok. it just didn't work.
		}

		return new Boolean(worked);

	}

}
