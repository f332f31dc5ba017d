/*
 * Wraps one stack frame's scope chain as a debugger Variable whose value is a ScopeChainValue
 * built once in the constructor. It reports no attributes, scope 0 and no getter. setValue does
 * nothing and returns null, which AuthVariable.setValue treats as no fault, and hasValueChanged is
 * always false.
 */
package com.adobe.authoring.debug.model;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;
import flash.tools.debugger.events.FaultEvent;

/**
 * Implements Variable for the scope chain - a variable whose members are the
 * entries of a stack frame's scope chain.
 */
public class ScopeChainVariable implements Variable {
	private ScopeChainValue m_value;
	private AuthStackFrame m_frame;

	public ScopeChainVariable(AuthStackFrame frame) {
		m_frame = frame;
		m_value = new ScopeChainValue(m_frame);
	}

	@Override
	public String getName() {
		return Messages.getString("ScopeChainVariable.scopeChainNameInVariablesView");
	}

	@Override
	public String getQualifiedName() {
		return getName();
	}

	@Override
	public String getNamespace() {
		return "";
	}

	@Override
	public int getScope() {
		return 0;
	}

	@Override
	public int getAttributes() {
		return 0;
	}

	@Override
	public boolean isAttributeSet(int att) {
		// Scope attributes are mutually exclusive.
		if ((att & 0x3800000) == att) {
			// With attributes and scope both 0, only att 0 returns true: it passes the mask test
			// and matches scope 0, while any other value fails whichever branch it takes.
			return (getScope() == att);
		}
		return (getAttributes() & att) == att;
	}

	@Override
	public Value getValue() {
		return m_value;
	}

	@Override
	public boolean needsToInvokeGetter() {
		return false;
	}

	@Override
	public void invokeGetter(Session s) throws NotSuspendedException,
			NoResponseException, NotConnectedException {
	}

	@Override
	public FaultEvent setValue(Session s, int type, String value)
			throws NotSuspendedException, NoResponseException,
			NotConnectedException {
		return null;
	}

	@Override
	public boolean hasValueChanged(Session s) {
		return false;
	}

	@Override
	public String getDefiningClass() {
		return "";
	}

	@Override
	public int getLevel() {
		return 0;
	}

}
