package com.adobe.authoring.debug.expression;

import com.adobe.authoring.debug.model.AuthVariable;

import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

/**
 * Resolves names only as members of one variable.
 */
public class AuthVariableContext extends AuthExpressionContext {

	private AuthVariable fVariable;
	private boolean fCreatePseudoVariables = false;
	
	public AuthVariableContext(AuthVariable variable) {
		super();
		fVariable = variable;
	}

	/**
	 * Enables or disables "pseudo" variables in the context.
	 */
	public void createPseudoVariables(boolean enabled) {
		fCreatePseudoVariables = enabled;
	}

	/**
	 * Look up the member, searching for it in the variable's children. Treat
	 * '*' as a special case for the variable itself.
	 */
	public Object lookup(Object object) throws NoSuchVariableException, PlayerFaultException {
		
		Object member = null;
	
		if (object instanceof String) 
		{
			final String name = (String) object;
			// A name of "*" yields fVariable itself rather than a child.
			member = lookupWithinVariable(name, fVariable);
		}
		
		if (member == null && fCreatePseudoVariables) 
		{
			// pseudo variables are not implemented
		}

		// A missing member, or a non-String key, is thrown as NoSuchVariableException, never
		// returned as null.
		if (null == member)
		{
			throw new NoSuchVariableException(object);
		}
		
		return member;
	}

}
