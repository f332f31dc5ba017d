package flash.tools.debugger;

import flash.tools.debugger.events.FaultEvent;

/**
 * Stand-in for the debugger library: a named variable and its value, as the player sent them.
 * Attributes: 0x4 read-only, 0x20 local, 0x10000 argument, 0x20000 dynamic, 0x40000 exception,
 * 0x80000 getter, 0x100000 setter, 0x200000 static, 0x400000 const; the scope bits 0x3800000
 * are 0 public, 0x800000 private, 0x1000000 protected, 0x1800000 internal, 0x2000000 namespace.
 */
public interface Variable
{
	String getName();

	String getQualifiedName();

	String getNamespace();

	int getScope();

	int getAttributes();

	boolean isAttributeSet(int att);

	Value getValue();

	boolean needsToInvokeGetter();

	void invokeGetter(Session s) throws NotSuspendedException, NoResponseException, NotConnectedException;

	/**
	 * Asks the player to set the value from text; returns the player's fault, or null.
	 */
	FaultEvent setValue(Session s, int type, String value) throws NotSuspendedException, NoResponseException, NotConnectedException;

	boolean hasValueChanged(Session s);

	String getDefiningClass();

	int getLevel();
}
