/*
 * Serializes debugger state into compact XML fragments appended to StringBuffers: panel control
 * flags from a thread, the call stack, and the variables of a stack frame or of nested members.
 * Each dump method that writes variables sends every variable through dumpVariable, which filters
 * by the debug manager's display settings and by accessibility before writing a single var
 * element. The requested-member methods resolve Flash variable IDs through AuthContextMgr lookups,
 * then dump the members of the resolved value rather than the value itself. Names, paths and some
 * display values pass through xmlEscape, and elements that no longer exist are left out instead of
 * failing the dump.
 */
package com.adobe.authoring.debug;

import com.adobe.authoring.debug.model.AuthDebugElement;
import com.adobe.authoring.debug.model.AuthMemberVariable;
import com.adobe.authoring.debug.model.AuthStackFrame;
import com.adobe.authoring.debug.model.AuthStackVariable;
import com.adobe.authoring.debug.model.AuthThread;
import com.adobe.authoring.debug.model.AuthValue;
import com.adobe.authoring.debug.model.AuthVariable;
import com.adobe.authoring.debug.model.DebugElementNoLongerExistsException;
import com.adobe.authoring.debug.model.IAuthValue;
import com.adobe.authoring.debug.model.IAuthVariable;

public class AuthXMLWriter
{
	/**
	 * Flag values written into attributes, "1" for true and "0" for false; they are used for the
	 * panel states, the .as file flag of call stack frames and, as literals, the editable flag of
	 * variables.
	 */
	public static final String m_trueStr = "1";
	public static final String m_falseStr = "0";

	/**
	 * Add the enabled states of the panel controls to the string in a tag.
	 */
	public void dumpPanelControlStates(StringBuffer sb, AuthThread thread) {
		// build states attribute info
		final String rs = "rs", sp = "sp", tm = "tm", si = "si", sv = "sv", so = "so";
		// put the thread states together
		final String canResume = (thread.canResume()) ? m_trueStr : m_falseStr;
		final String canSuspend = (thread.canSuspend()) ? m_trueStr : m_falseStr;
		final String canTerminate = (thread.canTerminate()) ? m_trueStr
				: m_falseStr;
		final String canStepInto = (thread.canStepInto()) ? m_trueStr
				: m_falseStr;
		final String canStepOver = (thread.canStepOver()) ? m_trueStr
				: m_falseStr;
		final String canStepReturn = (thread.canStepReturn()) ? m_trueStr
				: m_falseStr;

		// add states info tags to the output buffer
		sb.append("<sts>");
			// Writes a single st element with six short attributes, one per thread capability; for
			// example, a thread that can do everything except suspend yields <sts><st rs="1"
			// sp="0" tm="1" si="1" sv="1" so="1" /></sts>.
			sb.append("<st");
				sb.append(" " + rs);sb.append("=\"");sb.append(canResume);sb.append("\"");
				sb.append(" " + sp);sb.append("=\"");sb.append(canSuspend);sb.append("\"");
				sb.append(" " + tm);sb.append("=\"");sb.append(canTerminate);sb.append("\"");
				sb.append(" " + si);sb.append("=\"");sb.append(canStepInto);sb.append("\"");
				sb.append(" " + sv);sb.append("=\"");sb.append(canStepOver);sb.append("\"");
				sb.append(" " + so);sb.append("=\"");sb.append(canStepReturn);sb.append("\"");
			sb.append(" />");
		sb.append("</sts>");
	}

