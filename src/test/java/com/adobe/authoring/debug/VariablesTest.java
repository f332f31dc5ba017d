/*
 * Checks the variables, members and flags that AuthDebugMgr sends for the scripted movie, which
 * each test's setUp halts at Main.as:10. Requests go through the host's do* methods and are
 * answered as type 6 (frame variables), 7 (members) or 8 (expanded members), so each helper awaits
 * the matching prefix. Turning on a display flag resends the frame's variables as type 6, which
 * the tests consume before they make their next request. The last test reaches the session's model
 * directly and looks names up and assigns through an expression Context.
 */
package com.adobe.authoring.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adobe.authoring.debug.model.AuthStackFrame;
import com.adobe.authoring.debug.model.AuthVariable;

import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoSuchVariableException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Variables of the test movie halted in Main/run() at Main.as:10.
 */
public class VariablesTest
{
	private TestHost host;

	@Before
	public void setUp() throws Exception
	{
		host = new TestHost();
		host.launch(true, 10);
		host.awaitHalt();
		// The variables sent after the halt must be taken from the queue, or the first vars() call
		// would return them instead of its own reply.
		host.await("6 ");
	}

	@After
	public void tearDown() throws Exception
	{
		host.end();
	}

	private String vars(int frame) throws InterruptedException
	{
		host.doRequestVars(frame);
		return host.await("6 ");
	}

	private String members(int... ids) throws InterruptedException
	{
		// Frame 0; the ids are a path of object ids, for example 5 then 10 for Main's items array.
		host.doRequestMembers(0, ids);
		return host.await("7 ");
	}

	private static void assertInOrder(String text, String... parts)
	{
		// Each part's first occurrence must come after the previous part's; a missing part gives
		// -1 and fails. For example, parts "a","b" in "ba" give 1 and then 0, and 0 > 1 fails.
		int at = -1;
		for (String part : parts) {
			int next = text.indexOf(part);
			assertTrue(part + " after " + at + " in " + text, next > at);
			at = next;
		}
	}

	@Test
	public void theFrameListsThisArgumentsLocalsAndTheScopeChain() throws Exception
	{
		// this is object 5 with c="7", the seven members the script gives Main; the scope chain is
		// listed as an Object with two entries, from the frame's "5,6".
		assertInOrder(vars(0), "<vars><var l=\"this\" t=\"3\" v=\"Main (@5)\" e=\"0\" i=\"5\" c=\"7\" />",
				"<var l=\"n\" t=\"0\" v=\"2\" e=\"1\" />", "<var l=\"label\"", "<var l=\"size\"",
				"<var l=\"[scope chain]\" t=\"3\" v=\"Object (@0)\" e=\"0\" i=\"0\" c=\"2\" /></vars>");
		// Object 11's type name has its :: shown as ".", its & escaped, and its id written in hex:
		// 11 becomes b.
		assertTrue(vars(0).contains("<var l=\"odd\" t=\"3\" v=\"http://x.org/?a&amp;b.Odd (@b)\""));
		host.doStepInto();
		host.awaitHalt();
		host.await("6 ");
		// After step into, frame 1 is the Main/run() caller, whose label is still "run".
		assertTrue(vars(1).contains("<var l=\"label\" t=\"2\" v=\"&quot;run&quot;\" e=\"1\" />"));
	}

	@Test
	public void membersComeSortedArrayElementsFirst() throws Exception
	{
		host.doRequestTopLevelMembers(0, 5);
		String top = host.await("7 ");
		// By default, members come sorted by name, without the const LIMIT or the static total.
		assertInOrder(top, "l=\"count\"", "l=\"helper\"", "l=\"items\"", "l=\"label\"", "l=\"title\"");
		// The script gives element 1 before element 0, yet the array's elements come first,
		// sorted, and then length.
		assertInOrder(members(5, 10), "<vars><var l=\"0\" t=\"2\" v=\"&quot;x&quot;\"", "l=\"1\"", "l=\"length\"");
		host.doRequestExpandedMembers(0, new int[] { 3 }, new int[] { 5 });
		// The expanded request returns the same members, wrapped in an exp element that carries
		// the requested index 3, as type 8.
		assertEquals(top.replace("7 <vars>", "8 <exps><exp i=\"3\">").replace("</vars>", "</exp></exps>"), host.await("8 "));
	}

