package com.adobe.authoring.debug;

import com.adobe.authoring.debug.djapi.wrappers.ThreadSafeBootstrap;
import com.adobe.authoring.debug.launching.AuthDebuggerCallbacks;
import com.adobe.authoring.debug.model.AuthDebugTarget;
import com.adobe.authoring.debug.model.AuthStackFrame;
import com.adobe.authoring.debug.model.AuthThread;
import com.adobe.authoring.debug.model.AuthVariable;
import com.adobe.authoring.debug.model.DebugElementNoLongerExistsException;
import com.adobe.authoring.debug.model.IAuthVariable;

import flash.localization.LocalizationManager;
import flash.swf.Tag;
import flash.swf.TagDecoder;
import flash.swf.TagHandler;
import flash.swf.tags.EnableDebugger;
import flash.swf.tags.FileAttributes;
import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.DebuggerLocalizer;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.VersionException;
import flash.tools.debugger.events.FaultEvent;
import flash.tools.debugger.events.SwfLoadedEvent;
import flash.tools.debugger.events.SwfUnloadedEvent;
import flash.tools.debugger.events.TraceEvent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.SocketTimeoutException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class AuthDebugMgr
{
	// Static constants here must match the identical interface defined C++ side.
	public static final int MSG_OUTPUT					= 0;
	public static final int MSG_TRACE					= 1;
	public static final int MSG_FDBLISTENING			= 2;
	public static final int MSG_SWFLOADED				= 3;
	public static final int MSG_SWFUNLOADED				= 4;
	public static final int MSG_CALLSTACKUPDATE			= 5;
	public static final int MSG_VARIABLESUPDATE			= 6;
	public static final int MSG_MEMBERSUPDATE			= 7;
	public static final int MSG_EXPANDEDUPDATE			= 8;
	public static final int MSG_SESSIONTERMINATED		= 9;
	public static final int MSG_UPDATECONTROLSTATE		= 10;
	public static final int MSG_FDBLAUNCHING			= 11;
	public static final int MSG_BREAKPOINTNOTSET		= 12;

	public static final int ERR_GENCONNECTIONERROR		= 0;
	public static final int ERR_DEBUGSOCKETINUSE		= 1;
	public static final int ERR_SESSIONINPROGRESS		= 2;
	public static final int ERR_SESSIONTIMEDOUT			= 3;
	public static final int ERR_FILENOTFOUND			= 4;
	public static final int ERR_SWFNOTDEBUGGABLE		= 5;
	public static final int ERR_GENJAVAEXCEPTION		= 6;
	
	/**
	 * Single-bit values, so they can be ORed into the mask read by doSetVariableFlags.
	 */
	public static final byte VAR_SHOWHEXDISPLAY			= 0x01;
	public static final byte VAR_SHOWQUALIFIED			= 0x02;
	public static final byte VAR_SHOWCONSTANTS			= 0x04;
	public static final byte VAR_SHOWSTATICS			= 0x08;
	public static final byte VAR_SHOWINACCESSIBLE		= 0x10;
	
	// Config/control variables
	PrintStream m_err;
	PrintStream m_out;

	String		m_launchURI;
	String		m_playerURI;
	boolean		m_swfLoaded;
	boolean		m_isMacOSX;
	boolean		m_forDebugging;
	AIRLaunchInfo m_airLaunchInfo;
	boolean		m_isAIRLaunch = false;
	
	boolean		m_showQualifiedNames = true;
	boolean		m_showHexDisplay = false;
	boolean		m_showConstants = false;
	boolean		m_showStatics = false;
	boolean		m_showInaccessibleMembers = false;
	
	// Session control helpers
	private AcceptThread fAcceptThread;
	private Thread fThread;
	
	private volatile AuthDebugTarget fAuthDebugTarget;
	
	// Peers... together for centralized management.
	private AuthBkptMgr m_bkptMgr = new AuthBkptMgr();
	private AuthXMLWriter m_xmlWriter = new AuthXMLWriter();
	
	// Static state
	private static final LocalizationManager m_localizationManager = new LocalizationManager();
	private static final AuthContextMgr m_contextMgr = new AuthContextMgr();
		
	/**
	 * The platform line separator.
	 */
	public static final String m_newline;
	
	static
	{
		m_newline = System.getProperty("line.separator");
	}

	/**
	 * Encoding set as the system encoding on the Mac while a player is
	 * being launched.
	 */
	public static final String m_macLaunchEncoding = "MacRoman";

	/**
	 * Generally the encoding we should use.
	 */
	public static final String m_systemEncoding;

	static
	{
		m_systemEncoding = System.getProperty("file.encoding");
	}

	/*
	 * The shared localization manager and context manager are made
	 * available to the rest of the debugger.
	 */
	static
	{
		// Add the FDB localizer
		m_localizationManager.addLocalizer(new DebuggerLocalizer("flex.tools.debugger.cli.fdb."));
	}

	/*
	 * Property accessors
	 */
	 
	private static AuthDebugMgr fAuthDebugMgr = null;
	
	public static AuthDebugMgr getAuthMgr()
	{
		return fAuthDebugMgr;
	}

	public static LocalizationManager getLocalizationManager()
	{
		return m_localizationManager;
	}
    
	public static AuthContextMgr getContextMgr()
	{
		return m_contextMgr;
	}

	public AuthBkptMgr getBkptMgr()
	{
		return m_bkptMgr;
	}
    
	public AuthDebugTarget getDebugTarget()
	{
		// Reads the target through the static instance, so it can differ from this object's field
		// when more than one manager has been built.
		return fAuthDebugMgr.fAuthDebugTarget;
	}

	/*
	 * Debugger state accessors
	 */
	 
	public boolean showQualifiedMembers()
	{
		return m_showQualifiedNames;
	}

	public boolean showHexDisplay()
	{
		return m_showHexDisplay;
	}

	public boolean showConstants()
	{
		return m_showConstants;
	}

	public boolean showStatics()
	{
		return m_showStatics;
	}

	public boolean showInaccessibleMembers()
	{
		return m_showInaccessibleMembers;
	}
	
	public AuthDebugMgr()
	{
		String osName = System.getProperty("os.name").toLowerCase();
		m_isMacOSX = osName.startsWith("mac os x");

		m_err = System.err;
		m_out = System.out;
		
		// Each construction replaces the static instance returned by getAuthMgr. Until one exists,
		// getAuthMgr returns null.
		fAuthDebugMgr = this;
	}
	
	boolean doSetLaunchInfo(String launchURI, String bkptXML, int flags, boolean forDebugging)
	{
		boolean result = true;
		if (launchURI != null) {
			m_launchURI = launchURI;
			
			m_bkptMgr.setBkptXMLSource(bkptXML);
			doSetVariableFlags(flags);
			m_forDebugging = forDebugging;
		} else {
			result = false;
		}
		
		return result;
	}

	boolean doSetLaunchPlayerInfo(String playerURI)
	{
		boolean result = true;
		if (playerURI != null) {
			m_playerURI = playerURI;
		} else {
			result = false;
		}
		
		return result;
	}
	
	boolean doSetAIRLaunchInfo(String debugLauncher, String runtimeDir, String appContentRootDir, String securityPolicy)
	{
		m_isAIRLaunch = true;
		m_airLaunchInfo = new AIRLaunchInfo();
		if (m_airLaunchInfo != null)
		{
			// An empty string leaves that File unset. The arguments must not be null, because
			// length() is called on each.
			if (debugLauncher.length() > 0)
				m_airLaunchInfo.airDebugLauncher = new File(debugLauncher);
			if (runtimeDir.length() > 0)
				m_airLaunchInfo.airRuntimeDir = new File(runtimeDir);
			if (appContentRootDir.length() > 0)
				m_airLaunchInfo.applicationContentRootDir = new File(appContentRootDir);
			if (securityPolicy.length() > 0)
				m_airLaunchInfo.airSecurityPolicy = new File(securityPolicy);
		}
		return m_isAIRLaunch;
	}
	
	void doSetVariableFlag(int flag, boolean value, int stackIndex)
	{
		// The flag must equal exactly one of the single-bit VAR_ constants. A combined value such
		// as 0x03 matches no case and is ignored. Each recognised flag repopulates the variable
		// list of the given frame.
		switch (flag)
		{
			case VAR_SHOWHEXDISPLAY:
				m_showHexDisplay = value;
				doRequestVars(stackIndex); // When the user sets a var flag, we repopulate the current var list.
				break;
			case VAR_SHOWQUALIFIED:
				m_showQualifiedNames = value;
				doRequestVars(stackIndex);
				break;
			case VAR_SHOWCONSTANTS:
				m_showConstants = value;
				doRequestVars(stackIndex);
				break;
			case VAR_SHOWSTATICS:
				m_showStatics = value;
				doRequestVars(stackIndex);
				break;
			case VAR_SHOWINACCESSIBLE:
				m_showInaccessibleMembers = value;
				doRequestVars(stackIndex);
				break;
			default:
				// Unknown flags are ignored.
				break;
		}
	}
	
	/**
	 * Sets all variable display flags at once from a bit mask.
	 */
	
	void doSetVariableFlags(int flags)
	{
		// Every flag is rewritten from the mask, so bits left clear turn settings off. For
		// example, 0x05 turns on hex display and constants and turns off qualified names, even
		// though qualified names default to true.
		m_showHexDisplay		= (flags & VAR_SHOWHEXDISPLAY) == VAR_SHOWHEXDISPLAY;
		m_showQualifiedNames	= (flags & VAR_SHOWQUALIFIED) == VAR_SHOWQUALIFIED;
		m_showConstants			= (flags & VAR_SHOWCONSTANTS) == VAR_SHOWCONSTANTS;
		m_showStatics			= (flags & VAR_SHOWSTATICS) == VAR_SHOWSTATICS;
		m_showInaccessibleMembers	= (flags & VAR_SHOWINACCESSIBLE) == VAR_SHOWINACCESSIBLE;
	}
	
	boolean doRun(boolean launchPlayer) throws IOException
	{
		if (!continueWithLaunch()) 
			return false;

		if(m_launchURI != null)
		{
			launchAcceptThread(launchPlayer );
			return true;
		}
		else
		{
			return false;
		}
	}

	boolean doRunLaunch() throws IOException
	{
		if (!continueWithLaunch()) 
			return false;

		if(m_launchURI != null)
		{
			launchAcceptThread(true);
			return true;
		}
		else
		{
			return false;
		}
	}

	boolean doRunAccept() throws IOException
	{
		if (!continueWithLaunch()) 
			return false;

		if(m_launchURI != null)
		{
			launchAcceptThread(false);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void doResume()
	{
		getDebugTarget().resume();
	}
	
	public void doPause()
	{
		getDebugTarget().suspend();
	}
	
	public void doDisconnect()
	{
		m_bkptMgr.shutdown();
		// Breakpoints are shut down before the session. With no connection, this cancels a pending
		// listen instead, and an IOException while stopping is ignored.
		if (haveConnection()) {
			getDebugTarget().shutdown();
		} else {
			// Stop listening if we're in the middle of a wait.
			try {
				SessionManager mgr = ThreadSafeBootstrap.sessionManager();
				if (mgr != null && mgr.isListening()) {
					mgr.stopListening();
				}
			} catch (IOException io) {}
		}
	}
	
	public void doStepInto()
	{
		getDebugTarget().stepInto();
	}
	
	public void doStepOver()
	{
		getDebugTarget().stepOver();
	}
	
	public void doStepOut()
	{
		getDebugTarget().stepReturn();
	}
	
	public void doRequestVars(int stackIndex)
	{
		AuthStackFrame stackFrame = getStackFrameAtIndex(stackIndex);
		if(stackFrame == null)
			return;
		
		String outXML = m_xmlWriter.dumpStackFrameVars(stackFrame);
		getAuthMgr().notify(outXML, MSG_VARIABLESUPDATE);
	}
	
	public void doRequestTopLevelMembers(int stackIndex, int varID)
	{
		AuthStackFrame stackFrame = getStackFrameAtIndex(stackIndex);
		if(stackFrame == null)
			return;
		
		String outXML = m_xmlWriter.dumpRequestedTopLevelMembers(stackFrame, varID);
		notify(outXML, MSG_MEMBERSUPDATE);
	}

	public void doRequestMembers(int stackIndex, int[] idArray)
	{
		AuthStackFrame stackFrame = getStackFrameAtIndex(stackIndex);
		if(stackFrame == null)
			return;
		
		String outXML = m_xmlWriter.dumpRequestedMembers(stackFrame, idArray);
		getAuthMgr().notify(outXML, MSG_MEMBERSUPDATE);
	}
	
	public void doRequestExpandedMembers(int stackIndex, int[] indexArray, int[] idArray)
	{
		AuthStackFrame stackFrame = getStackFrameAtIndex(stackIndex);
		if(stackFrame == null)
			return;
		
		String outXML = m_xmlWriter.dumpRequestedExpandedMembers(stackFrame, indexArray, idArray);
		getAuthMgr().notify(outXML, MSG_EXPANDEDUPDATE);
	}
	
	public void doSetTopLevelVariable(String varName, String newValue)
	{
		// Always frame 0, regardless of which frame the variable panel shows. A failure from
		// setValue is reported as an error.
		AuthStackFrame stackFrame = getStackFrameAtIndex(0); // In this case we're always interested in the top of the stack.
		if(stackFrame == null)
			return;
		
		IAuthVariable[] varList = stackFrame.getVariables();
		AuthVariable var = m_contextMgr.lookupVariableByName(varName, varList);
		try {
			var.setValue(newValue); // FIXME: Need to set and return value.
		} catch (AuthDebugException exp) {
			err(exp.getMessage(), ERR_GENJAVAEXCEPTION);
		}
	}

	public void doSetVariable(int[] idArray, String varName, String newValue)
	{
		AuthStackFrame stackFrame = getStackFrameAtIndex(0); // In this case we're always interested in the top of the stack.
		if(stackFrame == null)
			return;
		
		AuthVariable parentVar = m_contextMgr.lookupRequestedVariable(stackFrame, idArray, false); // Expand false, because this is for immediate children of the var - no deeper down.
		AuthVariable var = m_contextMgr.lookupVariableByName(varName, parentVar.getNestedMembers());
		try {
			var.setValue(newValue); // FIXME: Need to set and return value.
		} catch (AuthDebugException exp) {
			err(exp.getMessage(), ERR_GENJAVAEXCEPTION);
		}
	}
	
	
	// Breakpoint management
	public void doSetSingleBreak(String module, int line)
	{
		m_bkptMgr.setSingleBreak(module, line);
	}
	
	public void doRemoveSingleBreak(String module, int line)
	{
		m_bkptMgr.removeSingleBreak(module, line);
	}
	
	public void doSetMultipleBreaks(String module, int[] lines)
	{
        m_bkptMgr.setMultipleBreaks(module, lines);
	}
	
	public void doRemoveMultipleBreaks(String module, int[] lines)
	{
        m_bkptMgr.removeMultipleBreaks(module, lines);
	}
	
	// Misc
	
	public boolean checkPaused()
	{
		// True until the first swf-loaded event sets m_swfLoaded.
		if (m_swfLoaded == false) {
			return true;
		}
		// Not paused
		return false;
	}
	
	boolean continueWithLaunch()
	{
		// Refuse to launch while a session is active or when the swf is not debuggable.
		if (haveConnection()) {
			err(getLocalizationManager().getLocalizedTextString("sessionInProgress"), ERR_SESSIONINPROGRESS);
			return false;
		}
		if (!swfIsDebuggable()) {
			// This error is sent with an empty message; only the type tells the receiver what
			// failed.
			err("", ERR_SWFNOTDEBUGGABLE);
			return false;
		}
		return true;
	}
	
	boolean swfIsDebuggable() {
		boolean isDebuggable = false;
		try {
			// An AuthDebugException counts as not debuggable, but plain read errors inside the
			// check count as debuggable.
			isDebuggable = checkSwfIsDebuggable(m_launchURI); // Remember, this check only applies to browser-launched stuff.
		} catch (AuthDebugException de) {
			// Errors are ignored; the swf is then treated as not debuggable.
		}
		return isDebuggable;
	}
	
	public void createAuthDebugTarget(Session s) {
		initSession(s);
		try {
			// If construction throws, fAuthDebugTarget keeps its previous value, which may be
			// null.
			fAuthDebugTarget = new AuthDebugTarget(m_launchURI, s);
		} catch (AuthDebugException e) {
			err(e.getMessage(), ERR_GENJAVAEXCEPTION);
		}
	}
	
	private void initSession(Session s) {
    	// The file info cache is set up before bind. A VersionException from bind does not stop
    	// the session setup.
    	m_bkptMgr.initFileInfoCache(s);
		try {
	    	s.bind();
		} catch (VersionException ve)  {
			/* doesn't matter */
		}
    }
    

	public void handleHalt(AuthThread authThread) {
		// The order is call stack, then control states, then variables of the top frame. A halt
		// outside a debugging launch is resumed at once.
		if (m_forDebugging) {
			AuthStackFrame[] stack = authThread.getStackFrames();
			StringBuffer sb = new StringBuffer();
			
			AuthStackFrame topFrame = m_xmlWriter.dumpCallStack(sb, stack);
			notify(sb.toString(), AuthDebugMgr.MSG_CALLSTACKUPDATE);
			
			StringBuffer sb2 = new StringBuffer();
			m_xmlWriter.dumpPanelControlStates(sb2, authThread);
			notify(sb2.toString(), AuthDebugMgr.MSG_UPDATECONTROLSTATE);
			
			// Request the vars for the top of stack.
			if (topFrame != null) {
				String outXML = m_xmlWriter.dumpStackFrameVars(topFrame);
				getAuthMgr().notify(outXML, MSG_VARIABLESUPDATE);
			}
		}
		else {
			doResume();
		}
	}
	
	private AuthStackFrame getStackFrameAtIndex(int stackIndex) {

		AuthThread main = getDebugTarget().getMainThread();
		AuthStackFrame[] stack = main.getStackFrames();
		
		// An index outside the stack gives null, and every caller then returns without notifying.
		// A debug target with a main thread must already exist.
		if (stackIndex >= 0 && stackIndex < stack.length) {
			return stack[stackIndex];
		}
		
		return null;
	}
	
	public void notifyTraceEvent(TraceEvent e) {
		notify(e.information, MSG_OUTPUT);
	}

	public void notifySwfLoaded(SwfLoadedEvent e) {
		m_swfLoaded = true;
		
		// Drops any query string, for example "app.swf?a=1" becomes "app.swf". A path without '?'
		// is used whole.
		int at = e.path.lastIndexOf('?');
		String name = at > -1 ? e.path.substring(0, at) : e.path;
		
		StringBuffer sb = new StringBuffer();
		sb.append(getLocalizationManager().getLocalizedTextString("linePrefixWhenSwfLoaded"));
		sb.append(' ');
		sb.append(name);
		sb.append(" - ");
		sb.append(e.swfSize);
		
		notify(sb.toString(), MSG_SWFLOADED);
	}

	public void notifySwfUnloaded(SwfUnloadedEvent e) {
		int at = e.path.lastIndexOf('?');
		String name = at > -1 ? e.path.substring(0, at) : e.path;
		
		StringBuffer sb = new StringBuffer();
		sb.append(getLocalizationManager().getLocalizedTextString("linePrefixWhenSwfUnloaded"));
		sb.append(' ');
		sb.append(name);

        // Index 0 is the main swf. Other indexes are reported as plain output.
        if (0 == e.index) {
            // This is a Main SWF
            notify(sb.toString(), MSG_SWFUNLOADED);
        } else {
            // This is a Shared Library
            notify(sb.toString(), MSG_OUTPUT);
        }
	}
	
	public void notifyFaultEvent(FaultEvent e) {
		notify(e.information, MSG_OUTPUT);
		if (e.stackTrace().length() > 0) {
			notify(e.stackTrace(), MSG_OUTPUT);
		}
	}
	
	boolean isConnectionLost() {
		boolean lost = false;
		try {
			// False when there is no target or session, or when the element is gone. It is true
			// only for a session that exists and is disconnected.
			if (getDebugTarget() != null && getDebugTarget().getSession() != null)
				if (!getDebugTarget().getSession().isConnected())
					lost = true;
		} catch (DebugElementNoLongerExistsException de) {}
		return lost;
	}
	
	boolean haveConnection() {
		boolean have = false;
		try {
			// False in the same cases; true only for an existing, connected session.
			if (getDebugTarget() != null && getDebugTarget().getSession() != null)
				if (getDebugTarget().getSession().isConnected())
					have = true;
		} catch (DebugElementNoLongerExistsException de) {}
		return have;
	}

	public void err( String s, int errType) {
		error(s, errType);
	}
	
	/**
	 * Only the type is passed to the native side; the message text is not forwarded.
	 */
	public void error(String msg, int msgtype) {
		nativeError( msgtype);
	}

	native void nativeError(int msgType);

	public void out( String s) {
		// A message that already ends in a newline is printed as is, so it is not followed by a
		// blank line.
		if( s.length() > 0 && s.charAt( s.length() - 1) == '\n') m_out.print( s);
		else m_out.println( s);
		notify(s, MSG_OUTPUT); // FIXME Someday, we would really like to know what kind of message we want to send!
	}
	
	public void notify(String msg, int msgtype) {
		try {
			// All of the messages we send should be UTF-8 encoded!
			byte[] byteArray = msg.getBytes("UTF-8");
			nativeNotify(byteArray, msgtype);
		} catch (UnsupportedEncodingException uEx) {}
	}

	native void nativeNotify(byte[] msgBytes, int msgType);

	/**
	 * For example, total 64,000,000 and free 16,000,000 give used 48,000,000, with digit grouping
	 * from the default locale.
	 */
	static String uft(){
	    Runtime r = Runtime.getRuntime();
	    long free = r.freeMemory();
        long total = r.totalMemory();
	    long used = total - free;
	    NumberFormat
	    nf = NumberFormat.getInstance();
	    return "Used " + nf.format(used) + " - free " + nf.format(free) + " - total " + nf.format(total);
	}
	
	public static String getUniqueIdentifier()
	{
		return "com.adobe.authoring.debug";
	}
	
	public static void log( String msg) {
	}
	
	public static void log( Throwable e) {
	}	
	
	public static void log( String msg, Throwable e) {
	}

	/**
	 * mac os x only. Call this method with toggle=true before launching a debug session, and
	 * toggle=false when the launch succeeds, or something goes wrong.
	 * @param beforeLaunch
	 */
	protected void toggleSystemEncoding(boolean beforeLaunch)
	{
		// Has no effect except on Mac OS X. Restoring writes back the encoding read when the class
		// loaded, not the value in force just before the switch.
		if (!m_isMacOSX) return;
		
		if (beforeLaunch)
		{
			// The property is left alone when the system encoding is already MacRoman.
			if (m_systemEncoding.compareTo(m_macLaunchEncoding) != 0)
				System.setProperty("file.encoding", m_macLaunchEncoding);
		} else
		{
			System.setProperty("file.encoding", m_systemEncoding);
		}
	}


	protected void launchAcceptThread(boolean launchPlayer)
	{
		// The encoding is switched only for player launches. The accept thread switches it back
		// once launch returns.
		if (launchPlayer)
			toggleSystemEncoding(true);
		
		// The thread always gets forDebugging true, whatever m_forDebugging holds. m_forDebugging
		// only decides, in handleHalt, whether a halt is shown or resumed at once.
		fAcceptThread = new AcceptThread(m_launchURI, launchPlayer, true, m_playerURI, m_isAIRLaunch, m_airLaunchInfo); // true for now - unless someone else calls us. The AcceptThread is calling for debug right now.
		fThread = new Thread(fAcceptThread, "AcceptThread");
		fThread.start();
	}

	private class AcceptThread implements Runnable
	{
	    // Session and result info
	    private String fLaunchURI;
	    private String fPlayerURI;
	    private boolean fLaunchPlayer;
	    private boolean fForDebugging;
	    private boolean fIsAIR;
	    private AIRLaunchInfo fAIRLaunchInfo;
	    private boolean fAcceptResult;
	    private boolean fAcceptException;
	    private Session fAcceptedSession;
	    
	    /**
	     * Pause in milliseconds between connection attempts.
	     */
	    private int fSleepLength = 25;
	
	    // public method used to receive the accept/launch request
	    public AcceptThread(String launchURI, boolean launchPlayer, boolean forDebugging, String playerURI, boolean isAIR, AIRLaunchInfo airLaunchInfo) {
			fLaunchURI = launchURI;
			fPlayerURI = playerURI;
			fLaunchPlayer = launchPlayer;
			fForDebugging = forDebugging;
			fIsAIR = isAIR;
			fAIRLaunchInfo = airLaunchInfo;
			fAcceptResult = false;
			fAcceptException = false;
		}
	    
	    /**
	     * The debug target is created on this accept thread, and only when a session was accepted.
	     */
	    public void run() {
	    	boolean success = eventLoop();
	    	if (success) {
	    		AuthDebugMgr.getAuthMgr().createAuthDebugTarget(fAcceptedSession);
	        }
	    }
	
	    /**
	     * Loop which handles connecting with a player without freezing the entire thread.
	     */
	    private boolean eventLoop() {
		    // Repeats until a session is accepted or an error sets fAcceptException. An attempt that
		    // ends with a null session and no error retries.
		    do {
				try {
					SessionManager mgr = ThreadSafeBootstrap.sessionManager();
					try {
						//  Closed in the finally block below.
						mgr.startListening();
							
						if (fLaunchURI != null) {
							// for AIR launch ... set fAcceptedSession
							
							if( fIsAIR && fAIRLaunchInfo != null)
							{
								getAuthMgr().notify(fLaunchURI, MSG_FDBLAUNCHING);
								fAcceptedSession = mgr.launch(m_launchURI, fAIRLaunchInfo, fForDebugging, null);
							} else if (fLaunchPlayer) {
								if (fPlayerURI != null)
								{
									// override the default
									AuthDebuggerCallbacks specifiedPlayerCallbacks = new AuthDebuggerCallbacks();
									specifiedPlayerCallbacks.setHttpExe(fPlayerURI);
									specifiedPlayerCallbacks.setPlayerExe(fPlayerURI);
									mgr.setDebuggerCallbacks(specifiedPlayerCallbacks);
								}
								getAuthMgr().notify(fLaunchURI, MSG_FDBLAUNCHING);
								fAcceptedSession = mgr.launch(m_launchURI, null, fForDebugging, null);
							} else {
								// Without a player launch, the thread only waits for an incoming
								// connection.
								getAuthMgr().notify(fLaunchURI, MSG_FDBLISTENING);
								fAcceptedSession = mgr.accept(null);
							}
							
							if (fAcceptedSession != null) {
								fAcceptResult = true;
							}
						}
							
					} catch (java.io.FileNotFoundException fnf) {
						Map args = new HashMap();
						args.put("uri", m_launchURI);
						AuthDebugMgr.this.err(getLocalizationManager().getLocalizedTextString("fileDoesNotExist",args), ERR_FILENOTFOUND);
						fAcceptException = true;
					} catch (SocketTimeoutException ste) {
						// The connection timed out.
						AuthDebugMgr.this.err(getLocalizationManager().getLocalizedTextString("failedToConnect"), ERR_SESSIONTIMEDOUT);
						fAcceptException = true;
					} catch (BindException e) {
						// The debugger socket appears to be in use.
						AuthDebugMgr.this.err(e.getMessage(), ERR_DEBUGSOCKETINUSE);
						fAcceptException = true;
					} catch (IOException io) {
						AuthDebugMgr.this.err(io.getMessage(), ERR_GENCONNECTIONERROR);	
						fAcceptException = true;
					} finally	{
						// Runs after a successful accept too; the accepted session is kept.
						if (fLaunchPlayer)
							toggleSystemEncoding(false);
						mgr.stopListening();
					}
					
					try {
						Thread.sleep(fSleepLength);
					} catch (InterruptedException ignore) {}
					
				} catch (Exception e) {
					// Come in here if we have a misfire trying to get the session manager
					// or some other basic pre-connection gotcha.
					AuthDebugMgr.this.err(e.getMessage(), ERR_GENCONNECTIONERROR);
					fAcceptException = true;
				}
			} while (!fAcceptResult && !fAcceptException);
		    
		    return fAcceptResult;
	    }
	}

	
	////////////////////////////////////////////////////////////////
	// WARNING: None of these methods are thread-safe.
	////////////////////////////////////////////////////////////////

	/**
	 * Check whether an swf is debuggable, so that we can get ahead
	 * of the class that the sessionmanager.launch calls otherwise.
	 *
	 * @param launchURI the swf to check
	 * @returns true for going ahead with the session, false otherwise
	 */

	private boolean checkSwfIsDebuggable(String launchURI) throws AuthDebugException {
		// The launch is blocked only when the file starts like a swf and the parse finds no
		// debugger tag. Unreadable or non-swf input lets the launch go ahead.
		boolean continueLaunch = true; // Return true unless we know installed swf is not debuggable.
		
		try (BufferedInputStream urlInputStream = new BufferedInputStream(GetInputStreamForURI(launchURI))) {
			
			if( mayBeSwf( urlInputStream))
			{
				if(!isSwfDebuggable(urlInputStream))
				{
					continueLaunch = false;
				}
			}
		}
		catch (IOException e) // If anything goes wrong with a stream read, we just assume the installed swf is fine.
		{
		}
		
		return continueLaunch;
	}

	/** Returns true if the input stream might be a SWF, compressed or not */
	public static boolean mayBeSwf( InputStream in ) {
		DataInputStream data = new DataInputStream(in);
		byte[] b = new byte[3];

		data.mark(b.length);
		try {
			data.readFully(b);
		} catch (EOFException e) {
			// eof
			return false;
		} catch( IOException e ) {
			return true;
		}

		try {
			data.reset();
		} catch( IOException e ) {
			return true;
		}

		// true if this begins with FWS ( 46 57 53 ) or CWS ( 43 57 53 )
		if( ( ( ( b[0] == (byte)0x43 ) || ( b[0] == (byte) 0x46 ) ) &&
				( b[1] == (byte)0x57  ) && ( b[2] == (byte)0x53 ) ))
		{
			return true;
		}

		return false;
	}

	private static class AbortSwfParseException extends RuntimeException
	{
		private static final long serialVersionUID = 1370426084618318381L;
	}

	private static class DebugTagChecker extends TagHandler
	{
		public static final int DEBUGGABLE = 1;
		public static final int NOT_DEBUGGABLE = 2;
		public static final int ERROR_PARSING_SWF = 3;

		/**
		 * Starts as NOT_DEBUGGABLE and becomes DEBUGGABLE only when an EnableDebugger2 tag is
		 * seen, so a swf without that tag is rejected.
		 */
		public int swfStatus = NOT_DEBUGGABLE;

		/**
		 * fileAttributes - called for each FileAttr tag in the SWF.
		 */
		public void fileAttributes(FileAttributes tag)
		{
			if(!tag.actionScript3)
			{
			}
		}

		public void enableDebugger2(EnableDebugger tag)
		{
			swfStatus = DEBUGGABLE;
			// Throwing ends the parse at the first debugger tag instead of reading the rest of the
			// swf; isSwfDebuggable catches it.
			throw new AbortSwfParseException();
		}

		/**
		 * swfError - called if the SWF is invalid
		 */
		public void error(String s)
		{
			// A parse error is reported as not debuggable, unless an EnableDebugger2 tag is
			// reached afterwards and overwrites the status.
			swfStatus = ERROR_PARSING_SWF;
		}

		public void any(Tag tag)
		{
		}
		
	}

	/** Returns true if the swf has an enableDebugger tag, otherwise false. */
	public static boolean isSwfDebuggable(InputStream in) throws IOException
	{
		DebugTagChecker debugTagChecker = new DebugTagChecker();

		TagDecoder t = new TagDecoder(in);
		try
		{
			t.parse(debugTagChecker);
		}
		catch (AbortSwfParseException streamClosedProperly)
		{}
		// Both NOT_DEBUGGABLE and ERROR_PARSING_SWF give false.
		return (debugTagChecker.swfStatus == DebugTagChecker.DEBUGGABLE);
	}

	private InputStream GetInputStreamForURI(String path) {
		
		// The URI is treated as a local file path. A path that does not exist gives null rather
		// than an exception.
		File f = new File( path); 
		
		if (f.exists())
		{	
			try {
				return new FileInputStream(f);
			} catch (java.io.FileNotFoundException e) {
				e.printStackTrace();
			}
			
		}
		return null;
	}	
}