	/**
	 * Writes one fm element per frame inside bt, in array order, and returns the frame at index 0
	 * as the top frame; when the array is null or empty it returns null and appends localized
	 * message text instead of a bt element.
	 */
	public AuthStackFrame dumpCallStack(StringBuffer sb, AuthStackFrame[] stackFrames) {
		final String l = "l", f = "f", p = "p", n = "n", m = "m", h = "h";
    	AuthStackFrame topStackFrame = null;
    	
		if (stackFrames != null && stackFrames.length != 0) {
			sb.append("<bt>");
            for (int i = 0; i < stackFrames.length; i++) {
                sb.append("<fm ");
                
                //remember the top frame
                AuthStackFrame stackFrame = stackFrames[i];
                if (i == 0)
                	topStackFrame = stackFrame;
                int lineNumber = stackFrame.getLineNumber();
                String methodName = stackFrame.getName();
                String fullPath = stackFrame.getFullPath();
                boolean isASFile = false;
                // A null path leaves the frame marked as non-ActionScript and, further down,
                // writes neither a p attribute nor h and m attributes for it.
                if (fullPath != null) {
                    isASFile = fullPath.endsWith(".as");
                }                
                String isASFileString = m_falseStr;
                if (isASFile) {
                    isASFileString = m_trueStr;
                }
    
                sb.append(l);sb.append("=\"");sb.append(xmlEscape(methodName));sb.append("\"");
                sb.append(" "+f);sb.append("=\"");sb.append(isASFileString);sb.append("\"");
                if (isASFile) {
                    sb.append(" "+p);sb.append("=\"");sb.append(xmlEscape(fullPath));sb.append("\"");
                } else {
                    // this is a file like SWF - might be an internal file.  Check for "::",
                    // which separates the handler and module
                    if (fullPath != null) {
                        // The split must yield exactly two parts: "onLoad::main" gives h="onLoad"
                        // m="main", while a path with no "::" (one part) or "a::b::c" (three
                        // parts) falls back to writing the whole path as p.
                        String keys[] = fullPath.split("::");
                        if (keys.length == 2) {
                            // just return the handler and module
                            String handlerKey = keys[0];
                            String moduleKey = keys[1];
                            sb.append(" "+h);sb.append("=\"");sb.append(xmlEscape(handlerKey));sb.append("\"");
                            sb.append(" "+m);sb.append("=\"");sb.append(xmlEscape(moduleKey));sb.append("\"");
                        } else {
                            // Return the fully-qualified path of this file
                            sb.append(" "+p);sb.append("=\"");sb.append(xmlEscape(fullPath));sb.append("\"");
                        }
                    }
                }
                sb.append(" "+n);sb.append("=\"");sb.append(lineNumber);sb.append("\"");
                sb.append(" />");
            }
           sb.append("</bt>");
		} else {
			// In this case the caller gets plain localized text rather than XML, so whatever reads
			// the buffer has to accept both forms.
			sb.append(AuthDebugMgr.getLocalizationManager().getLocalizedTextString("noStackAvailable"));
		}
		
		return topStackFrame;
	}
	
    public String dumpStackFrameVars(AuthStackFrame stackFrame)
    {
        StringBuffer sb = new StringBuffer();
        
        // A null frame yields an empty string, and a frame with no variables yields localized
        // message text instead of a vars element.
        if (stackFrame != null) {
            final IAuthVariable stackVars[] = stackFrame.getVariables();
            if (stackVars == null || stackVars.length == 0) {
                sb.append(AuthDebugMgr.getLocalizationManager().getLocalizedTextString("noVariablesAvailable"));
            } else {            	         	
                sb.append("<vars>");   
                dumpStackVariableArray(sb, stackVars);
                sb.append("</vars>");   
            }
        }
        
        return sb.toString();
    }
    

    /**
     * The frame is dereferenced without a null check, so callers must pass a real frame. The stack
     * variable whose value has the given underlying ID is found, and that value's members are
     * dumped, not the variable itself; an unknown ID produces an empty <vars></vars>.
     */
    public String dumpRequestedTopLevelMembers(AuthStackFrame stackFrame, int topStackVarID)
    {
        StringBuffer sb = new StringBuffer();
 
        sb.append("<vars>");       

        IAuthVariable stackVariables[] = stackFrame.getVariables();
        AuthContextMgr ctxMgr = AuthDebugMgr.getContextMgr();
        final AuthValue topStackValue = ctxMgr.lookupStackVariableValue(stackVariables, topStackVarID);
        if (topStackValue != null) {            
            final IAuthVariable topStackVarMembers[] = topStackValue.getVariables();
            if (topStackVarMembers.length > 0) { 
                dumpMemberVariableArray(sb, topStackVarMembers);
            }    
        }
        
        sb.append("</vars>");  
        
        return sb.toString();
    }
    
    /**
     * Every element must be an AuthStackVariable, or the cast throws ClassCastException; all
     * display filtering is left to dumpVariable.
     */
    public void dumpStackVariableArray(StringBuffer sb, final IAuthVariable stackVars[])
    {
        for (int i = 0; i < stackVars.length; i++) {
            
            AuthStackVariable stackVariable = (AuthStackVariable) stackVars[i];
            
            dumpVariable(sb, stackVariable);
        }
    }
    
