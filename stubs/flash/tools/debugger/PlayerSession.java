/*
 * Runs a session with a player over one socket, passing Object[] messages through Java object
 * streams: a daemon reader thread puts replies on a queue and the player's events on a list, and
 * each request waits for its reply under one lock. When the socket closes, the session marks
 * itself disconnected, and the waiting requests and event waiters wake up.
 */
package flash.tools.debugger;

import flash.tools.debugger.events.BreakEvent;
import flash.tools.debugger.events.DebugEvent;
import flash.tools.debugger.events.FaultEvent;
import flash.tools.debugger.events.SwfLoadedEvent;
import flash.tools.debugger.events.SwfUnloadedEvent;
import flash.tools.debugger.events.TraceEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the debugger library: the session with a player over a socket. Both ends write Object[]
 * messages with Java's object streams: a request is its name and arguments and the player answers
 * each with {"reply", result}; the player's events are {"trace", text}, {"swfloaded", path, size,
 * index}, {"swfunloaded", path, index}, {"fault", information, stack trace} and {"halt", reason}.
 */
class PlayerSession implements Session
{
	private static final Object[] CLOSED = { "closed" };
	private static final long REPLY_TIMEOUT = 10000;

	private final Socket fSocket;
	private final ObjectOutputStream fOut;
	private final ObjectInputStream fIn;
	private final LinkedList<DebugEvent> fEvents = new LinkedList<DebugEvent>();
	private final LinkedBlockingQueue<Object[]> fReplies = new LinkedBlockingQueue<Object[]>();
	private final Object fRequestLock = new Object();
	private volatile boolean fConnected = true;
	private volatile boolean fSuspended;
	private volatile int fSuspendReason;
	private Thread fReader;

	PlayerSession(Socket socket) throws IOException
	{
		fSocket = socket;
		fOut = new ObjectOutputStream(socket.getOutputStream());
		fOut.flush();
		fIn = new ObjectInputStream(socket.getInputStream());
	}

	public synchronized void bind()
	{
		if (fReader == null) {
			fReader = new Thread(this::read, "PlayerSession");
			fReader.setDaemon(true);
			fReader.start();
		}
	}

	private void read()
	{
		try {
			for (;;)
				received((Object[]) fIn.readObject());
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		} finally {
			unbind();
		}
	}

	private void received(Object[] m)
	{
		String kind = (String) m[0];
		DebugEvent event;
		if (kind.equals("reply")) {
			fReplies.add(m);
			return;
		} else if (kind.equals("halt")) {
			fSuspendReason = ((Integer) m[1]).intValue();
			fSuspended = true;
			event = new BreakEvent();
		} else if (kind.equals("trace")) {
			event = new TraceEvent((String) m[1]);
		} else if (kind.equals("swfloaded")) {
			event = new SwfLoadedEvent((String) m[1], ((Long) m[2]).longValue(), ((Integer) m[3]).intValue());
		} else if (kind.equals("swfunloaded")) {
			event = new SwfUnloadedEvent((String) m[1], ((Integer) m[2]).intValue());
		} else {
			event = new FaultEvent((String) m[1], (String) m[2]);
		}
		synchronized (fEvents) {
			fEvents.add(event);
			fEvents.notifyAll();
		}
	}

	/**
	 * Sends one request and waits for its reply; one request at a time.
	 */
	Object request(Object... message) throws NoResponseException, NotConnectedException
	{
		synchronized (fRequestLock) {
			if (!fConnected)
				throw new NotConnectedException();
			try {
				fOut.writeObject(message);
				fOut.flush();
				fOut.reset();
				Object[] reply = fReplies.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
				if (reply == CLOSED)
					throw new NotConnectedException();
				if (reply == null)
					throw new NoResponseException();
				return reply[1];
			} catch (IOException e) {
				unbind();
				throw new NotConnectedException();
			} catch (InterruptedException e) {
				throw new NoResponseException();
			}
		}
	}

	public void unbind()
	{
		fConnected = false;
		try {
			fSocket.close();
		} catch (IOException e) {
		}
		fReplies.add(CLOSED);
		synchronized (fEvents) {
			fEvents.notifyAll();
		}
	}

	public boolean isConnected()
	{
		return fConnected;
	}

	public boolean isSuspended()
	{
		return fConnected && fSuspended;
	}

	public int suspendReason()
	{
		return fSuspendReason;
	}

	/**
	 * Marks the session running before the player is told, so a halt that follows at once is kept.
	 */
	private void go(Object... message) throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		if (!isSuspended())
			throw new NotSuspendedException();
		fSuspended = false;
		request(message);
	}

	public void resume() throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		go("resume");
	}

	public void suspend() throws NoResponseException, NotConnectedException
	{
		request("suspend");
	}

	public void stepInto() throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		go("step", "into");
	}

	public void stepOver() throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		go("step", "over");
	}

	public void stepOut() throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		go("step", "out");
	}

	public void terminate()
	{
		try {
			request("terminate");
		} catch (PlayerDebugException e) {
		}
		unbind();
	}

	public int getEventCount()
	{
		synchronized (fEvents) {
			return fEvents.size();
		}
	}

	public DebugEvent nextEvent()
	{
		synchronized (fEvents) {
			return fEvents.poll();
		}
	}

	public void waitForEvent() throws NotConnectedException, InterruptedException
	{
		synchronized (fEvents) {
			while (fEvents.isEmpty() && fConnected)
				fEvents.wait();
			if (fEvents.isEmpty())
				throw new NotConnectedException();
		}
	}

	public SwfInfo[] getSwfs() throws NoResponseException, NotConnectedException
	{
		return (SwfInfo[]) request("swfs");
	}

	public Location setBreakpoint(int fileId, int line) throws NoResponseException, NotConnectedException
	{
		return (Location) request("break", Integer.valueOf(fileId), Integer.valueOf(line));
	}

	public void clearBreakpoint(Location location) throws NoResponseException, NotConnectedException
	{
		request("clear", Integer.valueOf(location.getFile().getId()), Integer.valueOf(location.getLine()));
	}

	public Frame[] getFrames() throws NotConnectedException
	{
		try {
			return (Frame[]) request("frames");
		} catch (NoResponseException e) {
			throw new NotConnectedException();
		}
	}
}
