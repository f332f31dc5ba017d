package flash.tools.debugger;

import java.io.Serializable;

/**
 * Stand-in for the debugger library: one frame of a halted player's call stack, as the player sent it.
 */
public class Frame implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Location fLocation;
	private final String fCallSignature;
	private final Variable fThis;
	private final Variable[] fArguments;
	private final Variable[] fLocals;
	private final Variable[] fScopeChain;

	public Frame(Location location, String callSignature, Variable thisVariable, Variable[] arguments, Variable[] locals, Variable[] scopeChain)
	{
		fLocation = location;
		fCallSignature = callSignature;
		fThis = thisVariable;
		fArguments = arguments;
		fLocals = locals;
		fScopeChain = scopeChain;
	}

	public Location getLocation()
	{
		return fLocation;
	}

	/**
	 * The function, for example Main/run().
	 */
	public String getCallSignature()
	{
		return fCallSignature;
	}

	/**
	 * The variable named this, or null.
	 */
	public Variable getThis()
	{
		return fThis;
	}

	public Variable[] getArguments()
	{
		return fArguments;
	}

	public Variable[] getLocals()
	{
		return fLocals;
	}

	/**
	 * The scope chain, innermost first, as variables named 0, 1, ...
	 */
	public Variable[] getScopeChain()
	{
		return fScopeChain;
	}
}