    /**
     * Passing true as getOperation lets a one-element ID array resolve a stack variable and longer
     * arrays walk nested members, e.g. {stackID, memberID} finds memberID among the members of
     * stackID's value; the members of the final value are dumped, and a broken chain leaves vars
     * empty.
     */
    public String dumpRequestedMembers(AuthStackFrame stackFrame, int[] requestedVarIDs)
    {
        StringBuffer sb = new StringBuffer();
  
        sb.append("<vars>"); 
        
        AuthContextMgr ctxMgr = AuthDebugMgr.getContextMgr();
        final AuthValue memberValue = ctxMgr.lookupRequestedVariableValue(stackFrame, requestedVarIDs, true);
        if (memberValue != null) {            
            final IAuthVariable memberVarMembers[] = memberValue.getVariables();
            if (memberVarMembers.length > 0) { 
                dumpMemberVariableArray(sb, memberVarMembers);
            }    
        }
        
        sb.append("</vars>");
        
        return sb.toString();
    }
    
    /**
     * indexArray and varIDArray are parallel: each index is echoed in the i attribute of its own
     * exp element and paired with the stack variable ID at the same position, so varIDArray must
     * be at least as long as indexArray. Only top-level stack variables are resolved here, never
     * nested members.
     */
    public String dumpRequestedExpandedMembers(AuthStackFrame stackFrame, int[] indexArray, int[] varIDArray)
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("<exps>"); 
        
