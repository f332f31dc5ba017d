package com.adobe.authoring.debug.model;

import flash.tools.debugger.Frame;
import flash.tools.debugger.Location;
import flash.tools.debugger.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame of the main thread's call stack, bound to the player's Frame at the same depth.
 */
public class AuthStackFrame extends AuthDebugElement {

	private final AuthThread fThread;
	private Frame fFrame;

	/**
	 * this, the arguments, the locals and the scope chain; rebuilt after each state change.
	 */
	private IAuthVariable[] fVariables;
	private AuthScopeChainVariable fScopeChainVariable;

	public AuthStackFrame(AuthThread thread, Frame frame, int index, int frameCount) {
		super(thread.getAuthDebugTarget());
		fThread = thread;
		bind(frame, index, frameCount);
	}

	/**
	 * Binds this object to the player's frame at its depth; bind(null, -1, 0) unbinds it. When that
	 * depth now runs another function a new frame object is handed back instead.
	 */
	public AuthStackFrame bind(Frame frame, int index, int frameCount) {
		synchronized (getLock()) {
			if (frame != null && fFrame != null && !frame.getCallSignature().equals(fFrame.getCallSignature()))
				return new AuthStackFrame(fThread, frame, index, frameCount);
			fFrame = frame;
			fVariables = null;
			return this;
		}
	}

	/**
	 * The frame an element belongs to: the frame itself, or the frame of a variable.
	 */
	public static AuthStackFrame forObject(Object element) {
		if (element instanceof AuthStackFrame)
			return (AuthStackFrame) element;
		if (element instanceof AuthVariable)
			return ((AuthVariable) element).getParentFrame();
		return null;
	}

	private Frame getFrame() throws DebugElementNoLongerExistsException {
		Frame frame = fFrame;
		if (frame == null)
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.FRAME);
		return frame;
	}

	/**
	 * The function this frame runs.
	 */
	public String getName() {
		Frame frame = fFrame;
		return frame != null ? frame.getCallSignature() : "";
	}

	/**
	 * The full path of the source file, handler::module for a timeline script; null if unknown.
	 */
	public String getFullPath() {
		Frame frame = fFrame;
		if (frame == null || frame.getLocation().getFile() == null)
			return null;
		return frame.getLocation().getFile().getFullPath();
	}

	public int getLineNumber() {
		Frame frame = fFrame;
		return frame != null ? frame.getLocation().getLine() : -1;
	}

	public IAuthVariable[] getVariables() {
		synchronized (getLock()) {
			if (fVariables == null || !isStateSynchronized()) {
				synchronizeState();
				List variables = new ArrayList();
				try {
					Frame frame = getFrame();
					if (frame.getThis() != null)
						variables.add(new AuthStackVariable(this, frame.getThis()));
					addVariables(variables, frame.getArguments());
					addVariables(variables, frame.getLocals());
					fScopeChainVariable = new AuthScopeChainVariable(this);
					variables.add(fScopeChainVariable);
				} catch (DebugElementNoLongerExistsException e) {
					fScopeChainVariable = null;
				}
				fVariables = (IAuthVariable[]) variables.toArray(new IAuthVariable[variables.size()]);
			}
			return fVariables;
		}
	}

	private void addVariables(List variables, Variable[] flashVariables) {
		for (int i = 0; i < flashVariables.length; i++)
			variables.add(new AuthStackVariable(this, flashVariables[i]));
	}

	/**
	 * The variable named this, or null.
	 */
	public AuthVariable getThis() {
		IAuthVariable[] variables = getVariables();
		for (int i = 0; i < variables.length; i++) {
			if (variables[i] instanceof AuthStackVariable && "this".equals(((AuthVariable) variables[i]).getName()))
				return (AuthVariable) variables[i];
		}
		return null;
	}

	/**
	 * The scope-chain entries as variables, innermost first.
	 */
	public AuthVariable[] getScopeChain() {
		synchronized (getLock()) {
			getVariables();
			if (fScopeChainVariable == null)
				return new AuthVariable[0];
			try {
				IAuthVariable[] entries = ((AuthValue) fScopeChainVariable.getValue()).getVariables();
				AuthVariable[] scopeChain = new AuthVariable[entries.length];
				System.arraycopy(entries, 0, scopeChain, 0, entries.length);
				return scopeChain;
			} catch (DebugElementNoLongerExistsException e) {
				return new AuthVariable[0];
			}
		}
	}

	/**
	 * The player's own scope chain of this frame, as ScopeChainValue reads it.
	 */
	public Variable[] getRawScopeChain() throws DebugElementNoLongerExistsException {
		return getFrame().getScopeChain();
	}

	/**
	 * The player's variable of this frame with that name: this, an argument or a local.
	 */
	Variable lookupFlashVariable(String name) throws DebugElementNoLongerExistsException {
		Frame frame = getFrame();
		if (frame.getThis() != null && frame.getThis().getName().equals(name))
			return frame.getThis();
		Variable[][] lists = { frame.getArguments(), frame.getLocals() };
		for (int i = 0; i < lists.length; i++) {
			for (int j = 0; j < lists[i].length; j++) {
				if (lists[i][j].getName().equals(name))
					return lists[i][j];
			}
		}
		throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
	}
}
