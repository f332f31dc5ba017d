package com.adobe.authoring.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The example host as README starts it, natives included, on example/Main.swf.
 */
public class ExampleHostTest
{
	private BufferedReader out;
	private Writer in;

	/**
	 * Writes one command, then skips output lines until one starts with the prefix. An empty
	 * prefix takes the next line, and end of output fails the test.
	 */
	private String type(String command, String prefix) throws Exception
	{
		in.write(command + "\n");
		in.flush();
		for (String line; (line = out.readLine()) != null;) {
			if (line.startsWith(prefix))
				return line;
		}
		throw new AssertionError("no " + prefix + " after " + command);
	}

	@Test
	public void aSessionFromThePrompt() throws Exception
	{
		File bkpts = File.createTempFile("bps", ".xml");
		Files.write(bkpts.toPath(), "<bps><fl n=\"Main.as\"><bp l=\"20\"/></fl></bps>".getBytes());
		Process host = new ProcessBuilder("java", "-Ddebugger.port=" + TestHost.PORT, "-Djava.library.path=target",
				"-cp", "target/classes", "com.adobe.authoring.debug.ExampleHost").redirectErrorStream(true).start();
		out = new BufferedReader(new InputStreamReader(host.getInputStream(), "UTF-8"));
		in = new OutputStreamWriter(host.getOutputStream(), "UTF-8");
		try {
			// With no player set yet, a bare launchinfo is expected to print false.
			assertEquals("false", type("launchinfo", ""));
			assertTrue(type("bogus", "").startsWith("usage: "));
			type("player " + TestHost.PLAYER, "true");
			type("launchinfo example/Main.swf " + bkpts.getPath(), "true");
			assertEquals("3 [SWF] example/Main.swf - 20", type("launch", "3 "));
			// An empty command only prints USAGE, which is skipped while reading on to the halt.
			assertTrue(type("", "5 ").contains("n=\"20\""));
			// Asks frame 0 for the members of ids 5 and 10.
			assertTrue(type("members 0 5,10", "7 ").contains("<var l=\"0\" t=\"2\" v=\"&quot;alpha&quot;\" e=\"1\" />"));
			assertEquals("9 example/Main.swf", type("disconnect", "9 "));
			in.write("quit\n");
			in.flush();
			// After "quit", the host disconnects and calls System.exit(0).
			assertEquals(0, host.waitFor());
		} finally {
			host.destroy();
		}
	}
}
