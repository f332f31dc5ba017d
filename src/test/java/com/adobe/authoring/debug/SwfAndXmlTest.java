/*
 * Checks pieces that need no player: reading breakpoint XML into "file:line" keys, finding the
 * EnableDebugger2 tag in plain and zlib-compressed SWF bytes that TestHost.swf builds, the
 * signature check, and demangling of instance constructor names.
 */
package com.adobe.authoring.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.authoring.debug.model.AuthValue;
import com.adobe.authoring.debug.xml.BkptXMLReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class SwfAndXmlTest
{
	@Test
	public void readsBreakpointXml()
	{
		BkptXMLReader reader = new BkptXMLReader(new ByteArrayInputStream(
				"<bps><fl n=\"Main.as\"><bp l=\"12\"/><bp l=\"20\"/></fl></bps>".getBytes()));
		reader.doRead();
		// TreeSets compare the keys without regard to the order the reader stored them in.
		assertEquals(new TreeSet<Object>(Arrays.asList("Main.as:12", "Main.as:20")), new TreeSet<Object>(reader.getBreakpoints().keySet()));
		// an element the reader does not take is skipped with all it holds
		reader = new BkptXMLReader(new ByteArrayInputStream("<other><fl n=\"B.as\"><bp l=\"1\"/></fl></other>".getBytes()));
		reader.doRead();
		assertTrue(reader.getBreakpoints().isEmpty());
	}

	@Test
	public void findsTheDebuggerTagInPlainAndCompressedSwfs() throws Exception
	{
		assertTrue(AuthDebugMgr.isSwfDebuggable(stream(TestHost.swf(true, false))));
		assertFalse(AuthDebugMgr.isSwfDebuggable(stream(TestHost.swf(false, false))));
		assertTrue(AuthDebugMgr.isSwfDebuggable(stream(TestHost.swf(true, true))));
		assertFalse(AuthDebugMgr.isSwfDebuggable(stream(TestHost.swf(false, true))));
	}

	@Test
	public void aTruncatedSwfIsNotDebuggable() throws Exception
	{
		byte[] swf = TestHost.swf(true, false);
		// The debuggable file is 30 bytes; cutting 6 removes the End tag, the debugger tag's
		// 3-byte body and the second byte of its header, so the file ends inside that tag.
		assertFalse(AuthDebugMgr.isSwfDebuggable(stream(Arrays.copyOf(swf, swf.length - 6))));
	}

	@Test
	public void mayBeSwfLooksAtTheSignature()
	{
		assertFalse(AuthDebugMgr.mayBeSwf(stream("just some text".getBytes())));
		// "FW" is shorter than a three-byte signature.
		assertFalse(AuthDebugMgr.mayBeSwf(stream("FW".getBytes())));
		// Only the signature is looked at, so "CWS" followed by anything passes.
		assertTrue(AuthDebugMgr.mayBeSwf(stream("CWS...".getBytes())));
	}

	@Test
	public void instanceConstructorsAreDemangled()
	{
		// The $iinit suffix becomes the class name again, followed by ().
		assertEquals("pkg.Foo.Foo()", AuthValue.demangleFunctionName("pkg.Foo$iinit"));
		assertEquals("Foo.Foo()", AuthValue.demangleFunctionName("Foo$iinit"));
	}

	private static InputStream stream(byte[] bytes)
	{
		return new BufferedInputStream(new ByteArrayInputStream(bytes));
	}
}
