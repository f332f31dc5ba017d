package flash.tools.debugger.expression;

/**
 * Stand-in for the debugger library: the player faulted while an expression was evaluated.
 */
public class PlayerFaultException extends Exception
{
	private static final long serialVersionUID = 1L;
}
