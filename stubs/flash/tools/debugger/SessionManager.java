package flash.tools.debugger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the debugger library: listens on this machine for a player, starts one, and hands back the session.
 * The port is the system property debugger.port (7935 by default); a wait for a player gives up
 * after debugger.timeout milliseconds (60000 by default). A launched player gets the port in its
 * environment as DEBUGGER_PORT.
 */
public class SessionManager
{
	public static final int DEFAULT_PORT = 7935;
	public static final int DEFAULT_TIMEOUT = 60000;

	private ServerSocket fServer;
	private DebuggerCallbacks fCallbacks = new DebuggerCallbacks();

	/**
	 * A port that is already in use throws java.net.BindException.
	 */
	public synchronized void startListening() throws IOException
	{
		if (fServer == null)
			fServer = new ServerSocket(port(), 1, InetAddress.getLoopbackAddress());
	}

	public synchronized void stopListening() throws IOException
	{
		if (fServer != null) {
			fServer.close();
			fServer = null;
		}
	}

	public synchronized boolean isListening()
	{
		return fServer != null;
	}

	public synchronized void setDebuggerCallbacks(DebuggerCallbacks callbacks)
	{
		fCallbacks = callbacks;
	}

	/**
	 * Waits for a player to connect; a time-out throws java.net.SocketTimeoutException, and
	 * stopListening from another thread ends the wait with a SocketException.
	 */
	public Session accept(Object waitReporter) throws IOException
	{
		ServerSocket server;
		synchronized (this) {
			server = fServer;
		}
		if (server == null)
			throw new IOException("not listening");
		server.setSoTimeout(Integer.getInteger("debugger.timeout", DEFAULT_TIMEOUT).intValue());
		return new PlayerSession(server.accept());
	}

	/**
	 * Starts the player for the URI (or, with an AIR launcher, the launcher for that descriptor)
	 * and waits for it to connect. A local movie that does not exist throws FileNotFoundException.
	 */
	public Session launch(String uri, AIRLaunchInfo airLaunchInfo, boolean forDebugging, Object waitReporter) throws IOException
	{
		boolean web = uri.startsWith("http:") || uri.startsWith("https:");
		if (!web && !new File(uri).exists())
			throw new FileNotFoundException(uri);

		List<String> command = new ArrayList<String>();
		if (airLaunchInfo != null && airLaunchInfo.airDebugLauncher != null) {
			command.add(airLaunchInfo.airDebugLauncher.getPath());
			if (airLaunchInfo.airRuntimeDir != null) {
				command.add("-runtime");
				command.add(airLaunchInfo.airRuntimeDir.getPath());
			}
			command.add(uri);
			if (airLaunchInfo.applicationContentRootDir != null)
				command.add(airLaunchInfo.applicationContentRootDir.getPath());
		} else {
			File exe;
			synchronized (this) {
				exe = web ? fCallbacks.getHttpExe() : fCallbacks.getPlayerExe();
			}
			command.add(exe != null ? exe.getPath() : "player");
			command.add(uri);
		}
		ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
		builder.environment().put("DEBUGGER_PORT", String.valueOf(port()));
		builder.start();
		return accept(waitReporter);
	}

	private static int port()
	{
		return Integer.getInteger("debugger.port", DEFAULT_PORT).intValue();
	}
}
