package com.adobe.authoring.debug.model;

import com.adobe.authoring.debug.AuthDebugMgr;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Variable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a Flash IDE Debugger value. 
 */
public class AuthValue extends AuthDebugElement implements IAuthValue {

    /**
     * Prefix displayed before the hex memory location of an object.
     */
    public static final  String OBJECT_ADDRESS_PREFIX = "@";

    /**
     * Empty variable collection
     */
    private static final IAuthVariable[] EMPTY_VARIABLE_ARRAY = new AuthVariable[0];

    /**
     * Represents the parent of this value. 
     */
    private AuthVariable fAuthVariable;

    /**
     * 'Lower level' parent. 
     */
    private Variable fUnderlyingVariable;

    /**
     * The structured members of this value. 
     */
    private AuthVariableMembers fMembers;

    /**
     * Display string of this value; <code>null</code> until initialized.
     */
    private String fValueAsString;

    /** 
     * Flash value type (e.g Boolean, String, Object ...); 
     */
    private int fType;

    /**
     * Underlying data variable attributes value.
     */
    private int fAttributes;

    /**
     * Type Name of this value.
     */
    private String fQualifiedTypeName;

    /**
     * If not fully qualified, this is the short type name of this value. 
     */
    private String fShortTypeName; 

    /**
     * Xml nodeKind for this value
     */
    private String fXmlNodeKind;

    /**
     * Xml value for this value
     */
    private String fXmlValue;

    /**
     * Creates a value for the given variable. 
     */
    public AuthValue(AuthDebugTarget target, AuthVariable parent, Variable u) throws DebugElementNoLongerExistsException {
        super(target);
        fAuthVariable = parent;
        fUnderlyingVariable = u;
        fMembers = new AuthVariableMembers();
        // Display state is computed right away. Later getters call init() again, which does
        // nothing until reinit() clears fValueAsString.
        init();
    }

    /**
     * @see com.adobe.authoring.debug.model.IAuthValue#getReferenceTypeName()
     */
    public String getReferenceTypeName() {
        init();
        return fQualifiedTypeName;
    }

    /**
     * @see com.adobe.authoring.debug.model.IAuthValue#getValueString()
     */
    public String getValueString() {
        init();
        return fValueAsString;
    }

    public int getUnderlyingID() { 
        init();
        return fUnderlyingVariable.getValue().getId();
    }

