package com.adobe.authoring.debug;

import com.adobe.authoring.debug.xml.BkptXMLReader;

import flash.tools.debugger.Location;
import flash.tools.debugger.Session;
import flash.tools.debugger.SourceFile;
import flash.tools.debugger.SwfInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the set of breakpoints ("module:line", a module being a source file's full path or name)
 * and places each in the player as soon as a loaded SWF holds its file. The set outlives a session.
 */
public class AuthBkptMgr
{
	private final Set m_breakpoints = new LinkedHashSet();

	// The session's file-info cache and the breakpoints placed in it (null: refused)
	private Session m_session;
	private final List m_files = new ArrayList();
	private final Map m_placed = new HashMap();

	/**
	 * The launch's breakpoint XML replaces the set; null leaves it as it is.
	 */
	public synchronized void setBkptXMLSource(String bkptXML)
	{
		if (bkptXML == null)
			return;
		BkptXMLReader reader = new BkptXMLReader(new ByteArrayInputStream(bkptXML.getBytes(StandardCharsets.UTF_8)));
		reader.doRead();
		m_breakpoints.clear();
		m_breakpoints.addAll(reader.getBreakpoints().keySet());
	}

	/**
	 * Starts a session's cache; its files are read as its SWFs load.
	 */
	public synchronized void initFileInfoCache(Session s)
	{
		m_session = s;
		m_files.clear();
		m_placed.clear();
	}

	/**
	 * Brings the cache up to date with the session's SWFs and places the breakpoints their files
	 * make possible.
	 */
	public synchronized void swfsLoaded()
	{
		if (m_session == null)
			return;
		try {
			SwfInfo[] swfs = m_session.getSwfs();
			m_files.clear();
			for (int i = 0; i < swfs.length; i++) {
				SourceFile[] sources = swfs[i].getSourceList();
				for (int j = 0; j < sources.length; j++)
					m_files.add(sources[j]);
			}
		} catch (Exception e) {
			AuthDebugMgr.log(e);
			return;
		}
		for (Iterator it = m_breakpoints.iterator(); it.hasNext();) {
			String bkpt = (String) it.next();
			int colon = bkpt.lastIndexOf(':');
			try {
				place(bkpt.substring(0, colon), Integer.parseInt(bkpt.substring(colon + 1)), false);
			} catch (NumberFormatException e) {
				// not a breakpoint line
			}
		}
	}

	public synchronized void setSingleBreak(String module, int line)
	{
		m_breakpoints.add(module + ":" + line);
		if (m_session != null)
			place(module, line, true);
	}

	public synchronized void removeSingleBreak(String module, int line)
	{
		m_breakpoints.remove(module + ":" + line);
		Location location = (Location) m_placed.remove(module + ":" + line);
		if (location != null && m_session != null) {
			try {
				m_session.clearBreakpoint(location);
			} catch (Exception e) {
				AuthDebugMgr.log(e);
			}
		}
	}

	public void setMultipleBreaks(String module, int[] lines)
	{
		for (int i = 0; i < lines.length; i++)
			setSingleBreak(module, lines[i]);
	}

	public void removeMultipleBreaks(String module, int[] lines)
	{
		for (int i = 0; i < lines.length; i++)
			removeSingleBreak(module, lines[i]);
	}

	/**
	 * Forgets the session and its files; the set stays for the next launch.
	 */
	public synchronized void shutdown()
	{
		m_session = null;
		m_files.clear();
		m_placed.clear();
	}

	/**
	 * Places one breakpoint if a loaded file matches the module. A refusal by the player, or (when
	 * reportUnknown) a module no loaded SWF holds, is reported to the host; the set keeps it.
	 */
	private void place(String module, int line, boolean reportUnknown)
	{
		String bkpt = module + ":" + line;
		if (m_placed.containsKey(bkpt))
			return;
		SourceFile file = null;
		for (Iterator it = m_files.iterator(); file == null && it.hasNext();) {
			SourceFile f = (SourceFile) it.next();
			if (module.equals(f.getFullPath()) || module.equals(f.getName()))
				file = f;
		}
		Location location = null;
		if (file != null) {
			try {
				location = m_session.setBreakpoint(file.getId(), line);
			} catch (Exception e) {
				AuthDebugMgr.log(e);
				return;
			}
		}
		// A refused breakpoint is kept as placed with no location, so it is reported once.
		if (file != null)
			m_placed.put(bkpt, location);
		if (location == null && (file != null || reportUnknown))
			AuthDebugMgr.getAuthMgr().notify(bkpt, AuthDebugMgr.MSG_BREAKPOINTNOTSET);
	}
}
