package com.adobe.authoring.debug.model;

import com.adobe.authoring.debug.AuthDebugException;
import com.adobe.authoring.debug.AuthDebugMgr;

import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.SuspendReason;
import flash.tools.debugger.events.BreakEvent;
import flash.tools.debugger.events.DebugEvent;
import flash.tools.debugger.events.FaultEvent;
import flash.tools.debugger.events.SwfLoadedEvent;
import flash.tools.debugger.events.SwfUnloadedEvent;
import flash.tools.debugger.events.TraceEvent;

/**
 * The running session behind AuthDebugMgr. A thread of its own hands the session's events to
 * AuthDebugMgr until the player goes away, then tells the host the session has ended. The
 * commands never throw: a lost connection shows up as the end of the session.
 */
public class AuthDebugTarget implements Runnable {

	private final String fLaunchURI;
	private volatile Session fSession;
	private final AuthThread fMainThread;
	private final Object fLock = new Object();
	private volatile int fStateCount = 0;
	private boolean fDisconnected = false;
	private boolean fEnded = false;

	public AuthDebugTarget(String launchURI, Session session) throws AuthDebugException {
		fLaunchURI = launchURI;
		fSession = session;
		fMainThread = new AuthThread(this);
		Thread thread = new Thread(this, "AuthDebugTarget");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * @exception DebugElementNoLongerExistsException once the session has ended
	 */
	public Session getSession() throws DebugElementNoLongerExistsException {
		Session session = fSession;
		if (session == null)
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.SESSION);
		return session;
	}

	public AuthThread getMainThread() {
		return fMainThread;
	}

	public Object getLock() {
		return fLock;
	}

	int getStateCount() {
		return fStateCount;
	}

	/**
	 * Makes every element of the model out of date, so the next read asks the player again.
	 */
	public void stateChanged() {
		synchronized (fLock) {
			fStateCount++;
		}
	}

	public void run() {
		Session session = fSession;
		try {
			for (;;) {
				while (session.getEventCount() > 0)
					dispatch(session, session.nextEvent());
				if (!session.isConnected())
					break;
				session.waitForEvent();
			}
		} catch (NotConnectedException e) {
			// the player went away and every event it sent has been handed on
		} catch (InterruptedException e) {
		}
		sessionEnded();
	}

	private void dispatch(Session session, DebugEvent e) {
		AuthDebugMgr mgr = AuthDebugMgr.getAuthMgr();
		if (e instanceof TraceEvent) {
			mgr.notifyTraceEvent((TraceEvent) e);
		} else if (e instanceof SwfLoadedEvent) {
			mgr.notifySwfLoaded((SwfLoadedEvent) e);
			mgr.getBkptMgr().swfsLoaded();
		} else if (e instanceof SwfUnloadedEvent) {
			mgr.notifySwfUnloaded((SwfUnloadedEvent) e);
		} else if (e instanceof FaultEvent) {
			mgr.notifyFaultEvent((FaultEvent) e);
		} else if (e instanceof BreakEvent) {
			if (session.suspendReason() == SuspendReason.ScriptLoaded) {
				// The player waits for its breakpoints; the host hears nothing of this halt.
				mgr.getBkptMgr().swfsLoaded();
				resume();
			} else {
				stateChanged();
				// The thread reads the target through AuthDebugMgr, which holds this one only once
				// the constructor has returned.
				for (int i = 0; i < 500 && mgr.getDebugTarget() != this; i++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException ie) {}
				}
				mgr.handleHalt(fMainThread);
			}
		}
	}

	private void sessionEnded() {
		synchronized (fLock) {
			if (fEnded)
				return;
			fEnded = true;
			fSession = null;
			fStateCount++;
		}
		AuthDebugMgr.getAuthMgr().getBkptMgr().shutdown();
		AuthDebugMgr.getAuthMgr().notify(fLaunchURI, AuthDebugMgr.MSG_SESSIONTERMINATED);
	}

	private interface Command {
		void run(Session session) throws Exception;
	}

	private void command(Command command) {
		try {
			command.run(getSession());
		} catch (Exception e) {
			// not halted, or the session has ended: the event thread reports the end
			AuthDebugMgr.log(e);
		}
	}

	public void resume() {
		stateChanged();
		command(Session::resume);
	}

	public void suspend() {
		command(Session::suspend);
	}

	public void stepInto() {
		stateChanged();
		command(Session::stepInto);
	}

	public void stepOver() {
		stateChanged();
		command(Session::stepOver);
	}

	public void stepReturn() {
		stateChanged();
		command(Session::stepOut);
	}

	public void terminate() {
		command(Session::terminate);
	}

	/**
	 * AuthDebugMgr.doDisconnect: ends the player; MSG_SESSIONTERMINATED follows from the event
	 * thread.
	 */
	public void shutdown() {
		terminate();
	}

	public void disconnect() {
		fDisconnected = true;
		command(Session::unbind);
	}

	public boolean isSuspended() {
		Session session = fSession;
		return session != null && session.isSuspended();
	}

	public boolean isTerminated() {
		Session session = fSession;
		return session == null || !session.isConnected();
	}

	public boolean isDisconnected() {
		return fDisconnected || isTerminated();
	}

	public boolean canResume() {
		return isSuspended();
	}

	public boolean canSuspend() {
		return !isTerminated() && !isSuspended();
	}

	public boolean canStepInto() {
		return isSuspended();
	}

	public boolean canStepOver() {
		return isSuspended();
	}

	public boolean canStepReturn() {
		return isSuspended();
	}

	public boolean canTerminate() {
		return !isTerminated();
	}

	public boolean canDisconnect() {
		return !isTerminated();
	}
}