    /**
     * Returns the display value for this data.
     * @param forRoundTripEditing to return a string representation of this value that can
     * be used in round trip editing (ie. Display value)
     * @param displayQualifiedTypeNames if <code>true</code>, makes the type names fully qualified.
     * If <code>false</code>, makes the type names unqualified (short).
     * @param displayHex if <code>true</code>, Number values will have an extra hex value appended
     * after the decimal value if the hex value is non-trivial (a single digit, like 4, is trivial).
     * @param isScopeChainEntry if <code>true</code>, makes the Object values be displayed without
     * the memory address.
     * @return a string representation of this value
     */
    public String getDisplayValue(boolean forRoundTripEditing, boolean displayQualifiedTypeNames, boolean displayHex, boolean isScopeChainEntry) {

        init();

        // An exception value has no editable text, so round-trip editing gets an empty string.
        if (isException() && forRoundTripEditing) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        switch (fType) {
        case 3: // Object
            if (isXml()) {
                sb.append(getXmlText());
            } else {
                String name;
                if (displayQualifiedTypeNames) {
                    name = fQualifiedTypeName;
                } else {
                    name = fShortTypeName;
                }

                /*---------------------------------------------------------------------
                Hide address of Statics, Locals, and Members of objects.
                ---------------------------------------------------------------------*/
                ScopeChainEntryType scopeChainEntryType = null;
                if (isScopeChainEntry) {
                    // A trailing '$' is dropped from scope chain names, and names of function
                    // locals are demangled, e.g. "Foo/bar" becomes "Foo.bar()".
                    scopeChainEntryType = getScopeChainEntryType();
                    // Remove the $ from the display value
                    if (name.endsWith("$")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    if (scopeChainEntryType == AuthValue.ScopeChainEntryType.LOCALS_OF_FUNCTION) {
                        name = demangleFunctionName(name);
                    }
                }

                sb.append(name);
                boolean showObjectAddress = true;
                // Inside the scope chain the address is shown only for MEMBERS_OF_OBJECT; outside
                // it, the address is always shown, e.g. " (@1f)" for id 31.
                if (isScopeChainEntry) {
                    showObjectAddress = getScopeChainEntryType() == AuthValue.ScopeChainEntryType.MEMBERS_OF_OBJECT;
                }
                if (showObjectAddress) {
                    sb.append(" (");
                    sb.append(AuthValue.OBJECT_ADDRESS_PREFIX);
                    sb.append(Integer.toHexString(fUnderlyingVariable.getValue().getId()));
                    sb.append(")");
                }
            }
            break;
        case 2: // String
            if (isException()) {
                sb.append(MessageFormat.format("<{0}>", Messages.getString("AuthValue.messageToRightOfEqualsInVariablesView"))); //$NON-NLS-1$
            } else {
                sb.append('"');
                if (forRoundTripEditing) {
                    // We must escape every double quote in the string
                    int pos = 0;
                    char[] charArray = fValueAsString.toCharArray();
                    // Copies the run of text up to the next quote, writes \" and steps past the
                    // quote. a"b therefore yields "a\"b" including the outer quotes.
                    while (pos < fValueAsString.length()) {
                        int nextQuote = fValueAsString.indexOf("\"", pos);
                        int length;
                        if (nextQuote == -1) {
                            length = fValueAsString.length() - pos;
                        } else {
                            length = nextQuote - pos;
                        }
                        sb.append(charArray, pos, length);
                        pos += length;
                        if (nextQuote != -1) {
                            sb.append("\\\"");
                            pos++;
                        }
                    }

                } else {
                    sb.append(fValueAsString);
                }
                sb.append('"');
            }
            break;
        case 0: // Number
            sb.append(fValueAsString);
            if (displayHex) {
                try {
                    // Only integral strings parse. init() has already turned "3.0" into "3";
                    // fractions such as "1.5" throw here and get no hex suffix.
                    long v = Long.parseLong(fValueAsString);
                    // Single digits don't have anything more to show (i.e. 5 == 0x5)
                    if (v < 0 || v >= 10) {
                        sb.append(" [0x");
                        // If the value is between the least negative number we can handle and -1, we can
                        // safely downcast it
                        if (v >= Integer.MIN_VALUE && v < 0) {
                            // -1 prints as "-1 [0xffffffff]" and 255 as "255 [0xff]". Values below
                            // Integer.MIN_VALUE use the 16-digit long form.
                            sb.append(Integer.toHexString((int)v));
                        } else {
                            sb.append(Long.toHexString(v));
                        }
                        sb.append("]");
                    }
                } catch (NumberFormatException e) {
                    // Strange formats will fail here
                }
            }
            break;
            
        default: 
            sb.append(fValueAsString);
            break;
        } // switch
        
        return sb.toString();
    }

    /**
     * Is this an xml node
     */
    public boolean isXml() {
        init();
        return fXmlNodeKind != null && fXmlValue != null;
    }

    /**
     * If this is an xml node, returns its text, quoted for text and attribute nodes;
     * otherwise <code>null</code>.
     */
    public String getXmlText() {
        init();
        if (isXml()) {
            StringBuffer sb = new StringBuffer();
            // CDATA text and element nodes are shown unquoted; plain text and attribute values are
            // wrapped in double quotes.
            boolean isRegularText = (fXmlNodeKind.equals("text") && !fXmlValue.startsWith("<![CDATA["));
            boolean isAttribute = fXmlNodeKind.equals("attribute");
            boolean needsQuotes = isRegularText || isAttribute;
            if (needsQuotes) {
                sb.append('"');
            }

            sb.append(fXmlValue);

            if (needsQuotes) {
                sb.append('"');
            }
            return sb.toString();
        }
        return null;
    }
    
    /**
     * Convert a function name, as the runtime represents it to the name we want
     * to show to the users.
     * 
     * @param functionName the name as returned from the runtime
     * @return a demangled name
     */
    public static String demangleFunctionName(String functionName) {
        //mapping from runtime representation to what we want to display 
        //pkg.Classname$iinit --> pkg.Classname.Classname()
        //Classname$cinit --> Classname$cinit()
        //Classname/member --> Classname.member()
        //Classname/ns.member --> Classname.member()
        //empty name --> anonymous function
        
        final String INSTANCE_CTOR = "$iinit"; //$NON-NLS-1$
        final String STATIC_CTOR = "$cinit"; //$NON-NLS-1$
        
        String newName;
        // "Foo$iinit" becomes "Foo.Foo()"; "$cinit" names only gain "()".
        if (functionName.endsWith(INSTANCE_CTOR)) {

            // Class.Class
            int dotIndex = functionName.lastIndexOf('.');
            // The prefix is taken before dotIndex is adjusted, so with no dot it is substring(0,
            // 0), the empty string.
            String prefix = functionName.substring(0, dotIndex + 1);
            dotIndex++;  // The class name starts after the dot, or at the beginning with no qualifier
            String className = functionName.substring(dotIndex, functionName.length() - INSTANCE_CTOR.length());
            newName = new StringBuffer().append(prefix).append(className).append('.').append(className).toString();
            
        } else if (functionName.endsWith(STATIC_CTOR)) {
            // Don't want to muck with anything here 
            // in this case
            newName = functionName;
        } else {
            
            // An empty name maps to the localized anonymous-function label, still followed by
            // "()".
            if (functionName.length() == 0) {
                newName = Messages.getString("AuthValue.anonymousFunctionInScopeChain"); //$NON-NLS-1$
            } else {
                
                String className="", funcName=""; //$NON-NLS-1$  //$NON-NLS-2$
                int slashIndex = functionName.indexOf('/');
                if (slashIndex != -1) {
                    className = functionName.substring(0, slashIndex);

                    //find the last dot after the slash, starting from the end and working forward
                    int firstDot = -1;
                    // The scan stops at the slash, so dots in the class part are kept:
                    // "pkg.Foo/ns.bar" becomes "pkg.Foo.bar()".
                    for (int i = functionName.length() - 1; i > slashIndex; i--) {
                        if (functionName.charAt(i) == '.')
                        {
                            firstDot = i;
                            break;
                        }
                    }
                    if (firstDot == -1) {
                        // no dot after the slash
                        funcName = functionName.substring(slashIndex + 1);
                    } else {
                        funcName = functionName.substring(firstDot + 1);
                    }

                    functionName = className + "." + funcName; //$NON-NLS-1$ 
                }
            }
            // Names without a slash are kept as they are; every result gets "()" appended.
            newName = functionName;
        }

        return new StringBuffer().append(newName).append("()").toString(); //$NON-NLS-1$
    }
    /**
     * Answer an array list of the member variables you contain
     */
    public IAuthVariable[] getVariables() {
        // Members are fetched from the session on the first call and cached until reinit().
        return fMembers.getMembers();
    }

    /**
     * Does this value contain any fields.
     */
    public boolean hasVariables() {
        switch (getFlashVariableType()) {
        case 3: // Object
            // XML is a special case
            if (fXmlNodeKind != null) {
                if (fXmlNodeKind.equals("element")) {
                    // A self-closing element has no children
                    String expr = getXmlText();
                    // getXmlText leaves element text unquoted, so a value like "<a/>" is tested as
                    // written.
                    if (expr.endsWith("/>")) {
                        return false;
                    }
                    return true;
                }
                return false;	// Text and attribute nodes have no members
            }
            return true;
            
        case 5: // MovieClip
            {
                return true;
            }
        default:
            return false;
        }
    }

    /**
     * Returns the type of variable this is (e.g. Number, Boolean, Function, String ...)
     * @see flash.tools.debugger.VariableType
     */
    public int getFlashVariableType() {
        init();
        return fType;
    }

    public boolean isScalar() {
        init();
        // Only type codes 3, 4 and 5 count as non-scalar; every other code, including unknown
        // ones, counts as scalar.
        switch (fType) {
            case 3: // Object
            case 4: // Function
            case 5: // MovieClip
                return false;
            default:
                return true;
        }
    }
    /**
     * Whether this value is an exception. 
     */
    public boolean isException() {
        return (getAttributes() & 0x40000) != 0;
    }

    /**
     * Return any attributes for this data. 
     * @see flash.tools.debugger.VariableAttribute for the current set of data variable attributes.
     */
    public int getAttributes() {
        init();
        return fAttributes;
    }

    public boolean needsToInvokeGetter() {
        return fUnderlyingVariable.needsToInvokeGetter();
    }

    /**
     * Invokes the getter of the underlying variable, if it needs one, and
     * refreshes this value and its members afterwards.
     */
    public void invokeGetter() throws DebugElementNoLongerExistsException {
        boolean invokedGetter = false;
        synchronized (getLock()) {
            try {
                // The getter is invoked only while the variable still needs it. Afterwards the
                // display string and the members are recomputed.
                if (fUnderlyingVariable.needsToInvokeGetter()) {
                    fUnderlyingVariable.invokeGetter(getAuthDebugTarget().getSession());
                    reinit();
                    invokedGetter = true;
                }
            } catch (NotSuspendedException e) {
                throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
            } catch (NotConnectedException e) {
                throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
            } catch (NoResponseException e) {
                // don't double post this error
                AuthDebugMgr.log(e);
                throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
            }
        }
        if (invokedGetter && fAuthVariable.getParentFrame() != null) {
        }

    }

    /**
     * Internal helper method for getting a ScopeChainEntryType for determining what of
     * display string and text edit string to provide if this variable shows up in the
     * Scope Chain.
     * @return the Scope Chain entry type
     */
    public ScopeChainEntryType getScopeChainEntryType() {
        init();
        int attributes = getAttributes();
        // The attribute bit is tested first, so a class statics entry is never classified by its
        // value string.
        if ((attributes & 0x4000000) != 0) {
            // hide class address
            return ScopeChainEntryType.STATICS_OF_CLASS;
        }

        // Look for something that might contain a namespace member in the scope, like a static function
        String valueString = getValueString();
        // A value string with none of these markers counts as an object's members. A '/', a
        // constructor suffix, or a leading " (@" makes it a function's locals.
        if (valueString.indexOf('/') == -1 &&  // $HACK for namespace stuff
            valueString.indexOf("$cinit") == -1 &&  // static ctor --- qname?
            valueString.indexOf("$iinit") == -1 &&  // instance ctor --- qname?
            valueString.indexOf("$init") == -1 &&   // anon func? -- qname?
            !valueString.startsWith(" (" + AuthValue.OBJECT_ADDRESS_PREFIX) )     // function call -- short
        {
            // hide memory address
            return ScopeChainEntryType.MEMBERS_OF_OBJECT;
        }
        // show object address
        return ScopeChainEntryType.LOCALS_OF_FUNCTION;
    }
    
    /**
     * Clearing fValueAsString is what makes init() recompute. The members are dropped afterwards
     * and refetched on the next getVariables().
     */
    private void reinit() {
        synchronized (getLock()) {
            fValueAsString = null;
            init();
            fMembers.reinit();
        }
    }

    /**
     * Initialize.
     * 
     * AuthValue's are 'lazy instances': the display string and type information are
     * computed from the underlying variable on first use, and again after reinit().
     */
    private void init() {
        synchronized (getLock()) {
            // fValueAsString doubles as the initialized flag. sb.toString() is never null, so
            // after one pass init() does nothing until reinit().
            if (fValueAsString == null) {
                Variable u = fUnderlyingVariable;
                fType = u.getValue().getType();

                String className = u.getValue().getClassName(); 
                fAttributes = u.getValue().getAttributes();

                String typeName = u.getValue().getTypeName();
                if (typeName != null && typeName.length() == 0) {
                    typeName = null;
                }
                StringBuffer sb = new StringBuffer();

                switch (fType) {
                    case 0: // Number
                        {
                            fQualifiedTypeName = "Number"; //$NON-NLS-1$
                            String s = u.getValue().getValueAsString();
                            // "3.0" becomes "3" and "1.5E10" becomes "15000000000". "2.5E-3" is
                            // kept as is because it is not integral.
                            if (s.endsWith(".0")) {
                                s = s.substring(0, s.length() - 2);
                            }
                            else if (s.indexOf("E") >= 0) {
                                double d = Double.parseDouble(s);
                                if (d == Math.floor(d)) {
                                    long l = (long) d;
                                    s = Long.toString(l);
                                }
                            }
                            sb.append(s);
                        }
                        break;
                    case 1: // Boolean
                        {
                            fQualifiedTypeName = "Boolean"; //$NON-NLS-1$
                            Boolean b = (Boolean)u.getValue().getValueAsObject();
                            if (b.booleanValue()) {
                                sb.append("true"); //$NON-NLS-1$
                            } else {
                                sb.append("false"); //$NON-NLS-1$
                            }
                        }
                        break;
                    case 2: // String
                        {
                            fQualifiedTypeName = "String"; //$NON-NLS-1$
                            sb.append(u.getValue().getValueAsString());
                        }
                        break;
                    case 3: // Object
                        {
                            fQualifiedTypeName = "Object";
                            
                            boolean displayedAsXml = false;
                            
                            //Scope Chain variables don't have a type name
                            //but we want to display the member objects type
                            if (!(u instanceof ScopeChainVariable)) {
                                if (className.equals("Object")) //$NON-NLS-1$
                                {
                                    // A typeName such as "ns::Foo@1a" gives the qualified name
                                    // "ns.Foo" and the short name "Foo". Without "::", both are
                                    // the part before '@'.
                                    int atIndex = typeName.indexOf('@');
                                    if (atIndex != -1) {
                                        fQualifiedTypeName = typeName.substring(0, atIndex);
                                        // We will display types of the form 'namespace::typename'
                                        // See if this is a namespace qualified name
                                        int colonIndex = fQualifiedTypeName.indexOf("::");
                                        if (colonIndex >= 0) {
                                            fShortTypeName = fQualifiedTypeName.substring(colonIndex + 2);
                                            fQualifiedTypeName = new StringBuffer().append(fQualifiedTypeName.substring(0, colonIndex)).append('.').append(fShortTypeName).toString();
                                        } else {
                                            fShortTypeName = fQualifiedTypeName;
                                        }
                                        
                                        // See if we have a 'XML@id nodeKind actualText' type name
                                        if (fQualifiedTypeName.equals("XML")) {
                                            // "XML@5 element <a/>" gives node kind "element" and
                                            // value "<a/>". The value runs to the end of the
                                            // string, so it may contain spaces.
                                            int spaceIndex1 = typeName.indexOf(' ', atIndex);
                                            if (spaceIndex1 != -1) {
                                                int spaceIndex2 = typeName.indexOf(' ', spaceIndex1 + 1);
                                                if (spaceIndex2 != -1) {
                                                    fXmlNodeKind = typeName.substring(spaceIndex1 + 1, spaceIndex2);
                                                    fXmlValue = typeName.substring(spaceIndex2 + 1);
                                                    sb.append(fXmlValue);
                                                    displayedAsXml = true;
                                                }
                                            }
                                        }
                                        
                                        if (!displayedAsXml) {
                                            sb.append(fQualifiedTypeName);
                                        }
                                    } else {
                                        sb.append(typeName);
                                    }
                                } else {
                                    // Other classes are shown as "className value", with typeName
                                    // added through a message only when it differs.
                                    fQualifiedTypeName = className;
                                    sb.append(className);
                                    sb.append(" ");
                                    sb.append(u.getValue().getValueAsObject());
                                    if (typeName != null && !typeName.equals(className)) {
                                        sb.append(MessageFormat.format(Messages.getString("AuthValue.appendClassnameToObject"), typeName)); //$NON-NLS-1$
                                    }
                                }
                            }
                            // Every Object gets its address appended except XML nodes and scope
                            // chain variables. A scope chain Object is therefore left with an
                            // empty value string.
                            if (!displayedAsXml && !(u instanceof ScopeChainVariable)) {
                                sb.append(" (");
                                sb.append(AuthValue.OBJECT_ADDRESS_PREFIX);
                                sb.append(Integer.toHexString(u.getValue().getId()));
                                sb.append(")");
                            }
                        }
                        break;
                    case 4: // Function
                        // Getters and setters show only their label; plain functions also get the
                        // address.
                        if (u.isAttributeSet(0x80000)) { // getter
                            fQualifiedTypeName = Messages.getString("AuthValue.getter"); //$NON-NLS-1$
                            sb.append(Messages.getString("AuthValue.getter")); //$NON-NLS-1$
                        } else  if (u.isAttributeSet(0x100000)) { // setter
                            fQualifiedTypeName = Messages.getString("AuthValue.setter"); //$NON-NLS-1$
                            sb.append(Messages.getString("AuthValue.setter")); //$NON-NLS-1$
                        } else {
                            fQualifiedTypeName = Messages.getString("AuthValue.function"); //$NON-NLS-1$
                            sb.append(Messages.getString("AuthValue.function")); //$NON-NLS-1$
                            sb.append(" (");
                            sb.append(AuthValue.OBJECT_ADDRESS_PREFIX);
                            sb.append(Integer.toHexString(u.getValue().getId()));
                            sb.append(")");
                        }
                        break;
                        
                    case 5: // MovieClip
                        {
                            fQualifiedTypeName = "MovieClip"; //$NON-NLS-1$
                            sb.append(className); 
                            sb.append(" ");
                            sb.append(u.getValue().getValueAsObject());
                            if (typeName != null && !typeName.equals(className)) {
                                sb.append(MessageFormat.format(Messages.getString("AuthValue.appendMovieClipName"), typeName)); //$NON-NLS-1$
                            }
                        }
                        break;
                    case 8: // Unknown
                        fQualifiedTypeName = ""; //$NON-NLS-1$
                        sb.append(Messages.getString("AuthValue.unknownVariableType")); //$NON-NLS-1$
                        break;
    
                    case 6: // null
                        fQualifiedTypeName = ""; //$NON-NLS-1$
                        sb.append("null");
                        break;
    
                    case 7: // undefined
                        fQualifiedTypeName = ""; //$NON-NLS-1$
                        sb.append("undefined");
                        break;
    
                    default:
                        assert false: "Unknown VariableType " + fType;
                        break;
                }
    
                // Only the "::" form sets a distinct short name; otherwise the short name equals
                // the qualified one.
                if (fShortTypeName == null) {
                    fShortTypeName = fQualifiedTypeName;
                }
    
                fValueAsString = sb.toString();
            }
        }
    }

    public String getXmlNodeKind() {
        return fXmlNodeKind;
    }


    /**
     * Lazy container for members
     */
    private class AuthVariableMembers {

        /**
         * Lazily computed members of this value.
         * 
         * @see flash.tools.debugger.Value#getMembers
         */
        private IAuthVariable[] fLazyMembers; 

        public IAuthVariable[] getMembers() {
            init();
            return fLazyMembers;
        }

        public void reinit() { 
            fLazyMembers = null; 
        }

        private void init() {
            synchronized (getLock()) {
                if (fLazyMembers == null) {
                    try
                    {
                        Variable[] members = null;
                        try {
                            // Members are read through fAuthVariable's Flash variable, not through
                            // fUnderlyingVariable.
                            members = fAuthVariable.getFlashVariable().getValue().getMembers(getAuthDebugTarget()
                                                                                             .getSession());
                        } catch (NotSuspendedException e) {
                            throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
                        } catch (NotConnectedException e) {
                            throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
                        } catch (NoResponseException e) {
                            // don't double post this error
                            AuthDebugMgr.log(e);
                            throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
                        }

                        // store in ArrayList
                        List lazyMembers = new ArrayList(members.length);

                        boolean parentIsScopeChainEntry = fAuthVariable.isScopeChainMember(); 
                        for (int i = 0; i < members.length; ++i)
                        {
                            boolean acceptMember = true;
                            // Filter out some members of scope chain entries -- these make things
                            // too busy.
                            if (parentIsScopeChainEntry) {
                                // For scope chain parents, members with attribute 0x200000 and any
                                // member named "prototype" are left out.
                                if (members[i].isAttributeSet(0x200000)) {
                                    acceptMember = false;
                                } else if (members[i].getQualifiedName().equals("prototype")) {
                                    acceptMember = false;
                                }
                            }

                            if (acceptMember) {
                                AuthMemberVariable authMember;
                                authMember = new AuthMemberVariable(getAuthDebugTarget(), // AuthDebugTarget target,
                                        fAuthVariable, // AuthVariable deeperParent,
                                        members[i], // Variable m,
                                        members[i].getName()); // String name)
                                // Members of a scope chain variable are marked so that their own
                                // display follows the scope chain rules.
                                if (fAuthVariable instanceof AuthScopeChainVariable) {
                                    authMember.setScopeChainMember(true);
                                }
                                lazyMembers.add(authMember);
                            }
                        }
                        // Copy Collection into Array.
                        fLazyMembers = (IAuthVariable[]) lazyMembers.toArray(new IAuthVariable[0]);

                        // Sort the members
                        Arrays.sort(fLazyMembers);
                    } catch (DebugElementNoLongerExistsException e) {
                        // A failed fetch caches the empty array, so it is not retried until
                        // reinit(). The sort above needs the members to be mutually Comparable.
                        fLazyMembers = EMPTY_VARIABLE_ARRAY;
                    }
                }
            }
        }
    }

    /**
     * Instances are compared by identity with ==, and the private constructor limits them to these
     * three values.
     */
    static public class ScopeChainEntryType {
        private ScopeChainEntryType() {}
        static public ScopeChainEntryType LOCALS_OF_FUNCTION = new ScopeChainEntryType();
        static public ScopeChainEntryType MEMBERS_OF_OBJECT = new ScopeChainEntryType();
        static public ScopeChainEntryType STATICS_OF_CLASS = new ScopeChainEntryType();
    }
    
}
