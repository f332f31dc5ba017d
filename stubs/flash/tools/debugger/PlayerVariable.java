package flash.tools.debugger;

import flash.tools.debugger.events.FaultEvent;

import java.io.Serializable;

/**
 * Stand-in for the debugger library: a variable that the player sent: a member of the object with id
 * parentId (-1 for this and the scope chain, which cannot be set).
 */
public class PlayerVariable implements Variable, Serializable
{
	private static final long serialVersionUID = 1L;

	private final String fName;
	private final int fAttributes;
	private final String fNamespace;
	private final int fParentId;
	private final PlayerValue fValue;

	public PlayerVariable(String name, int attributes, String namespace, int parentId, PlayerValue value)
	{
		fName = name;
		fAttributes = attributes;
		fNamespace = namespace;
		fParentId = parentId;
		fValue = value;
	}

	public String getName()
	{
		return fName;
	}

	public String getQualifiedName()
	{
		return fNamespace.length() == 0 ? fName : fNamespace + "::" + fName;
	}

	public String getNamespace()
	{
		return fNamespace;
	}

	public int getScope()
	{
		return fAttributes & 0x3800000;
	}

	public int getAttributes()
	{
		return fAttributes;
	}

	/**
	 * A scope is compared whole, other attributes bit by bit.
	 */
	public boolean isAttributeSet(int att)
	{
		if ((att & 0x3800000) == att)
			return getScope() == att;
		return (fAttributes & att) == att;
	}

	public Value getValue()
	{
		return fValue;
	}

	public boolean needsToInvokeGetter()
	{
		return false;
	}

	public void invokeGetter(Session s)
	{
	}

	public FaultEvent setValue(Session s, int type, String value) throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		if (!s.isSuspended())
			throw new NotSuspendedException();
		String fault = (String) ((PlayerSession) s).request("set", Integer.valueOf(fParentId), fName, value);
		return fault == null ? null : new FaultEvent(fault, "");
	}

	public boolean hasValueChanged(Session s)
	{
		return false;
	}

	public String getDefiningClass()
	{
		return fNamespace;
	}

	public int getLevel()
	{
		return 0;
	}
}
