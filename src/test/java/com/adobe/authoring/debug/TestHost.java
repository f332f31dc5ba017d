package com.adobe.authoring.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;

/**
 * A test host: collects what AuthDebugMgr sends the native side as "MSG text" or "error ERR", and
 * launches the shared test movie on the stand-in player.
 */
public class TestHost extends AuthDebugMgr
{
	static final String SCRIPT = String.join("\n",
			"file 1 /src/Main.as",
			"file 2 /src/a&b/Util.as",
			"object 5 Main",
			"object 6 Main$ class",
			"object 8 pkg::Helper",
			"object 10 Array",
			"object 11 http://x.org/?a&b::Odd",
			"member 5 count Number - 3",
			"member 5 title String private,ns=Main a<b",
			"member 5 label String - shadowed",
			"member 5 LIMIT Number const,static 10",
			"member 5 total Number static 4",
			"member 5 items Object - 10",
			"member 5 helper Object - 8",
			"member 6 created Number - 1",
			"member 10 length Number - 2",
			"member 10 1 String - y",
			"member 10 0 String - x",
			"member 8 secret Number private,ns=pkg:Helper 1",
			"member 8 shared Number protected,ns=Main 2",
			"member 8 pkgOnly Number internal 3",
			"member 20 n Number argument 2",
			"member 20 label String local run",
			"member 20 size Number local 255",
			"member 20 h Object local 8",
			"member 20 odd Object local 11",
			"member 21 k Number local 1",
			"trace hello",
			"at 1:10 Main/run() 5 20 5,6",
			"at 2:5 Util/go() 8 21 8,6 ; 1:11 Main/run() 5 20 5,6",
			"member 5 count Number - 4",
			"at 1:12 Main/run() 5 20 5,6",
			"fault TypeError: boom | at Main/run()",
			"load lib.swf",
			"file 3 /lib/Lib.as",
			"at 3:2 Lib/f() - - - ; 1:13 Main/run() 5 20 5,6",
			"unload 1",
			"trace done",
			"unload 0");

	static final String PORT = freePort();
	static final String PLAYER = new File("stubs/player").getAbsolutePath();

	final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
	File movie;

	TestHost() throws IOException
	{
		System.setProperty("debugger.port", PORT);
		File dir = Files.createTempDirectory("movie").toFile();
		movie = new File(dir, "Main.swf");
		Files.write(movie.toPath(), swf(true, false));
		Files.write(new File(dir, "Main.swf.txt").toPath(), SCRIPT.getBytes("UTF-8"));
		doSetLaunchPlayerInfo(PLAYER);
	}

	public void notify(String msg, int msgtype)
	{
		messages.add(msgtype + " " + msg);
	}

	public void error(String msg, int msgtype)
	{
		messages.add("error " + msgtype);
	}

	/**
	 * Launches the test movie with breakpoints on these lines of Main.as and waits for it to load.
	 */
	void launch(boolean forDebugging, int... lines) throws Exception
	{
		StringBuilder xml = new StringBuilder("<bps><fl n=\"Main.as\">");
		for (int line : lines)
			xml.append("<bp l=\"").append(line).append("\"/>");
		doSetLaunchInfo(movie.getPath(), xml.append("</fl></bps>").toString(), VAR_SHOWQUALIFIED, forDebugging);
		assertEquals(true, doRunLaunch());
		await("3 ");
	}

	/**
	 * Waits for the next message that starts with the prefix and returns it; the ones before it are
	 * passed over.
	 */
	String await(String prefix) throws InterruptedException
	{
		return awaitAll(prefix).get(0);
	}

	/**
	 * The message that starts with the prefix, then those passed over before it.
	 */
	List<String> awaitAll(String prefix) throws InterruptedException
	{
		List<String> passed = new ArrayList<String>();
		for (;;) {
			String m = messages.poll(20, TimeUnit.SECONDS);
			assertNotNull("no message " + prefix + " after " + passed, m);
			if (m.startsWith(prefix)) {
				passed.add(0, m);
				return passed;
			}
			passed.add(m);
		}
	}

	/**
	 * Waits for a halt: returns its call stack; the control states and variables follow it.
	 */
	String awaitHalt() throws InterruptedException
	{
		String stack = await(MSG_CALLSTACKUPDATE + " ");
		await(MSG_UPDATECONTROLSTATE + " ");
		return stack;
	}

	/**
	 * Waits for the error, then for the accept thread that reported it to end.
	 */
	void awaitError(int err) throws InterruptedException
	{
		assertEquals("error " + err, await("error "));
		for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("AcceptThread")); i++)
			Thread.sleep(10);
	}

	void assertNoMessage(String prefix) throws InterruptedException
	{
		String m;
		while ((m = messages.poll(300, TimeUnit.MILLISECONDS)) != null)
			assertNull(m, m.startsWith(prefix) ? m : null);
	}

	/**
	 * Ends the session, if there is one, and waits for its end.
	 */
	void end() throws InterruptedException
	{
		if (haveConnection()) {
			doDisconnect();
			await(MSG_SESSIONTERMINATED + " ");
		}
	}

	/**
	 * A few bytes of SWF: header, empty frame rectangle, rate and count, optionally the
	 * EnableDebugger2 tag, then the End tag; compressed, a CWS file.
	 */
	static byte[] swf(boolean debuggable, boolean compressed) throws IOException
	{
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		// rect, rate, count, FileAttributes (69) in the long form: AS3
		rest.write(new byte[] { 0, 0, 24, 1, 0, 0x7f, 0x11, 4, 0, 0, 0, 8, 0, 0, 0 });
		if (debuggable)
			rest.write(new byte[] { 3, 16, 0, 0, 0 }); // EnableDebugger2 (64), 3 bytes
		rest.write(new byte[] { 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int length = 8 + rest.size();
		out.write(new byte[] { (byte) (compressed ? 'C' : 'F'), 'W', 'S', 10, (byte) length, 0, 0, 0 });
		if (compressed) {
			DeflaterOutputStream deflater = new DeflaterOutputStream(out);
			rest.writeTo(deflater);
			deflater.close();
		} else {
			rest.writeTo(out);
		}
		return out.toByteArray();
	}

	private static String freePort()
	{
		try (ServerSocket s = new ServerSocket(0)) {
			return String.valueOf(s.getLocalPort());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
