package flash.tools.debugger.events;

/**
 * Stand-in for the debugger library: the player has halted; Session.suspendReason says why.
 */
public class BreakEvent extends DebugEvent
{
}
