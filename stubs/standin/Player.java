package standin;

import flash.tools.debugger.Frame;
import flash.tools.debugger.Location;
import flash.tools.debugger.PlayerValue;
import flash.tools.debugger.PlayerVariable;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.SourceFile;
import flash.tools.debugger.SuspendReason;
import flash.tools.debugger.SwfInfo;
import flash.tools.debugger.Variable;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the player (a device, not rebuilt here): plays a movie by following the plain text
 * script beside it (Main.swf plays Main.swf.txt; see README) and talks to the debugger as
 * PlayerSession expects. It connects to DEBUGGER_PORT (7935 by default) on this machine, reports
 * the movie loaded and halts until the debugger resumes it (so does a further SWF the script loads);
 * then it runs the script top to bottom, halting at execution points as breakpoints, steps and
 * suspend requests say. When the script is over the movie stays open until the connection ends. Given an AIR debug launcher's arguments
 * (-runtime dir descriptor [content root]) it plays the descriptor.
 */
public class Player
{
	private static final List<String> TYPES = Arrays.asList("Number", "Boolean", "String", "Object", "Function", "MovieClip", "null", "undefined");
	private static final List<String> FLAGS = Arrays.asList("readonly", "local", "argument", "dynamic", "exception", "getter", "setter", "static", "const", "class", "private", "protected", "internal", "namespace");
	private static final int[] BITS = { 0x4, 0x20, 0x10000, 0x20000, 0x40000, 0x80000, 0x100000, 0x200000, 0x400000, 0x4000000, 0x800000, 0x1000000, 0x1800000, 0x2000000 };
	private static final int EXCEPTION = 0x40000;

	/** An object of the script: its type name, flags and members in the order they came. */
	private static class Obj
	{
		String type;
		String xml;
		int flags;
		Map<String, Member> members = new LinkedHashMap<String, Member>();
	}

	private static class Member
	{
		String type;
		int attributes;
		String namespace = "";
		String value;
	}

	/** One frame of an execution point; this and vars are object ids, -1 for none. */
	private static class Point
	{
		int file;
		int line;
		String function;
		int thisId;
		int varsId;
		int[] scope;
	}

	private final String fMovie;
	private final List<String> fScript = new ArrayList<String>();
	private final Map<Integer, SourceFile> fFiles = new LinkedHashMap<Integer, SourceFile>();
	private final Map<Integer, Integer> fFileSwf = new HashMap<Integer, Integer>();
	private final Set<String> fReachable = new HashSet<String>();
	private final Map<Integer, Obj> fObjects = new HashMap<Integer, Obj>();
	private final List<String> fSwfs = new ArrayList<String>();
	private final Set<String> fBreakpoints = new HashSet<String>();
	private List<Point> fStack = new ArrayList<Point>();
	private boolean fHalted;
	private int fHaltReason;
	private boolean fSuspendRequested;
	private String fStep;
	private int fStepDepth;
	private ObjectOutputStream fOut;

	public Player(String movie)
	{
		fMovie = movie;
	}

	public static void main(String[] args) throws Exception
	{
		// Only the descriptor's path is used, as a movie whose script is that path plus .txt, and
		// the runtime directory and any content root are ignored, unlike the AIR debug launcher,
		// which runs the application the descriptor names with that runtime and content root.
		int at = args.length > 2 && args[0].equals("-runtime") ? 2 : 0;
		if (args.length <= at) {
			System.err.println("usage: player <movie> | player -runtime <dir> <descriptor> [<content root>]");
			System.exit(2);
		}
		new Player(args[at]).play();
	}

