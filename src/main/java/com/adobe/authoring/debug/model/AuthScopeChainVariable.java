package com.adobe.authoring.debug.model;

import flash.tools.debugger.Variable;

/**
 * The scope-chain row of a frame's variables list. Its members are the scope-chain entries, which
 * AuthValue marks as scope-chain members.
 */
public class AuthScopeChainVariable extends AuthStackVariable {

	public AuthScopeChainVariable(AuthStackFrame frame) {
		super(frame, new ScopeChainVariable(frame));
	}

	public Variable getFlashVariable() {
		return fUnderlyingVariable;
	}
}
