package flash.tools.debugger;

import java.io.Serializable;

/**
 * Stand-in for the debugger library: a value that the player sent. The members of an Object, Function or
 * MovieClip are asked of the player at each call; other values have none.
 */
public class PlayerValue implements Value, Serializable
{
	private static final long serialVersionUID = 1L;

	private final int fType;
	private final String fTypeName;
	private final String fClassName;
	private final int fId;
	private final String fValueAsString;
	private final Serializable fValueAsObject;
	private final int fAttributes;

	public PlayerValue(int type, String typeName, String className, int id, String valueAsString, Serializable valueAsObject, int attributes)
	{
		fType = type;
		fTypeName = typeName;
		fClassName = className;
		fId = id;
		fValueAsString = valueAsString;
		fValueAsObject = valueAsObject;
		fAttributes = attributes;
	}

	public int getType()
	{
		return fType;
	}

	public String getTypeName()
	{
		return fTypeName;
	}

	public String getClassName()
	{
		return fClassName;
	}

	public int getId()
	{
		return fId;
	}

	public String getValueAsString()
	{
		return fValueAsString;
	}

	public Object getValueAsObject()
	{
		return fValueAsObject;
	}

	public int getAttributes()
	{
		return fAttributes;
	}

	public boolean isAttributeSet(int variableAttribute)
	{
		return (fAttributes & variableAttribute) == variableAttribute;
	}

	/**
	 * allLevels is ignored in this stub and only the value's own class name comes back, unlike the
	 * library's Value, which gives the whole chain of superclasses when allLevels is true.
	 */
	public String[] getClassHierarchy(boolean allLevels)
	{
		return new String[] { fClassName };
	}

	public Variable[] getMembers(Session s) throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		if (fType < 3 || fType > 5)
			return new Variable[0];
		return (Variable[]) ((PlayerSession) s).request("members", Integer.valueOf(fId));
	}

	public Variable getMemberNamed(Session s, String name) throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		Variable[] members = getMembers(s);
		for (int i = 0; i < members.length; i++) {
			if (members[i].getName().equals(name))
				return members[i];
		}
		return null;
	}

	public int getMemberCount(Session s) throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		return getMembers(s).length;
	}
}
