/*
 * Presents a stack frame's scope chain as an object value whose members are the chain's entries.
 * The entries are fetched from the frame on every call and are not cached. Type, names, id and
 * attributes are fixed. If the frame no longer exists, members come back empty, the count as 0 and
 * a named lookup as null.
 */
package com.adobe.authoring.debug.model;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;

public class ScopeChainValue implements Value {
	final private AuthStackFrame m_frame;

	public ScopeChainValue(AuthStackFrame frame) {
		m_frame = frame;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public String getTypeName() {
		return "Object";
	}

	@Override
	public String getClassName() {
		return "Object";
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public String getValueAsString() {
		// Uses the same message key as ScopeChainVariable.getName.
		return Messages.getString("ScopeChainVariable.scopeChainNameInVariablesView");
	}

	@Override
	public Variable[] getMembers(Session s) throws NotSuspendedException,
			NoResponseException, NotConnectedException {
		try {
			return m_frame.getRawScopeChain();
		} catch (DebugElementNoLongerExistsException e) {
			return new Variable[0];
		}
	}

	@Override
	public Variable getMemberNamed(Session s, String name)
			throws NotSuspendedException, NoResponseException,
			NotConnectedException {
		try {
			// Names are decimal indexes into the chain: "1" gives the second entry, while "x" or
			// an index past the end gives null.
			int index = Integer.parseInt(name);
			return m_frame.getRawScopeChain()[index];
		} catch (NumberFormatException e) {
			return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		} catch (DebugElementNoLongerExistsException e) {
			return null;
		}
	}

	@Override
	public int getMemberCount(Session s) throws NotSuspendedException,
			NoResponseException, NotConnectedException {
		try {
			return m_frame.getRawScopeChain().length;
		} catch (DebugElementNoLongerExistsException e) {
			return 0;
		}
	}

	@Override
	public int getAttributes() {
		return 0;
	}

	@Override
	public boolean isAttributeSet(int variableAttribute) {
		return false;
	}

	@Override
	public Object getValueAsObject() {
		// Returns a new plain Object on each call.
		return new Object();
	}

	@Override
	public String[] getClassHierarchy(boolean allLevels) {
		String[] retValue = { "Object" };
		return retValue;
	}
}
