package com.adobe.authoring.debug;

import com.adobe.authoring.debug.expression.AuthStackContext;
import com.adobe.authoring.debug.expression.AuthVariableContext;
import com.adobe.authoring.debug.expression.IllegalContext;
import com.adobe.authoring.debug.model.AuthMemberVariable;
import com.adobe.authoring.debug.model.AuthStackFrame;
import com.adobe.authoring.debug.model.AuthStackVariable;
import com.adobe.authoring.debug.model.AuthValue;
import com.adobe.authoring.debug.model.AuthVariable;
import com.adobe.authoring.debug.model.DebugElementNoLongerExistsException;
import com.adobe.authoring.debug.model.IAuthVariable;

import flash.tools.debugger.expression.Context;

/**
 * Entry point for building expression contexts and for resolving chains of Flash variable IDs
 * against a stack frame.
 */
public class AuthContextMgr
{
    // <-- Context Creation -->
    
    public static Context createNewContext(Object element)
    {
         // all Context creation will take place through this method
        AuthContextMgr c = AuthDebugMgr.getContextMgr();
        return c.createContext(element);
    }
    
    public Context createContext(Object element)
    {
        // Never returns null: a null element, or any type not listed, gets an IllegalContext.
        Context context = null;

        if (element instanceof AuthStackFrame) {
           context = new AuthStackContext( (AuthStackFrame) element );

        } else if (element instanceof AuthVariable) {
            context = new AuthVariableContext( (AuthVariable) element );
            
        } else {
            context = new IllegalContext(element);
        }

        return context;
    }

    
    // <-- Context Lookup Services -->


    // The varIDArray contains Flash variable IDs.
    // If getOperation is true, the varIDArray values may represent members of members.
    // If getOperation is false, the varIDArray only has one value, the variable ID
    public AuthVariable lookupRequestedVariable(AuthStackFrame stackFrame, int varIDArray[], boolean getOperation)
    {
        AuthVariable var = null;
         
        int varLevel = 0;
        int topLevelCheck = 0;
        
        if (getOperation) {
            topLevelCheck = 1;
        }
        
        // getOperation only changes which branch runs. A single-ID array gives the same
        // stack-variable result either way, and an empty array throws
        // ArrayIndexOutOfBoundsException at varIDArray[0].
        if (varIDArray.length == topLevelCheck) {    
            // Only the root-level is specified, not any nested members    
            // This is the top-level lookup - a stack variable must be found
            IAuthVariable stackVars[] = stackFrame.getVariables();
            
            var = lookupStackVariable(stackVars, varIDArray[varLevel]);
            
        } else {
            
            // Find the stack variable that is the start of the lookup
            IAuthVariable stackVars[] = stackFrame.getVariables();
            // Example: {12, 40, 7} finds the stack variable whose value has ID 12, then member 40
            // of that, then member 7. Any missing link ends the walk with null.
            var = lookupStackVariable(stackVars, varIDArray[varLevel]);                
            varLevel++;
    
            // Have the stack variable, now look for a member belonging to it
            while (varLevel < varIDArray.length) {
                if (var != null) {
                    IAuthVariable memberVars[] = var.getNestedMembers();
                    // Matching is on the underlying ID of each member's value, not on the variable
                    // itself.
                    var = lookupMemberVariable(memberVars, varIDArray[varLevel]);
                    varLevel++;
                } else {
                    // the chain is broken, nothing more can be found
                    break;
                }
            }
        }
        
        return var;
    }
    