	@Test
	public void displayFlagsResendTheVariables() throws Exception
	{
		assertTrue(vars(0).contains("v=\"255\""));
		host.doSetVariableFlag(AuthDebugMgr.VAR_SHOWHEXDISPLAY, true, 0);
		// With hex display on, 255 shows as "255 [0xff]".
		assertTrue(host.await("6 ").contains("v=\"255 [0xff]\""));
		assertTrue(vars(0).contains("<var l=\"h\" t=\"3\" v=\"pkg.Helper (@8)\""));
		host.doSetVariableFlag(AuthDebugMgr.VAR_SHOWQUALIFIED, false, 0);
		assertTrue(host.await("6 ").contains("<var l=\"h\" t=\"3\" v=\"Helper (@8)\""));
		// This call sets the whole mask, so hex display is off again and only qualified names stay
		// on.
		host.doSetVariableFlags(AuthDebugMgr.VAR_SHOWQUALIFIED);
		String mask = vars(0);
		assertTrue(mask.contains("v=\"255\"") && mask.contains("v=\"pkg.Helper (@8)\""));
		// Hex is turned back on, so LIMIT below reads "10 [0xa]".
		host.doSetVariableFlag(AuthDebugMgr.VAR_SHOWHEXDISPLAY, true, 0);
		host.await("6 ");

		assertFalse(members(5).contains("LIMIT"));
		host.doSetVariableFlag(AuthDebugMgr.VAR_SHOWCONSTANTS, true, 0);
		host.await("6 ");
		assertTrue(members(5).contains("<var l=\"LIMIT\" t=\"0\" v=\"10 [0xa]\""));
		assertFalse(members(5).contains("total"));
		host.doSetVariableFlag(AuthDebugMgr.VAR_SHOWSTATICS, true, 0);
		host.await("6 ");
		assertTrue(members(5).contains("<var l=\"total\""));
	}

	@Test
	public void inaccessibleMembersShowOnlyWhenAsked() throws Exception
	{
		// private of another class and internal of another package are hidden; protected of a
		// class on the scope chain is not
		String helper = members(5, 8);
		// Of Helper's members, secret (private to pkg:Helper) and pkgOnly (internal) are hidden;
		// shared is protected with ns=Main, and this is a Main, so it shows.
		assertEquals("7 <vars><var l=\"shared\" t=\"0\" v=\"2\" e=\"1\" /></vars>", helper);
		// A private member in Main's own namespace shows, with its < escaped as &lt;.
		assertTrue(members(5).contains("<var l=\"title\" t=\"2\" v=\"&quot;a&lt;b&quot;\" e=\"1\" />"));
		host.doSetVariableFlag(AuthDebugMgr.VAR_SHOWINACCESSIBLE, true, 0);
		host.await("6 ");
		assertInOrder(members(5, 8), "l=\"pkgOnly\"", "l=\"secret\"", "l=\"shared\"");
	}

	@Test
	public void valuesFollowThePlayerAfterAStep() throws Exception
	{
		// The script sets count to 4 after the first halt point, so the value changes only once
		// the player has moved on.
		assertTrue(members(5).contains("<var l=\"count\" t=\"0\" v=\"3\""));
		host.doStepOver();
		host.awaitHalt();
		host.await("6 ");
		assertTrue(members(5).contains("<var l=\"count\" t=\"0\" v=\"4\""));
	}

	@Test
	public void editedValuesReachThePlayer() throws Exception
	{
		host.doSetTopLevelVariable("n", "5");
		assertTrue(vars(0).contains("<var l=\"n\" t=\"0\" v=\"5\""));
		host.doSetTopLevelVariable("n", "five");
		// "five" is not taken as a Number, and n keeps 5.
		assertTrue(vars(0).contains("<var l=\"n\" t=\"0\" v=\"5\""));
		host.doSetVariable(new int[] { 5 }, "count", "9");
		assertTrue(members(5).contains("<var l=\"count\" t=\"0\" v=\"9\""));
	}

	@Test
	public void aFrameContextLooksUpLocalsThenTheScopeChainThenThis() throws Exception
	{
		AuthStackFrame frame = host.getDebugTarget().getMainThread().getStackFrames()[0];
		Context context = AuthContextMgr.createNewContext(frame);
		// label is found among the frame's locals.
		assertEquals("run", ((AuthVariable) context.lookup("label")).getValue().getValueString());
		// created is not a local; it is a member of object 6, the second entry of the scope chain.
		assertEquals("1", ((AuthVariable) context.lookup("created")).getValue().getValueString());
		// total is a static member of this, and the lookup finds it even though the static display
		// flag is off.
		assertEquals("4", ((AuthVariable) context.lookup("total")).getValue().getValueString());
		try {
			context.lookup("nothing");
			fail();
		} catch (NoSuchVariableException e) {
		}
		// assign reports TRUE, and the new value shows in the members fetched from the player.
		assertEquals(Boolean.TRUE, context.assign(context.lookup("count"), "6"));
		assertTrue(members(5).contains("<var l=\"count\" t=\"0\" v=\"6\""));
	}
}