	private void play() throws IOException, InterruptedException
	{
		File script = new File(fMovie + ".txt");
		if (script.exists())
			fScript.addAll(Files.readAllLines(script.toPath()));
		prescan();

		String port = System.getenv("DEBUGGER_PORT");
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), port != null ? Integer.parseInt(port) : SessionManager.DEFAULT_PORT);
		fOut = new ObjectOutputStream(socket.getOutputStream());
		fOut.flush();
		final ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
		Thread reader = new Thread(() -> serve(in), "requests");
		reader.setDaemon(true);
		reader.start();

		fSwfs.add(fMovie);
		// The SWF's own bytes are never read, unlike a real player, which runs the code in them;
		// only the file's length is sent as its size, and File.length gives 0 for a movie that
		// does not exist.
		send("swfloaded", fMovie, Long.valueOf(new File(fMovie).length()), Integer.valueOf(0));
		synchronized (this) {
			halt(SuspendReason.ScriptLoaded);
		}
		for (String line : fScript)
			execute(line.trim());
		synchronized (this) {
			fStack = new ArrayList<Point>();
			for (;;) {
				if (fSuspendRequested)
					halt(SuspendReason.StopRequest);
				else if (fStep != null)
					halt(SuspendReason.Step);
				else
					wait();
			}
		}
	}

	/**
	 * Source files belong to the SWF that the last load line before them names (the movie itself
	 * before any); breakpoints can go where some execution point's top frame stands.
	 */
	private void prescan()
	{
		int swf = 0;
		for (String line : fScript) {
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].equals("load")) {
				swf++;
			} else if (w[0].equals("file")) {
				int id = Integer.parseInt(w[1]);
				fFiles.put(id, new SourceFile(id, w[2]));
				fFileSwf.put(id, swf);
			} else if (w[0].equals("at")) {
				Point top = points(w[1] + " " + w[2]).get(0);
				fReachable.add(top.file + ":" + top.line);
			}
		}
	}

	private static List<Point> points(String text)
	{
		List<Point> points = new ArrayList<Point>();
		for (String frame : text.split(";")) {
			String[] w = frame.trim().split("\\s+");
			Point p = new Point();
			String[] location = w[0].split(":");
			p.file = Integer.parseInt(location[0]);
			p.line = Integer.parseInt(location[1]);
			p.function = w[1];
			p.thisId = id(w, 2);
			p.varsId = id(w, 3);
			p.scope = new int[0];
			if (w.length > 4 && !w[4].equals("-"))
				p.scope = Arrays.stream(w[4].split(",")).mapToInt(Integer::parseInt).toArray();
			points.add(p);
		}
		return points;
	}

	private static int id(String[] w, int i)
	{
		return w.length > i && !w[i].equals("-") ? Integer.parseInt(w[i]) : -1;
	}

	private void execute(String line) throws IOException, InterruptedException
	{
		String[] w = line.split("\\s+", 2);
		String rest = w.length > 1 ? w[1] : "";
		if (w[0].equals("trace")) {
			send("trace", rest);
		} else if (w[0].equals("fault")) {
			int bar = rest.indexOf(" | ");
			send("fault", bar < 0 ? rest : rest.substring(0, bar), bar < 0 ? "" : rest.substring(bar + 3));
		} else if (w[0].equals("load")) {
			File swf = new File(rest);
			if (!swf.isAbsolute())
				swf = new File(new File(fMovie).getAbsoluteFile().getParentFile(), rest);
			int index;
			synchronized (this) {
				fSwfs.add(rest);
				index = fSwfs.size() - 1;
			}
			send("swfloaded", rest, Long.valueOf(swf.length()), Integer.valueOf(index));
			synchronized (this) {
				halt(SuspendReason.ScriptLoaded);
			}
		} else if (w[0].equals("unload")) {
			int index = Integer.parseInt(rest.trim());
			String path;
			synchronized (this) {
				path = fSwfs.set(index, null);
			}
			send("swfunloaded", path, Integer.valueOf(index));
		} else if (w[0].equals("object") || w[0].equals("member")) {
			synchronized (this) {
				declare(w[0], rest);
			}
		} else if (w[0].equals("at")) {
			synchronized (this) {
				arrive(points(rest));
			}
		}
	}

	private void declare(String kind, String text)
	{
		if (kind.equals("object")) {
			String[] w = text.split("\\s+", 3);
			Obj o = new Obj();
			o.type = w[1];
			if (o.type.equals("XML") && w.length > 2)
				o.xml = w[2];
			else if (w.length > 2)
				o.flags = attributes(w[2]);
			fObjects.put(Integer.valueOf(w[0]), o);
		} else {
			String[] w = text.split("\\s+", 5);
			Member m = new Member();
			m.type = w[2];
			m.attributes = attributes(w[3]);
			for (String flag : w[3].split(","))
				if (flag.startsWith("ns="))
					m.namespace = flag.substring(3);
			m.value = w.length > 4 ? w[4] : "";
			object(Integer.parseInt(w[0])).members.put(w[1], m);
		}
	}

	private static int attributes(String flags)
	{
		int attributes = 0;
		for (String flag : flags.split(",")) {
			int i = FLAGS.indexOf(flag);
			if (i >= 0)
				attributes |= BITS[i];
		}
		return attributes;
	}

	private Obj object(int id)
	{
		Obj o = fObjects.get(id);
		if (o == null) {
			o = new Obj();
			o.type = "Object";
			fObjects.put(id, o);
		}
		return o;
	}

	/**
	 * An execution point: halts for a suspend request, a step that ends here, or a breakpoint on
	 * the top frame's line.
	 */
	private void arrive(List<Point> stack) throws IOException, InterruptedException
	{
		fStack = stack;
		int depth = stack.size();
		Point top = stack.get(0);
		if (fSuspendRequested)
			halt(SuspendReason.StopRequest);
		else if ("into".equals(fStep) || ("over".equals(fStep) && depth <= fStepDepth) || ("out".equals(fStep) && depth < fStepDepth))
			halt(SuspendReason.Step);
		else if (fBreakpoints.contains(top.file + ":" + top.line))
			halt(SuspendReason.Breakpoint);
	}

	/** Called holding this object's lock; returns once the debugger resumes or steps. */
	private void halt(int reason) throws IOException, InterruptedException
	{
		fHalted = true;
		fHaltReason = reason;
		// a step or suspend request waits through a halt for loaded scripts
		if (reason != SuspendReason.ScriptLoaded) {
			fSuspendRequested = false;
			fStep = null;
		}
		send("halt", Integer.valueOf(reason));
		while (fHalted)
			wait();
	}

	private void send(Object... message) throws IOException
	{
		synchronized (fOut) {
			fOut.writeObject(message);
			fOut.flush();
			fOut.reset();
		}
	}

	/** Answers the debugger's requests; when the connection ends, so does the movie. */
	private void serve(ObjectInputStream in)
	{
		try {
			for (;;) {
				Object[] m = (Object[]) in.readObject();
				Object result;
				synchronized (this) {
					result = answer(m);
				}
				send("reply", result);
				if (m[0].equals("terminate"))
					break;
			}
		} catch (Exception e) {
		}
		System.exit(0);
	}

	private Serializable answer(Object[] m)
	{
		String request = (String) m[0];
		if (request.equals("resume") || request.equals("step")) {
			if (fHalted) {
				if (fHaltReason != SuspendReason.ScriptLoaded || request.equals("step")) {
					fStep = request.equals("step") ? (String) m[1] : null;
					fStepDepth = fStack.size();
				}
				fHalted = false;
				notifyAll();
			}
		} else if (request.equals("suspend")) {
			if (!fHalted) {
				fSuspendRequested = true;
				notifyAll();
			}
		} else if (request.equals("frames")) {
			return fHalted ? frames() : new Frame[0];
		} else if (request.equals("members")) {
			return members(((Integer) m[1]).intValue());
		} else if (request.equals("set")) {
			return set(((Integer) m[1]).intValue(), (String) m[2], (String) m[3]);
		} else if (request.equals("break")) {
			String key = m[1] + ":" + m[2];
			if (fReachable.contains(key)) {
				fBreakpoints.add(key);
				return new Location(fFiles.get(m[1]), ((Integer) m[2]).intValue());
			}
		} else if (request.equals("clear")) {
			fBreakpoints.remove(m[1] + ":" + m[2]);
		} else if (request.equals("swfs")) {
			List<SwfInfo> swfs = new ArrayList<SwfInfo>();
			for (int i = 0; i < fSwfs.size(); i++) {
				if (fSwfs.get(i) == null)
					continue;
				List<SourceFile> sources = new ArrayList<SourceFile>();
				for (SourceFile file : fFiles.values())
					if (fFileSwf.get(file.getId()) == i)
						sources.add(file);
				swfs.add(new SwfInfo(sources.toArray(new SourceFile[0])));
			}
			return swfs.toArray(new SwfInfo[0]);
		}
		return null;
	}

	private Frame[] frames()
	{
		Frame[] frames = new Frame[fStack.size()];
		for (int i = 0; i < frames.length; i++) {
			Point p = fStack.get(i);
			Variable thisVariable = p.thisId < 0 ? null : new PlayerVariable("this", 0, "", -1, objectValue(p.thisId, 3, 0));
			List<Variable> arguments = new ArrayList<Variable>();
			List<Variable> locals = new ArrayList<Variable>();
			if (p.varsId >= 0) {
				for (Variable v : members(p.varsId))
					(v.isAttributeSet(0x10000) ? arguments : locals).add(v);
			}
			Variable[] scope = new Variable[p.scope.length];
			for (int j = 0; j < scope.length; j++)
				scope[j] = new PlayerVariable(String.valueOf(j), 0, "", -1, objectValue(p.scope[j], 3, 0));
			frames[i] = new Frame(new Location(fFiles.get(p.file), p.line), p.function, thisVariable,
					arguments.toArray(new Variable[0]), locals.toArray(new Variable[0]), scope);
		}
		return frames;
	}

	private Variable[] members(int id)
	{
		List<Variable> members = new ArrayList<Variable>();
		for (Map.Entry<String, Member> e : object(id).members.entrySet()) {
			Member m = e.getValue();
			members.add(new PlayerVariable(e.getKey(), m.attributes, m.namespace, id, value(m)));
		}
		return members.toArray(new Variable[0]);
	}

	private PlayerValue value(Member m)
	{
		int type = TYPES.indexOf(m.type);
		int attributes = m.attributes & EXCEPTION;
		switch (type) {
			case 0:
				Double d = Double.valueOf(m.value);
				return new PlayerValue(0, m.type, m.type, -1, d.toString(), d, attributes);
			case 1:
				Boolean b = Boolean.valueOf(m.value);
				return new PlayerValue(1, m.type, m.type, -1, b.toString(), b, attributes);
			case 2:
				return new PlayerValue(2, m.type, m.type, -1, m.value, m.value, attributes);
			case 3:
			case 4:
			case 5:
				return objectValue(Integer.parseInt(m.value.trim()), type, attributes);
			default:
				return new PlayerValue(type < 0 ? 8 : type, m.type, m.type, -1, m.type, null, attributes);
		}
	}

	/**
	 * An object is sent as its type name, '@' and its id (XML adds its node kind and text); a
	 * movie clip as its type name.
	 */
	private PlayerValue objectValue(int id, int type, int attributes)
	{
		Obj o = object(id);
		String className = TYPES.get(type);
		if (type == 3)
			className = "Object";
		String typeName = type == 5 ? className : o.type + "@" + id + (o.xml != null ? " " + o.xml : "");
		Serializable asObject = type == 5 ? (Serializable) o.type : (Serializable) Integer.valueOf(id);
		return new PlayerValue(type, typeName, className, id, typeName, asObject, attributes | o.flags);
	}

	/**
	 * Sets a member from text converted to its type; returns the fault, or null.
	 */
	private String set(int objectId, String name, String text)
	{
		Obj o = fObjects.get(objectId);
		Member m = o == null ? null : o.members.get(name);
		if (m == null)
			return "There is no variable " + name + " to set.";
		String value = text;
		if (m.type.equals("String")) {
			if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
				value = value.substring(1, value.length() - 1);
		} else {
			value = text.trim();
			boolean converts = m.type.equals("Boolean") && (value.equals("true") || value.equals("false"));
			try {
				if (m.type.equals("Number"))
					converts = Double.valueOf(value) != null;
			} catch (NumberFormatException e) {
			}
			if (!converts)
				return "Cannot assign " + text + " to " + name + ", a " + m.type + ".";
		}
		m.value = value;
		return null;
	}
}