    // The varIDArray contains Flash variable IDs.
    // If getOperation is true, the varIDArray values may represent members of members.
    // If getOperation is false, the varIDArray only has one value, the variable ID
    public AuthValue lookupRequestedVariableValue(AuthStackFrame stackFrame, int varIDArray[], boolean getOperation)
    {
        AuthValue varValue = null;
         
        int varLevel = 0;
        int topLevelCheck = 0;
        
        if (getOperation) {
            topLevelCheck = 1;
        }
        
        if (varIDArray.length == topLevelCheck) {
            // Only the root-level is specified, not any nested members    
            // This is the top-level lookup - a stack variable must be found
            IAuthVariable stackVars[] = stackFrame.getVariables();
            
            varValue = lookupStackVariableValue(stackVars, varIDArray[varLevel]);
            
        } else {
            
            // Find the value of the stack variable that is the start of the lookup
            IAuthVariable stackVars[] = stackFrame.getVariables();
            // This mirrors lookupRequestedVariable but walks values, so each step reads members
            // through AuthValue.getVariables() rather than getNestedMembers().
            varValue = lookupStackVariableValue(stackVars, varIDArray[varLevel]);                
            varLevel++;
    
            // Have the stack variable, now look for a member variable belonging to it
            while (varLevel < varIDArray.length) {
                if (varValue != null) {                    
                    IAuthVariable memberVars[] = varValue.getVariables();
                    varValue = lookupMemberVariableValue(memberVars, varIDArray[varLevel]);
                    varLevel++;
                } else {
                    // the chain is broken, nothing more can be found
                    break;
                }
            }
        }
        
        return varValue;
    }
    
    /**
     * This method looks in the array of stack variables for the stack variable with 
     * the given underlying ID and returns it if its found.  
     * 
     * @param varID  flash value ID
     */
    public AuthVariable lookupStackVariable(IAuthVariable topStackVariables[], int varID)
    {
        if (topStackVariables == null || topStackVariables.length == 0) {
            // no stack variables to compare to
            return null;
        }
        
        for (int i = 0; i < topStackVariables.length; i++) {
            // Every element must be an AuthStackVariable, or the cast throws ClassCastException.
            // The first match wins when two variables share an underlying ID.
            AuthStackVariable stackVar = (AuthStackVariable) topStackVariables[i];
            try {
                AuthValue stackValue = (AuthValue) stackVar.getValue();
                if (stackValue.getUnderlyingID() == varID) {
                    return stackVar;
                }
            } catch (DebugElementNoLongerExistsException e) {
                // The underlying var might have gone away, just keep going with the rest of the stack vars
            }
        }
        return null;
    }
    
    public AuthVariable lookupMemberVariable(IAuthVariable memberVars[], int varID)
    {
        if (memberVars == null || memberVars.length == 0) {
            // no member variables to compare to
            return null;
        }
        
        // Look for the variable with an ID that matches the given varID    
        for (int i = 0; i < memberVars.length; i++) {
            // Every element must be an AuthMemberVariable. The first match wins when IDs repeat.
            AuthMemberVariable memberVar = (AuthMemberVariable) memberVars[i];
            try {
                AuthValue memberValue = (AuthValue) memberVar.getValue();
                if (memberValue.getUnderlyingID() == varID) {
                    return memberVar;
                }
            } catch (DebugElementNoLongerExistsException e) {
                // The underlying var might have gone away, just keep going with the rest of the member vars
            }
        }
        return null;
    }
    
    public AuthValue lookupStackVariableValue(IAuthVariable topStackVariables[], int varID)
    {
        AuthValue varValue = null;
        
        // Returns null both when no variable matches and when the matched variable's value has
        // gone away.
        AuthVariable var = lookupStackVariable(topStackVariables, varID);
        if (var != null) {
            try {
                varValue = (AuthValue) var.getValue();
            } catch(DebugElementNoLongerExistsException e) {
                // The underlying var might have gone away
            }
        }
        return varValue;
    }
    
    public AuthValue lookupMemberVariableValue(IAuthVariable topMemberVariables[], int varID)
    {
        AuthValue varValue = null;
        
        AuthVariable var = lookupMemberVariable(topMemberVariables, varID);
        if (var != null) {
            try {
                varValue = (AuthValue) var.getValue();
            } catch(DebugElementNoLongerExistsException e) {
                // The underlying var might have gone away
            }
        }
        return varValue;
    }
    
    public AuthVariable lookupVariableByName(String varName, IAuthVariable memberVars[])
    {
        AuthVariable var = null;
        if (memberVars == null) {
            return null;
        }
        
    	// The first variable with this name wins. A null varName throws NullPointerException
    	// unless memberVars is empty.
    	for (int i = 0; i < memberVars.length; i++) {
    		AuthVariable authVar = (AuthVariable) memberVars[i];
    		if (varName.equals(authVar.getName())) {
    			var = authVar;
    			break;
    		}
    	}
    	return var;
    }
}
