package flash.tools.debugger;

/**
 * Stand-in for the debugger library: a value as the player sent it. Types: 0 Number, 1 Boolean, 2 String, 3 Object,
 * 4 Function, 5 MovieClip, 6 null, 7 undefined, 8 unknown.
 */
public interface Value
{
	int getType();

	/**
	 * For an object, its type name followed by '@' and its id.
	 */
	String getTypeName();

	String getClassName();

	int getId();

	String getValueAsString();

	Object getValueAsObject();

	/**
	 * Value attributes: 0x40000 an exception, 0x4000000 the statics of a class.
	 */
	int getAttributes();

	boolean isAttributeSet(int variableAttribute);

	String[] getClassHierarchy(boolean allLevels);

	/**
	 * The members are asked of the player at each call.
	 */
	Variable[] getMembers(Session s) throws NotSuspendedException, NoResponseException, NotConnectedException;

	Variable getMemberNamed(Session s, String name) throws NotSuspendedException, NoResponseException, NotConnectedException;

	int getMemberCount(Session s) throws NotSuspendedException, NoResponseException, NotConnectedException;
}
