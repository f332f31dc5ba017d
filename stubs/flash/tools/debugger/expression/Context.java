package flash.tools.debugger.expression;

/**
 * Stand-in for the debugger library: where an expression evaluator looks names up and assigns values.
 */
public interface Context
{
	Object lookup(Object o) throws NoSuchVariableException, PlayerFaultException;

	Object lookupMembers(Object o) throws NoSuchVariableException;

	Context createContext(Object o);

	Object assign(Object o, Object v) throws NoSuchVariableException, PlayerFaultException;

	void createPseudoVariables(boolean enabled);
}
