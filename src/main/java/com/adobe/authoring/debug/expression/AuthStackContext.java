package com.adobe.authoring.debug.expression;

import com.adobe.authoring.debug.model.AuthStackFrame;
import com.adobe.authoring.debug.model.AuthVariable;
import com.adobe.authoring.debug.model.IAuthVariable;

import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

/**
 * Resolves names within a single stack frame.
 */
public class AuthStackContext extends AuthExpressionContext {
	
	private final AuthStackFrame fStackFrame;

	public AuthStackContext(AuthStackFrame stackFrame) {
		fStackFrame = stackFrame;
	}

	/**
	 * Look up the member, searching for it in the following order: 1. local
	 * variables and parameters 2. scope chain 3. this properties
	 */
	public Object lookup(Object object) throws NoSuchVariableException, PlayerFaultException
	{
		Object result = null;

		if (object instanceof String) 
		{
			final String name = (String) object;	
			
			// Search variables and parameters
			IAuthVariable[] localsAndArgs = fStackFrame.getVariables();
			result = lookupInVariableList(name, localsAndArgs);
			// Locals and arguments shadow scope-chain and this members with the same name.
			if (result != null) 
			{
				return result;
			}

			// Search scope chain
			AuthVariable[] scopeChain = fStackFrame.getScopeChain();
			if (scopeChain != null) 
			{
				for (int i = 0; i < scopeChain.length; i++) 
				{
					// Scope-chain entries are searched in array order, and the first match wins.
					result = lookupWithinVariable(name, scopeChain[i]);
					if (result != null) 
					{
						return result;
					}
				}
			}

			// search "this" properties
			AuthVariable thisVariable = fStackFrame.getThis();
			if (thisVariable != null) 
			{
				result = lookupWithinVariable(name, thisVariable);
				if (result != null) 
				{
					return result;
				}
			}
		}
 		// Also reached for non-String keys, which are never searched.
 		throw new NoSuchVariableException(object);
	}

	/**
	 * Pseudo variables are not supported in a stack frame context; the
	 * setting is ignored.
	 */
	public void createPseudoVariables(boolean enabled) {
		// no-op
	}

}
