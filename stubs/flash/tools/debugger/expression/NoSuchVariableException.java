package flash.tools.debugger.expression;

/**
 * Stand-in for the debugger library: a name that a Context cannot find.
 */
public class NoSuchVariableException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoSuchVariableException(Object name)
	{
		super(String.valueOf(name));
	}
}
