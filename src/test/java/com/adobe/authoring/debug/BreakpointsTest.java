/*
 * Drives a fresh TestHost per test through launches of its test movie and ends it after each test.
 * Each test checks, by the lines the host reports, where execution halts and which breakpoints are
 * reported as not set.
 */
package com.adobe.authoring.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Breakpoints on the test movie: from the launch's XML and set or removed by the host.
 */
public class BreakpointsTest
{
	private TestHost host;

	@Before
	public void setUp() throws Exception
	{
		host = new TestHost();
	}

	@After
	public void tearDown() throws Exception
	{
		host.end();
	}

	/**
	 * Lines starting with "5 " are what awaitHalt returns, so any such line is a halt the test did
	 * not expect.
	 */
	private static void assertNoHalt(List<String> messages)
	{
		for (String m : messages)
			assertFalse(m, m.startsWith("5 "));
	}

	@Test
	public void launchAndSingleBreakpointsHalt() throws Exception
	{
		host.launch(true, 10);
		assertTrue(host.awaitHalt().contains("n=\"10\""));
		host.doSetSingleBreak("/src/Main.as", 12);
		host.doResume();
		assertTrue(host.awaitHalt().contains("n=\"12\""));
	}

	@Test
	public void removedBreakpointsAreRunPast() throws Exception
	{
		host.doSetLaunchInfo(host.movie.getPath(), "<bps><fl n=\"Main.as\"><bp l=\"10\"/><bp l=\"12\"/></fl><fl n=\"Lib.as\"><bp l=\"2\"/></fl></bps>", 2, true);
		host.doRunLaunch();
		// The removals wait for the first halt, so the session is live and the breakpoints must be
		// cleared in the player as well as dropped from the set.
		host.awaitHalt();
		host.doRemoveSingleBreak("Main.as", 12);
		host.doRemoveMultipleBreaks("Lib.as", new int[] { 2 });
		host.doResume();
		// None of the lines up to "0 done" may be a halt.
		assertNoHalt(host.awaitAll("0 done"));
	}

	@Test
	public void multipleBreaksAreSetTogether() throws Exception
	{
		// With no session yet, these breakpoints only join the kept set; AuthBkptMgr places them
		// when the movie's SWF loads.
		host.doSetMultipleBreaks("Main.as", new int[] { 10, 12 });
		host.doSetLaunchInfo(host.movie.getPath(), null, 2, true);
		host.doRunLaunch();
		assertTrue(host.awaitHalt().contains("n=\"10\""));
		host.doResume();
		assertTrue(host.awaitHalt().contains("n=\"12\""));
	}

	@Test
	public void aLibraryBreakpointIsPlacedWhenItsSwfLoads() throws Exception
	{
		host.doSetLaunchInfo(host.movie.getPath(), "<bps><fl n=\"Lib.as\"><bp l=\"2\"/></fl></bps>", 2, true);
		host.doRunLaunch();
		// The breakpoint is placed only once the SWF holding Lib.as loads, so the first halt's top
		// frame is Lib/f().
		assertTrue(host.awaitHalt().startsWith("5 <bt><fm l=\"Lib/f()\""));
	}

	@Test
	public void refusedBreakpointsAreReported() throws Exception
	{
		host.launch(true, 10, 11);
		assertEquals("12 Main.as:11", host.await("12 "));
		host.awaitHalt();
		host.doSetMultipleBreaks("Main.as", new int[] { 12, 99 });
		assertEquals("12 Main.as:99", host.await("12 "));
		host.doSetSingleBreak("Nothing.as", 3);
		assertEquals("12 Nothing.as:3", host.await("12 "));
		host.doResume();
		assertTrue(host.awaitHalt().contains("n=\"12\""));
		// A refused breakpoint is kept as placed with no location, so later SWF loads do not
		// report it again.
		host.assertNoMessage("12 ");
	}
}
