/*
 * Drives AuthDebugMgr through whole debug sessions: each test builds a TestHost, launches or
 * accepts the scripted test movie, and then checks the numbered messages that TestHost.notify and
 * TestHost.error queue as "type text" and "error code". Waits skip any messages that come before
 * the awaited prefix, so each check pins down only the message it names and the order of the ones
 * it awaits. Tests share no session, because tearDown ends any connection that is still open.
 */
package com.adobe.authoring.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sessions with the stand-in player, driven through AuthDebugMgr as the host drives it.
 */
public class SessionTest
{
	/**
	 * A new host for each test; its constructor sets debugger.port to a free port and writes
	 * Main.swf with its script next to it.
	 */
	private TestHost host;

	@Before
	public void setUp() throws Exception
	{
		host = new TestHost();
	}

	@After
	public void tearDown() throws Exception
	{
		// launchFailuresAreReportedAsErrors sets a 300 ms timeout, and clearing it keeps later
		// tests' players from timing out; debugger.port needs no clearing because every TestHost
		// constructor sets it again.
		System.clearProperty("debugger.timeout");
		host.end();
	}

	@Test
	public void aLaunchRelaysTheMovieAndHaltsAtABreakpoint() throws Exception
	{
		host.doSetLaunchInfo(host.movie.getPath(), "<bps><fl n=\"Main.as\"><bp l=\"10\"/></fl></bps>", 2, true);
		assertTrue(host.doRunLaunch());
		// The launching message is type 11 and carries the movie's path.
		assertEquals(AuthDebugMgr.MSG_FDBLAUNCHING + " " + host.movie.getPath(), host.await("11 "));
		// The load message gives the path and the file's size in bytes, so it is compared with
		// movie.length().
		assertEquals("3 [SWF] " + host.movie.getPath() + " - " + host.movie.length(), host.await("3 "));
		// The script's "trace hello" comes before its first "at" line, so the trace arrives before
		// the halt.
		assertEquals("0 hello", host.await("0 "));
		assertEquals("5 <bt><fm l=\"Main/run()\" f=\"1\" p=\"/src/Main.as\" n=\"10\" /></bt>", host.await("5 "));
		assertEquals("10 <sts><st rs=\"1\" sp=\"0\" tm=\"1\" si=\"1\" sv=\"1\" so=\"0\" /></sts>", host.await("10 "));
		// label is the local "run"; string values are quoted, and the quotes are escaped as
		// &quot;.
		assertTrue(host.await("6 ").contains("<var l=\"label\" t=\"2\" v=\"&quot;run&quot;\" e=\"1\" />"));
	}

	@Test
	public void stepsAndResumeMoveAsTheScriptSays() throws Exception
	{
		host.launch(true, 10);
		host.awaitHalt();
		host.doStepInto();
		// Step into stops at "at 2:5" with two frames, innermost first; the & in the path a&b is
		// escaped as &amp;.
		assertTrue(host.awaitHalt().startsWith("5 <bt><fm l=\"Util/go()\" f=\"1\" p=\"/src/a&amp;b/Util.as\" n=\"5\" /><fm l=\"Main/run()\""));
		host.doStepOut();
		assertTrue(host.awaitHalt().contains("n=\"12\" /></bt>"));
		host.doSetSingleBreak("Lib.as", 2);
		host.doResume();
		// awaitAll puts the halt first and then the messages it passed over, so the fault and the
		// load can be found in the same list.
		List<String> passed = host.awaitAll("5 ");
		assertTrue(passed.get(0).startsWith("5 <bt><fm l=\"Lib/f()\" f=\"1\" p=\"/lib/Lib.as\" n=\"2\" />"));
		assertTrue(passed.contains("0 TypeError: boom"));
		assertTrue(passed.contains("0 at Main/run()"));
		// lib.swf is reported with size 0.
		assertTrue(passed.contains("3 [SWF] lib.swf - 0"));
	}

	@Test
	public void stepOverPassesDeeperPoints() throws Exception
	{
		host.launch(true, 10);
		host.awaitHalt();
		host.doStepOver();
		assertEquals("5 <bt><fm l=\"Main/run()\" f=\"1\" p=\"/src/Main.as\" n=\"12\" /></bt>", host.awaitHalt());
	}

	@Test
	public void pauseHaltsARunningMovieAndUnloadsAreTold() throws Exception
	{
		host.launch(true);
		// The script's "unload 1" reaches the host as a type 0 message about lib.swf, and "unload
		// 0" as a type 4 message about the main movie.
		assertEquals("0 [UnloadSWF] lib.swf", host.await("0 [UnloadSWF]"));
		assertEquals("4 [UnloadSWF] " + host.movie.getPath(), host.await("4 "));
		host.doPause();
		// Pausing after the script has run out halts with no frames, so the stack message holds
		// only text.
		assertEquals("5 No call stack is available.", host.awaitHalt());
	}

