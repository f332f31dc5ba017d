package com.adobe.authoring.debug.model;

import com.adobe.authoring.debug.AuthDebugException;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Variable;

/**
 * A member of its parent variable's value. Once the target's state has changed, its player
 * variable is looked up again by name through the parent's value.
 */
public class AuthMemberVariable extends AuthVariable implements IAuthMemberVariable {

	private final AuthVariable fParent;

	public AuthMemberVariable(AuthDebugTarget debugTarget, AuthVariable parent, Variable variable, String name) {
		super(debugTarget, variable, name);
		fParent = parent;
	}

	public Variable getFlashVariable() throws DebugElementNoLongerExistsException {
		if (isStateSynchronized())
			return fUnderlyingVariable;
		try {
			Variable variable = fParent.getFlashVariable().getValue().getMemberNamed(getAuthDebugTarget().getSession(), getName());
			if (variable != null)
				return variable;
		} catch (NotSuspendedException e) {
		} catch (NoResponseException e) {
		} catch (NotConnectedException e) {
		}
		throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
	}

	/**
	 * The id of the parent's value; -1 once it has gone.
	 */
	protected int getParentVarId() {
		try {
			return ((AuthValue) fParent.getValue()).getUnderlyingID();
		} catch (DebugElementNoLongerExistsException e) {
			return -1;
		}
	}

	protected AuthStackFrame getParentFrame() {
		return fParent.getParentFrame();
	}

	public AuthDebugElement getParent() {
		return fParent;
	}

	/**
	 * The index when the name is a whole number, else -1.
	 */
	public int asArrayIndex() {
		String name = getName();
		if (name.length() == 0 || name.length() > 9)
			return -1;
		for (int i = 0; i < name.length(); i++) {
			if (!Character.isDigit(name.charAt(i)))
				return -1;
		}
		return Integer.parseInt(name);
	}

	public String getExpressionText() throws DebugElementNoLongerExistsException, AuthDebugException {
		return fParent.getExpressionText() + "." + getName();
	}
}
