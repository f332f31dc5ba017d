package com.adobe.authoring.debug.model;

import com.adobe.authoring.debug.AuthDebugException;

/**
 * Base of the debug model: every element belongs to one debug target, shares its lock, and keeps
 * track of whether it has caught up with the target's latest state change.
 */
public abstract class AuthDebugElement {

	private final AuthDebugTarget fDebugTarget;

	/**
	 * The target's state count when this element last synchronized; an element is built from the
	 * current state.
	 */
	private int fSynchronizedState;

	public AuthDebugElement(AuthDebugTarget debugTarget) {
		fDebugTarget = debugTarget;
		fSynchronizedState = debugTarget.getStateCount();
	}

	public AuthDebugTarget getAuthDebugTarget() {
		return fDebugTarget;
	}

	/**
	 * One lock for the whole model of a target.
	 */
	public Object getLock() {
		return fDebugTarget.getLock();
	}

	public boolean isStateSynchronized() {
		return fSynchronizedState == fDebugTarget.getStateCount();
	}

	public void synchronizeState() {
		fSynchronizedState = fDebugTarget.getStateCount();
	}

	public AuthDebugException newAuthDebugException(String message, Throwable e) {
		return new AuthDebugException(message, e);
	}
}