        for (int i = 0; i < indexArray.length; i++) {
            sb.append("<exp");
            
            // Specify the index of the expanded child
            sb.append(" i=\"");
            sb.append(indexArray[i]);
            sb.append("\"");
            
            sb.append(">");
            
            // The frame's variables are fetched again on every pass; an ID with no match still
            // produces an exp element, empty, for its index.
            final IAuthVariable stackVariables[] = stackFrame.getVariables();
            final AuthValue topStackValue = AuthDebugMgr.getContextMgr().lookupStackVariableValue(stackVariables, varIDArray[i]);
            if (topStackValue != null) {            
                final IAuthVariable topStackVarMembers[] = topStackValue.getVariables();
                if (topStackVarMembers.length > 0) { 
                    dumpMemberVariableArray(sb, topStackVarMembers);
                }
            }
            
            sb.append("</exp>");
        }
        sb.append("</exps>"); 
        return sb.toString();
    }
    
    /**
     * Every element must be an AuthMemberVariable, or the cast throws ClassCastException.
     */
    public void dumpMemberVariableArray(StringBuffer sb, final IAuthVariable memberVars[])
    {
        for (int i = 0; i < memberVars.length; i++) {
            
            AuthMemberVariable memberVariable = (AuthMemberVariable) memberVars[i];
            
            dumpVariable(sb, memberVariable);
        }
    }
    
    /**
     * Three filters apply in order, each consulted only if the previous one passed: constants are
     * hidden when showConstants is off, non-constant statics when showStatics is off (a static
     * constant is governed only by the constant flag), and inaccessible members when
     * showInaccessibleMembers is off. A filtered-out or vanished variable writes nothing.
     */
    public void dumpVariable(StringBuffer sb, AuthVariable authVar)
    {
        // does it pass the flag check?
        boolean varPassesFlagCheck = true;
        if (!getAuthMgr().showConstants() && authVar.isConst()) {
            varPassesFlagCheck = false;
        }
        if (varPassesFlagCheck) {
            if (!getAuthMgr().showStatics() && authVar.isStatic() && !authVar.isConst()) {
                varPassesFlagCheck = false;
            }
        }
        if (varPassesFlagCheck) {
            if (!getAuthMgr().showInaccessibleMembers() && !isAccessible(authVar)) {
                varPassesFlagCheck = false;
            }
        }
        final boolean isEditable = authVar.supportsValueModification();
        
        
        if (varPassesFlagCheck) {
            try {
                final String n = authVar.getName();
                final AuthValue authVal = (AuthValue)authVar.getValue();
                // The display text follows the debug manager's qualified-member and hex settings;
                // the first and last boolean arguments are fixed at false here.
                String v = authVal.getDisplayValue(false, getAuthMgr().showQualifiedMembers(), getAuthMgr().showHexDisplay(), false);
                final int t = authVal.getFlashVariableType();
                // Strings, Functions and Objects (XML nodes among them) have their display text
                // escaped before it goes into the v attribute.
                if ((t == 2) || (t == 4) || (t == 3)) {
                    // Xml is escaped - any of these types may be
                    v = xmlEscape(v);
                }
                
                final String e;
                if (isEditable) {
                    e = "1";
                } else {
                    e = "0";
                }
                
                final IAuthVariable nestedMembers[] = authVal.getVariables();
                final int c = nestedMembers.length; 
                
                final String l = "l", i = "i", e2 = "e", v2 = "v", t2 = "t", c2 = "c" ;
            	// The name is always escaped and the value only for the three types above; the
            	// type and editable flag are plain numbers, so a simple editable variable comes
            	// out as <var l="count" t="..." v="5" e="1" /> with its type number in t.
            	final String tag = "<var " + l + "=\"" + xmlEscape(n) + "\" "+t2+"=\""+t+"\" "+v2+"=\"" + v + "\" "+e2+"=\"" + e + "\"";
            	sb.append(tag);
                
                // The i and c attributes appear only on values that have members: i is the
                // underlying ID that the context manager's lookups match on, so it can be sent
                // back to dumpRequestedMembers or dumpRequestedTopLevelMembers to expand the
                // value, and c is the member count.
                if (c > 0) {
                    // add the variable ID of the underlying object - let the client handle duplicate IDs
                    int varID = authVal.getUnderlyingID();
                    sb.append(" "+i+"=\"" + varID + "\" "+c2+"=\"" + c + "\"");
                } 
                sb.append(" />");
                
            } catch (DebugElementNoLongerExistsException e) {
                // The element no longer belongs, just leave it out of the xml
            }
        }
    }
    
    /**
     * Returns false only for a member whose parent is a variable holding an AuthValue, whose scope
     * is one of the restricted cases and whose access is refused by a searched, non-empty scope
     * chain; every other path, including elements that vanish mid-check, counts as accessible.
     */
    boolean isAccessible(final IAuthVariable element)
    {
        try {
            if (!(element instanceof AuthMemberVariable)) {
                // all non-members are accessible
                return true;
            }
            AuthMemberVariable var = (AuthMemberVariable) element;
            AuthDebugElement parentElement = var.getParent();
            if (!(parentElement instanceof IAuthVariable)) {
                // the parent element is not a variable, accessability doesn't make sense
                return true;
            }
            IAuthVariable parentVar = (IAuthVariable) parentElement;
            IAuthValue parentVal = parentVar.getValue();
            if (!(parentVal instanceof AuthValue)) {
                // the parent element is not a value, accessability doesn't make sense
                return true;
            }
            final int scope = var.getScope();
            switch (scope) {
                case 0:
                case 33554432:
                    return true;
                case 8388608:
                case 16777216: {
                    // this var is protected, check the scope chain to see if the var's
                    // declaring class is a class on the scope chain
                    AuthStackFrame sf = AuthStackFrame.forObject(element);
                    if (sf != null) {
                        AuthVariable scopeChain[] = sf.getScopeChain();
                        if (scopeChain != null) {
                            if (scopeChain.length > 0) {
                                boolean found = false;
                                // Colons in the namespace become dots, so a namespace such as a:B
                                // equals a class-statics entry named a.B$ once the trailing $ is
                                // dropped from the entry's type name.
                                final String declaringClassOfProtectedVar = var.getNamespace().replace(':', '.');
                                // Only STATICS_OF_CLASS entries are compared; for scope 16777216
                                // the search runs over all of them until a match, while for
                                // 8388608 the break below stops it after the first.
                                for (int i = 0; !found && (i < scopeChain.length); i++) {
                                    IAuthValue scopeVal = scopeChain[i].getValue();
                                    if (scopeVal instanceof AuthValue) {
                                        AuthValue authVal = (AuthValue) scopeVal;
                                        final AuthValue.ScopeChainEntryType ec = authVal.getScopeChainEntryType();
                                        if (ec == AuthValue.ScopeChainEntryType.STATICS_OF_CLASS) {
                                            // (probably) the declaring class of the protected var
                                            final String classOnScopechain = authVal.getReferenceTypeName().replaceFirst("\\$$", "");
                                            if (classOnScopechain.equals(declaringClassOfProtectedVar)) {
                                                found = true;
                                            }
                                            if (scope == 8388608) {
                                                // only the nearest class on the scope chain is checked
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!found) {
                                    return false;
                                }
                            }
                        }
                    }
                    return true;
                }
                // Access is granted when any MEMBERS_OF_OBJECT entry on the scope chain has the
                // same package as the parent value's type, both computed by getPackage; two types
                // that both yield "" count as the same package. No frame or an empty chain again
                // counts as accessible.
                case 25165824: {
                    // check the package
                    AuthStackFrame sf = AuthStackFrame.forObject(element);
                    if (sf != null) {
                        AuthVariable scopeChain[] = sf.getScopeChain();
                        if (scopeChain != null) {
                            if (scopeChain.length > 0) {
                                boolean found = false;
                                final String parentPkg = getPackage(parentVal);
                                for (int i = 0; !found && (i < scopeChain.length); i++) {
                                    IAuthValue scopeVal = scopeChain[i].getValue();
                                    if (scopeVal instanceof AuthValue) {
                                        AuthValue authVal = (AuthValue) scopeVal;
                                        final AuthValue.ScopeChainEntryType ec = authVal.getScopeChainEntryType();
                                        if (ec == AuthValue.ScopeChainEntryType.MEMBERS_OF_OBJECT) {
                                            final String currentPkg = getPackage(authVal);
                                            if (currentPkg.equals(parentPkg)) {
                                                found = true;
                                            }
                                        }
                                    }
                                }
                                return (found);
                            }
                        }
                    }
                    return true;
                }
                default:
                    assert false;
                    return true;
                    
            }
        } catch (DebugElementNoLongerExistsException e) {
            // An element that no longer exists is shown rather than hidden.
            return true;            
        }
    }
 
    /**
     * Takes the text between the first '/' and the last '.' of the reference type name:
     * "x/pkg.sub.Cls" gives "pkg.sub", a name with no '/' gives everything before its last dot,
     * and a name with no dot after its first slash gives "". A failing type lookup also gives "".
     */
    private String getPackage(final IAuthValue authVal) {
        try {
            final String type = authVal.getReferenceTypeName();
            final int firstSlash = type.indexOf('/');
            final int lastDot = type.lastIndexOf('.');
            if (lastDot <= firstSlash) {
                return "";
            }
            return type.substring(firstSlash + 1, lastDot);
        } catch (AuthDebugException e) {
            return "";
        }
    }
    
    private static String myReplaceAll(String str, String old, String replace)
    {
    int i;
    int start = 0;
    while (-1 != (i = str.indexOf(old, start))) {
        // Scanning restarts just past the inserted text, so the replacement is never rescanned.
        // Example: in "a&b", "&" at 1 becomes "&amp;", start = 1 + 5 = 6, and the loop ends.
        str = str.substring(0, i) + replace + str.substring(i + old.length());
        start = i + replace.length();
    }
    return str;
    }
    
    /**
     * The ampersand is replaced first so the entities added by the later passes are not escaped
     * twice: "a<b" becomes "a&lt;b", not "a&amp;lt;b". Newline, carriage return and tab become
     * numeric references; apostrophes are left as they are, so the result fits only inside
     * double-quoted attributes, which is how every attribute here is written.
     */
    public static String xmlEscape(String str)
    {
        return myReplaceAll(myReplaceAll(myReplaceAll(myReplaceAll(myReplaceAll( myReplaceAll(myReplaceAll( str, "&", "&amp;" ),"\"","&quot;"),"<","&lt;"),">","&gt;"), "\n", "&#xa;"), "\r", "&#xd;"), "\t", "&#x9;");
    }
    
    /**
     * Settings are fetched from AuthDebugMgr on each call, so a change to a display flag applies
     * to the next variable dumped.
     */
    private AuthDebugMgr getAuthMgr()
    {
        return AuthDebugMgr.getAuthMgr();
    }
    
    private AuthContextMgr getContextMgr()
    {
        return AuthDebugMgr.getContextMgr();
    }
}