	@Test
	public void disconnectEndsTheSessionOnceAndALaunchCanFollow() throws Exception
	{
		host.launch(true, 10);
		host.awaitHalt();
		host.doDisconnect();
		host.await("9 ");
		// Within a 300 ms quiet spell, no second type 9 message may follow the first.
		host.assertNoMessage("9 ");
		assertFalse(host.haveConnection());
		host.launch(true, 10);
		host.awaitHalt();
	}

	@Test
	public void aSecondLaunchIsRefusedWhileConnected() throws Exception
	{
		host.launch(true, 10);
		host.awaitHalt();
		// The first session is still connected, so the second launch returns false and reports
		// ERR_SESSIONINPROGRESS.
		assertFalse(host.doRunLaunch());
		assertEquals("error " + AuthDebugMgr.ERR_SESSIONINPROGRESS, host.await("error "));
	}

	@Test
	public void withoutDebuggingABreakpointResumesAtOnce() throws Exception
	{
		host.launch(false, 10);
		List<String> passed = host.awaitAll("0 done");
		for (String m : passed)
			assertFalse(m, m.startsWith("5 "));
	}

	@Test
	public void waitingAcceptsAPlayerStartedByHand() throws Exception
	{
		host.doSetLaunchInfo(host.movie.getPath(), null, 2, true);
		// With null breakpoint XML, accept mode only waits for a player and announces the wait as
		// type 2 with the movie's path.
		assertTrue(host.doRunAccept());
		assertEquals("2 " + host.movie.getPath(), host.await("2 "));
		ProcessBuilder player = new ProcessBuilder(TestHost.PLAYER, host.movie.getPath()).inheritIO();
		// The player started by hand finds the debugger through DEBUGGER_PORT, set to the port the
		// host listens on.
		player.environment().put("DEBUGGER_PORT", TestHost.PORT);
		player.start();
		host.await("3 [SWF] " + host.movie.getPath());
	}

	@Test
	public void anAirLaunchRunsTheDebugLauncher() throws Exception
	{
		File dir = host.movie.getParentFile();
		File descriptor = new File(dir, "app.xml");
		// The descriptor is a byte copy of the movie, so the player can run it, and the load
		// message names app.xml.
		Files.copy(host.movie.toPath(), descriptor.toPath());
		host.doSetAIRLaunchInfo(TestHost.PLAYER, dir.getPath(), dir.getPath(), "");
		host.doSetLaunchInfo(descriptor.getPath(), null, 2, true);
		assertTrue(host.doRunLaunch());
		assertEquals("3 [SWF] " + descriptor.getPath() + " - " + descriptor.length(), host.await("3 "));
	}

	@Test
	public void launchFailuresAreReportedAsErrors() throws Exception
	{
		host.doSetLaunchInfo(new File(host.movie.getParentFile(), "missing.swf").getPath(), null, 2, true);
		host.doRunLaunch();
		host.awaitError(AuthDebugMgr.ERR_FILENOTFOUND);

		File plain = new File(host.movie.getParentFile(), "plain.swf");
		Files.write(plain.toPath(), TestHost.swf(false, false));
		host.doSetLaunchInfo(plain.getPath(), null, 2, true);
		assertFalse(host.doRunLaunch());
		host.awaitError(AuthDebugMgr.ERR_SWFNOTDEBUGGABLE);
		// On Linux, each entry under /proc/self/fd links to an open file; no entry may still point
		// at plain.swf once the check has refused it.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				assertFalse(Files.readSymbolicLink(fd.toPath()).equals(plain.toPath().toRealPath()));
			} catch (java.nio.file.NoSuchFileException closed) {
			}
		}

		host.doSetLaunchInfo(host.movie.getPath(), null, 2, true);
		// Holding the debug port on loopback makes the launch fail with ERR_DEBUGSOCKETINUSE.
		try (ServerSocket busy = new ServerSocket(Integer.parseInt(TestHost.PORT), 1, InetAddress.getLoopbackAddress())) {
			host.doRunLaunch();
			host.awaitError(AuthDebugMgr.ERR_DEBUGSOCKETINUSE);
		}

		System.setProperty("debugger.timeout", "300");
		// With no player started, the 300 ms wait ends with ERR_SESSIONTIMEDOUT.
		host.doRunAccept();
		host.awaitError(AuthDebugMgr.ERR_SESSIONTIMEDOUT);

		// a failure other than the connection's is told once, and the wait ends
		System.setProperty("debugger.port", "70000");
		// 70000 is above 65535, the largest TCP port, so the failure comes from opening the
		// listener rather than from a player's connection.
		host.doRunLaunch();
		host.awaitError(AuthDebugMgr.ERR_GENCONNECTIONERROR);
		host.assertNoMessage("error ");
	}
}
