/*
 * Reads commands from standard input one line at a time and sends each through run to one call on
 * a single AuthDebugMgr, printing whatever that call returns. The natives loaded first print the
 * manager's notifications and errors. A bad or incomplete command prints USAGE, and any other
 * failure prints the exception itself. The loop ends on "quit" or at end of input, and both paths
 * disconnect and exit.
 */
package com.adobe.authoring.debug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * An example host (the real one is a native authoring tool, not here): creates the one
 * AuthDebugMgr, loads the natives of example/authhost.c, which print each notification and error,
 * and turns typed commands into the host's calls, printing what each call returns.
 */
public class ExampleHost
{
	/**
	 * "a,b" stands for a comma-separated list of ints, and "-" skips an optional argument so that
	 * a later one can still be given.
	 */
	static final String USAGE = "usage: launchinfo [uri [bkptfile|- [flags [debug]]]] | player path | air launcher runtime root [policy]"
			+ " | launch | accept | resume | pause | into | over | out | disconnect | vars frame | top frame id"
			+ " | members frame id,... | expanded frame index,... id,... | settop name value | set id,... name value"
			+ " | flag flag true|false frame | flags mask | break module line | unbreak module line"
			+ " | breaks module line,... | unbreaks module line,... | quit";

	public static void main(String[] args) throws IOException
	{
		// Searches java.library.path (ExampleHostTest passes target). If the library is missing,
		// this throws UnsatisfiedLinkError before any command is read.
		System.loadLibrary("authhost");
		AuthDebugMgr mgr = new AuthDebugMgr();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			// Trimming is needed because "  launch".split("\\s+") would give an empty first word.
			// An empty line still gives [""], which reaches run's default branch and prints USAGE.
			line = line.trim();
			if (line.equals("quit"))
				break;
			try {
				Object result = run(mgr, line);
				if (result != null)
					System.out.println(result);
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				// A missing word throws ArrayIndexOutOfBoundsException and a bad number throws
				// NumberFormatException, which is an IllegalArgumentException; both land here.
				// This catch has to come before RuntimeException, which covers both.
				System.out.println(USAGE);
			} catch (IOException | RuntimeException e) {
				// Also covers IOException from reading the breakpoint file named by launchinfo.
				System.out.println(e);
			}
			// Flushes so that a process reading through a pipe sees each result as soon as it is
			// printed.
			System.out.flush();
		}
		mgr.doDisconnect();
		// Ends the JVM even if other threads are still running.
		System.exit(0);
	}

	/**
	 * One command; returns what the call returned, or null for none.
	 */
	static Object run(AuthDebugMgr mgr, String line) throws IOException
	{
		String[] w = line.split("\\s+");
		switch (w[0]) {
			case "launchinfo":
				// Word 2 names a breakpoint XML file, read whole as UTF-8. If the word is absent
				// or "-", null is passed instead.
				String bkptXML = arg(w, 2) == null ? null : new String(Files.readAllBytes(Paths.get(w[2])), StandardCharsets.UTF_8);
				// Integer.decode accepts "0x10" as well as "16", and absent flags default to
				// VAR_SHOWQUALIFIED. The last argument is true unless the word is exactly "false",
				// so "launchinfo a.swf - 2 false" passes false.
				return mgr.doSetLaunchInfo(arg(w, 1), bkptXML, arg(w, 3) == null ? AuthDebugMgr.VAR_SHOWQUALIFIED : Integer.decode(w[3]).intValue(), !"false".equals(arg(w, 4)));
			case "player":
				return mgr.doSetLaunchPlayerInfo(w[1]);
			case "air":
				// The policy is "" when it is missing or "-".
				return mgr.doSetAIRLaunchInfo(w[1], w[2], w[3], arg(w, 4) == null ? "" : w[4]);
			case "launch":
				return mgr.doRunLaunch();
			case "accept":
				return mgr.doRunAccept();
			case "resume":
				mgr.doResume();
				return null;
			case "pause":
				mgr.doPause();
				return null;
			case "into":
				mgr.doStepInto();
				return null;
			case "over":
				mgr.doStepOver();
				return null;
			case "out":
				mgr.doStepOut();
				return null;
			case "disconnect":
				mgr.doDisconnect();
				return null;
			case "vars":
				mgr.doRequestVars(Integer.parseInt(w[1]));
				return null;
			case "top":
				mgr.doRequestTopLevelMembers(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				return null;
			case "members":
				mgr.doRequestMembers(Integer.parseInt(w[1]), ints(w[2]));
				return null;
			case "expanded":
				mgr.doRequestExpandedMembers(Integer.parseInt(w[1]), ints(w[2]), ints(w[3]));
				return null;
			case "settop":
				// The value keeps its inner spaces: "settop x a b" passes "a b".
				mgr.doSetTopLevelVariable(w[1], rest(line, 2));
				return null;
			case "set":
				mgr.doSetVariable(ints(w[1]), w[2], rest(line, 3));
				return null;
			case "flag":
				// Boolean.parseBoolean gives false for any word other than "true", ignoring case.
				mgr.doSetVariableFlag(Integer.decode(w[1]).intValue(), Boolean.parseBoolean(w[2]), Integer.parseInt(w[3]));
				return null;
			case "flags":
				mgr.doSetVariableFlags(Integer.decode(w[1]).intValue());
				return null;
			case "break":
				mgr.doSetSingleBreak(w[1], Integer.parseInt(w[2]));
				return null;
			case "unbreak":
				mgr.doRemoveSingleBreak(w[1], Integer.parseInt(w[2]));
				return null;
			case "breaks":
				mgr.doSetMultipleBreaks(w[1], ints(w[2]));
				return null;
			case "unbreaks":
				mgr.doRemoveMultipleBreaks(w[1], ints(w[2]));
				return null;
			default:
				// Thrown so that main prints USAGE.
				throw new IllegalArgumentException(w[0]);
		}
	}

	/**
	 * The nth word, null where it is missing or "-".
	 */
	private static String arg(String[] w, int n)
	{
		return n < w.length && !w[n].equals("-") ? w[n] : null;
	}

	/**
	 * The text from the nth word on, spaces kept.
	 */
	private static String rest(String line, int n)
	{
		// The limit n+1 leaves the tail unsplit. With n=3, "set 1,2 name a b" gives
		// ["set","1,2","name","a b"]; with no value, the index is out of bounds and USAGE is
		// printed.
		return line.split("\\s+", n + 1)[n];
	}

	private static int[] ints(String list)
	{
		// "5,10" gives {5, 10}. A space next to a comma makes parseInt fail, which prints USAGE.
		return Arrays.stream(list.split(",")).mapToInt(Integer::parseInt).toArray();
	}
}
