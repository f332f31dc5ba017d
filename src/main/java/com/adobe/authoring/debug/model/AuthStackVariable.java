package com.adobe.authoring.debug.model;

import flash.tools.debugger.Variable;

/**
 * A variable of a stack frame: this, an argument, a local. Its player variable is looked up again
 * by name in the frame's current Frame, so after a step or an edit it has the player's new value.
 */
public class AuthStackVariable extends AuthVariable {

	private final AuthStackFrame fFrame;

	public AuthStackVariable(AuthStackFrame frame, Variable variable) {
		super(frame.getAuthDebugTarget(), variable, variable.getName());
		fFrame = frame;
	}

	public Variable getFlashVariable() throws DebugElementNoLongerExistsException {
		return fFrame.lookupFlashVariable(getName());
	}

	/**
	 * Frame variables have no parent value; 0 keeps them editable.
	 */
	protected int getParentVarId() {
		return 0;
	}

	protected AuthStackFrame getParentFrame() {
		return fFrame;
	}

	public AuthDebugElement getParent() {
		return fFrame;
	}

	public String getExpressionText() {
		return getName();
	}
}
