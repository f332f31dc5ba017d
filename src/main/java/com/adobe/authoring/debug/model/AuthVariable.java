/*
 * Wraps a debugger Variable as a model variable that caches an AuthValue, refreshes that value
 * lazily, tracks whether it changed, and orders and compares variables. getValue and
 * hasValueChanged both call syncValue under the element lock. syncValue rebuilds the AuthValue
 * only when none is cached, or when the target is suspended and the element is not synchronized,
 * and it takes the Variable returned by the subclass's getFlashVariable. Subclasses supply
 * getFlashVariable, getParentVarId and getParentFrame. Equality and ordering key on the parent
 * variable id and the interned name.
 */
package com.adobe.authoring.debug.model;

import com.adobe.authoring.debug.AuthDebugException;
import com.adobe.authoring.debug.AuthDebugMgr;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Variable;
import flash.tools.debugger.events.FaultEvent;

public abstract class AuthVariable extends AuthDebugElement implements
		IAuthVariable {

	/**
	 * syncValue replaces this whenever getFlashVariable returns a different object; getAttributes
	 * reads it directly.
	 */
	protected Variable fUnderlyingVariable;
	private final String fName;
	/**
	 * Null when creating the value failed; getValue then retries and throws if it is still null.
	 */
	private AuthValue fValue;

	/**
	 * Outcome of the last syncValue pass, returned by hasValueChanged.
	 */
	private boolean fHasValueChanged = false;
	private boolean fScopeChainMember;

	@Override
	public String getDisplayName() throws DebugElementNoLongerExistsException,
			AuthDebugException {
		return getName();
	}

	/**
	 * Throws DebugElementNoLongerExistsException if there is no value.
	 */
	@Override
	public IAuthValue getValue() throws DebugElementNoLongerExistsException {
		// syncValue can leave fValue null when getFlashVariable throws, and that case is reported
		// here as the variable no longer existing.
		synchronized (getLock()) {
			syncValue();
			if (fValue == null)
				throw new DebugElementNoLongerExistsException(
						DebugElementNoLongerExistsException.VARIABLE);
			return fValue;
		}
	}

	private void syncValue() {

		synchronized (getLock()) {

			AuthDebugTarget target = getAuthDebugTarget();
			boolean suspended = target.isSuspended();

			// A cached value is reused while the target runs or while isStateSynchronized reports
			// true, so a running target is not queried.
			if (fValue != null && (isStateSynchronized() || !suspended))
				return;

			AuthValue oldValue = fValue;
			try {
				// The result is compared by identity with the held Variable, so a new AuthValue is
				// built only when none exists or the debugger hands back a different object.
				Variable currentUnderlyingVariable = getFlashVariable();

				// No current value, or the underlying variable has changed.
				if (fValue == null
						|| currentUnderlyingVariable != fUnderlyingVariable) {
					fUnderlyingVariable = currentUnderlyingVariable;
					createAuthValue();
				}
			} catch (DebugElementNoLongerExistsException e) {
			} finally {
				// Runs even when getFlashVariable threw, in which case the old value stays cached.
				synchronizeState();
				// A value appearing or disappearing counts as a change and the same object counts
				// as none; otherwise the value strings decide, e.g. old "3" and new "4" give true.
				if ((oldValue == null) != (fValue == null)) {
					fHasValueChanged = true;

				} else if (oldValue == fValue) {
					fHasValueChanged = false;
				} else {
					String oldValueString = oldValue.getValueString();
					String newValueString = fValue.getValueString();
					fHasValueChanged = !oldValueString.equals(newValueString);
				}

			}
		}
	}

	private void createAuthValue()
			throws DebugElementNoLongerExistsException {
		synchronized (getLock()) {

			fValue = new AuthValue(getAuthDebugTarget(), this,
					fUnderlyingVariable);

		}
	}

	/**
	 * Does not sync, so it reads the last cached value; a value that could never be created has
	 * no members.
	 */
	public IAuthVariable[] getNestedMembers() {
		if (fValue == null)
			return new IAuthVariable[0];
		return fValue.getVariables();
	}

	public AuthVariable(AuthDebugTarget debugTarget,
			Variable underlyingVariable, String name) {
		super(debugTarget);
		fUnderlyingVariable = underlyingVariable;
		// Interned so that preliminaryCompare can match names with ==.
		fName = name.intern();
		try {
			// A failure only logs and leaves fValue null; the first getValue call then retries
			// through syncValue.
			createAuthValue();
		} catch (DebugElementNoLongerExistsException e) {
			AuthDebugMgr.log(e);
		}
	}

	public String getName() {
		return fName;
	}

	public String getReferenceTypeName() {
		try {
			return ((AuthValue) getValue()).getReferenceTypeName();
		} catch (DebugElementNoLongerExistsException e) {
			// A vanished variable yields an empty type name instead of an exception.
			return "";
		}
	}

	public boolean hasValueChanged() throws Exception {
		synchronized (getLock()) {
			// Syncing first makes the flag reflect the current state rather than the state at the
			// previous call.
			syncValue();
			return fHasValueChanged;
		}
	}

	/**
	 * @throws AuthDebugException
	 */
	public void setValue(String expression) throws AuthDebugException {

		synchronized (getLock()) {

			AuthValue value = (AuthValue) getValue();
			// The Flash type of the cached value is sent along with the expression text.
			int flashType = value.getFlashVariableType();

			try {
				FaultEvent faultEvent = getFlashVariable().setValue(
						getAuthDebugTarget().getSession(), flashType,
						expression);
				// Runs before the fault check, so the target is marked changed even when the set
				// reports a fault.
				this.getAuthDebugTarget().stateChanged();
				// A returned FaultEvent becomes an AuthDebugException carrying its information
				// text.
				if (faultEvent != null)
					throw new AuthDebugException(faultEvent.information, null);
			} catch (NotSuspendedException e) {
				// Each debugger failure is wrapped with the same message.
				throw newAuthDebugException("Error setting value of variable",
						e);
			} catch (NoResponseException e) {
				throw newAuthDebugException("Error setting value of variable",
						e);
			} catch (NotConnectedException e) {
				throw newAuthDebugException("Error setting value of variable",
						e);
			} catch (DebugElementNoLongerExistsException e) {
				throw newAuthDebugException("Error setting value of variable",
						e);
			}
		}

	}

	/**
	 * @throws AuthDebugException
	 */
	public void setValue(IAuthValue value) throws AuthDebugException {
		// Sends the other value's string through the expression path above.
		setValue(value.getValueString());
	}

	public boolean supportsValueModification() {

		// Note: getValue will trigger an evaluation of the variable, which
		// may cause a getter method of the variable to be executed.

		if (getParentVarId() == -1) {
			// A parent var id of -1 rules out modification before any debugger call is made.
			return false;
		}
		try {
			Variable var = getFlashVariable();
			// A set attribute bit on the Flash variable also rules it out.
			if (var.isAttributeSet(4)) {
				return false;
			}

			// Only scalar values can be modified
			AuthValue val = (AuthValue) getValue();
			if (val.isScalar()) {
				return true;
			}
		} catch (DebugElementNoLongerExistsException e) {
		}
		// Reached for non-scalar values and for variables that no longer exist.
		return false;
	}

	/**
	 * Sentinel instances that are compared by identity and carry no data.
	 */
	private static class PreliminaryCompareResult {
		public static PreliminaryCompareResult EQUAL = new PreliminaryCompareResult();
		public static PreliminaryCompareResult DIFFERENT_MEMBERS_OF_SAME_PARENT = new PreliminaryCompareResult();
		public static PreliminaryCompareResult LESS = new PreliminaryCompareResult();
		public static PreliminaryCompareResult GREATER = new PreliminaryCompareResult();
	}

	private PreliminaryCompareResult preliminaryCompare(AuthVariable other) {
		if (this == other)
			return PreliminaryCompareResult.EQUAL;

		// EQUAL here means the same parent id and the same interned name; equals adds a check on
		// the parent objects.
		int thisParentVarId = getParentVarId();
		int otherParentVarId = other.getParentVarId();

		// Compare parents' var IDs
		int parentDiff = thisParentVarId - otherParentVarId;
		// A lower parent id sorts first, e.g. parent 3 before parent 7.
		if (parentDiff != 0)
			return parentDiff < 0 ? PreliminaryCompareResult.LESS
					: PreliminaryCompareResult.GREATER;

		// Names are interned
		if (getName() == other.getName())
			return PreliminaryCompareResult.EQUAL;

		return PreliminaryCompareResult.DIFFERENT_MEMBERS_OF_SAME_PARENT;
	}

	/**
	 * Compares by parent variable id, then by array index, then by name.
	 */
	@Override
	public int compareTo(Object otherObj) {
		// Comparable is raw here, so a non-AuthVariable argument fails this cast with
		// ClassCastException.
		AuthVariable other = (AuthVariable) otherObj;
		PreliminaryCompareResult compareResult = preliminaryCompare(other);
		if (compareResult == PreliminaryCompareResult.EQUAL)
			return 0;
		if (compareResult == PreliminaryCompareResult.LESS)
			return -1;
		if (compareResult == PreliminaryCompareResult.GREATER)
			return 1;

		final String myName = getName();
		final String otherName = other.getName();
		// asArrayIndex returns -1 in this class, so only subclasses that override it produce array
		// elements.
		final int myArrayIndex = asArrayIndex();
		final int otherArrayIndex = other.asArrayIndex();
		// Any array element sorts before any named member, and two elements order numerically by
		// index, so 2 precedes 10.
		final boolean meArray = (myArrayIndex >= 0);
		final boolean otherArray = (otherArrayIndex >= 0);

		// Array elements are always first.
		if (meArray != otherArray)
			return meArray ? -1 : 1;

		// Both are array elements, compare by index
		if (meArray && otherArray && myArrayIndex != otherArrayIndex)
			return myArrayIndex - otherArrayIndex;

		// Compare by name - first without underscores
		final String myNameWithoutUnderscores = myName.replaceAll("_", "");
		// Underscores are dropped first, so "a_b" and "ab" tie at this stage and fall through.
		final String otherNameWithoutUnderscores = otherName.replaceAll("_", "");
		int compare = myNameWithoutUnderscores
				.compareToIgnoreCase(otherNameWithoutUnderscores);
		// The case-insensitive pass runs before the exact one, so "Ab" sorts before "ab" only
		// because 'A' (65) is below 'a' (97).
		if (compare != 0)
			return compare;
		compare = myNameWithoutUnderscores
				.compareTo(otherNameWithoutUnderscores);
		if (compare != 0)
			return compare;

		// Compare by name - now with underscores last
		char lastChar = (char) 0xFFFF;
		// Mapping '_' to the highest char puts underscores after letters, e.g. "ab" before "a_b"
		// and "a" before "_a".
		final String myNameWithUnderscoresAfterLetters = myName.replace('_',
				lastChar);
		final String otherNameWithUnderscoresAfterLetters = otherName.replace(
				'_', lastChar);
		compare = myNameWithUnderscoresAfterLetters
				.compareToIgnoreCase(otherNameWithUnderscoresAfterLetters);
		if (compare != 0)
			return compare;
		compare = myNameWithUnderscoresAfterLetters
				.compareTo(otherNameWithUnderscoresAfterLetters);
		if (compare != 0)
			return compare;

		// If all else fails.
		compare = myName.compareToIgnoreCase(otherName);
		// Last tie-breakers on the raw names; String.compareTo returns 0 only for identical names.
		if (compare != 0)
			return compare;
		return myName.compareTo(otherName);
	}

	/**
	 * Two AuthVariables are equal if they have the same parent variable id,
	 * the same name and equal parents.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AuthVariable))
			return false;
		AuthVariable other = (AuthVariable) o;
		PreliminaryCompareResult compareResult = preliminaryCompare(other);
		if (compareResult != PreliminaryCompareResult.EQUAL)
			return false;
		// Parents are compared null-safely, and two null parents count as equal.
		AuthDebugElement thisParent = getParent();
		AuthDebugElement otherParent = other.getParent();
		if (thisParent == null) {
			if (otherParent != null)
				return false;
		} else {
			if (!thisParent.equals(otherParent))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Uses only the name, which equal variables share, so equal variables hash alike.
		return getName().hashCode();
	}

	public int getAttributes() {
		// Unlike getScope, this reads the held variable without going through getFlashVariable.
		return fUnderlyingVariable.getAttributes();
	}

	public abstract Variable getFlashVariable()
			throws DebugElementNoLongerExistsException;

	protected abstract int getParentVarId();

	protected abstract AuthStackFrame getParentFrame();

	@Override
	public String toString() {

		try {
			return getValue().getValueString();
		} catch (Exception e) {
			// Any failure falls back to the element's default string.
			return super.toString();
		}

	}

	@Override
	public int asArrayIndex() {
		return -1;
	}

	@Override
	public boolean hasGetter() {
		// Each of these flag tests checks one bit of getAttributes().
		return (getAttributes() & 0x80000) != 0;
	}

	@Override
	public boolean hasSetter() {
		return (getAttributes() & 0x100000) != 0;
	}

	@Override
	public boolean isConst() {
		return (getAttributes() & 0x400000) != 0;
	}

	@Override
	public boolean isLocal() {
		return (getAttributes() & 0x20) != 0;
	}

	@Override
	public boolean isArgument() {
		return (getAttributes() & 0x10000) != 0;
	}

	@Override
	public boolean isStatic() {
		return (getAttributes() & 0x200000) != 0;
	}

	@Override
	public boolean isDynamic() {
		return (getAttributes() & 0x20000) != 0;
	}

	@Override
	public int getScope() {
		try {
			return getFlashVariable().getScope();
		} catch (DebugElementNoLongerExistsException e) {
			// A vanished variable reports scope 0 and namespace "" instead of throwing.
			return 0;
		}
	}

	@Override
	public String getNamespace() {
		try {
			return getFlashVariable().getNamespace();
		} catch (DebugElementNoLongerExistsException e) {
			return "";
		}
	}

	public boolean isScopeChainMember() {
		return fScopeChainMember;
	}

	public void setScopeChainMember(boolean b) {
		fScopeChainMember = b;
	}

}
