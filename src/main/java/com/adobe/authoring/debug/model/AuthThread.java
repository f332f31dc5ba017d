package com.adobe.authoring.debug.model;

import com.adobe.authoring.debug.AuthDebugException;
import com.adobe.authoring.debug.AuthDebugMgr;

import flash.tools.debugger.Frame;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A Debug Model representation of a debugger thread. 
 */
public class AuthThread extends AuthDebugElement {

    /** 
     * Stack frame collection for this thread. 
     */
    private AuthStackFrame[] fStackframes;

    /**
     * State indicating this thread is stepping.
     */
    private boolean fStepping = false;

    /**
     * Cached empty stack
     */
    private final static AuthStackFrame[] EMPTY_STACK = {};

    /**
     * AuthThread Constructor. 
     * 
     * @param authDebugTarget the debug target which owns this thread
     */
    public AuthThread(AuthDebugTarget authDebugTarget) {
        super(authDebugTarget);
    }
    
    /**
     * Returns the stack frames owned by this thread
     * 
     * @return list of stack frames owned by this thread
     */
    public AuthStackFrame[] getStackFrames() {
        // Cache reads and rebuilds happen under the element lock, so a concurrent caller sees
        // either the old array or the fully rebuilt one.
        synchronized (getLock()) {
            // Disallow access to the stack frames when the debug is running.
            if (! isSuspended() ) {
                // While running, the empty stack is returned without touching the cache, so the
                // cached frame objects survive until the next stop.
                return EMPTY_STACK;
            }
            
            if (! isStateSynchronized() ) {
                // Async flex world - the state can change at any time.
                synchronizeState();
                try {
                    Session session = getAuthDebugTarget().getSession();
                    // This assert is only checked when assertions are enabled; otherwise a null
                    // session fails on the next line.
                    assert session != null;
                    
                    Frame[] frames = session.getFrames();
                    int frameCount = frames.length;
                    int cachedFrameCount = (fStackframes != null ? fStackframes.length : 0);
                    
                    // Cached frame objects are reused rather than recreated. The bottom of the
                    // call stack stays the same between stops, so existing objects are rebound
                    // from the bottom up, and only the top of the list grows or shrinks.
                    List newStackFrames = new ArrayList(frameCount);
                    
                    // Copy the existing frames
                    if (fStackframes != null) {
                        for (int i = 0; i < fStackframes.length; i++) {
                            newStackFrames.add(fStackframes[i]);
                        }
                    }

                    // If the stack shrank, the surplus cached frames are the top ones at the head
                    // of the list. For example, with 5 cached and 3 now, the first 2 are unbound
                    // and removed.
                    int discardCount = cachedFrameCount - frameCount;
                    for (int i = 0; i < discardCount; i++) {
                        AuthStackFrame f = (AuthStackFrame)newStackFrames.remove(0);
                        // Puts this stack frame into a unbound state
                        f.bind(null, -1 /*index*/, 0);
                    }
                    
                    // If the stack grew, new frames are inserted at the head, deepest first, so
                    // frames[0] ends up at index 0. With 3 cached and 5 now, frames[1] is inserted
                    // with base 3, then frames[0] with base 4.
                    int frameCountDiff = (frameCount - cachedFrameCount);
                    int base = cachedFrameCount;
                    for (int i = frameCountDiff -1; i >= 0; i--) {
                        newStackFrames.add(0, new AuthStackFrame(this, frames[i], base, frameCount));
                        base++;
                    }
                    
                    // The overlapping frames are rebound from the bottom up. The index counts from
                    // the bottom frame (0) upward, matching the base numbers given to the new
                    // frames above.
                    int compareSize = Math.min(frameCount, cachedFrameCount);
                    int k = frameCount -1;
                    for (int i = 0; i < compareSize; i++) {
                        AuthStackFrame f = (AuthStackFrame)newStackFrames.get(k);
                        Frame fdbgFrame = frames[k];
                        
                        AuthStackFrame newFrame = f.bind(fdbgFrame, i /*index*/, frameCount);
                        // bind may hand back a different object, which then replaces the old one
                        // in the same slot.
                        if (newFrame != f) {
                            newStackFrames.set(k, newFrame);
                        }
                        
                        k--;
                    }
                    
                    // Update the frame collection.
                    fStackframes = (AuthStackFrame[])newStackFrames.toArray(new AuthStackFrame[newStackFrames.size()]);
                } 
                catch (DebugElementNoLongerExistsException e) {
                    // The code below handles this
                }
                catch (NotConnectedException e) {
                    // The code below handles this
                }
                // After a lost connection or a vanished element, the previous array is kept. Only
                // a cache that was never filled falls back to the empty stack.
                if (fStackframes == null) {
                    fStackframes = EMPTY_STACK;     // This is the failure case
                }
            }
            
            return fStackframes;
        }
    }
    
    
    /**
     * This agrees with getStackFrames, which only returns frames while suspended.
     */
    public boolean hasStackFrames() throws AuthDebugException {
        return isSuspended();
    }

    /**
     * Returns the top stack frame of this thread
     * 
     * @return the currently visible stack frame for this thread
     * @exception AuthDebugException if unable to perform the request
     */
    public AuthStackFrame getTopStackFrame() throws AuthDebugException {
        // Returns null while running or when the stack is empty.
        AuthStackFrame[] frames = getStackFrames();
        if (frames.length > 0) {
            return frames[0];
        }
        return null;
    }

    //---------------------------------------------------------------------------------------
    // Commands flow down to the process 
    //---------------------------------------------------------------------------------------
    
    public boolean canResume() {
        return AuthDebugMgr.getAuthMgr().getDebugTarget().canResume();
    }

    public boolean canSuspend() {
        return AuthDebugMgr.getAuthMgr().getDebugTarget().canSuspend();
    }
 
    public boolean isSuspended() {
        return AuthDebugMgr.getAuthMgr().getDebugTarget().isSuspended();
    }

    public void resume() throws AuthDebugException {
        AuthDebugTarget target = AuthDebugMgr.getAuthMgr().getDebugTarget();
        target.resume();
    }

    public void suspend() throws AuthDebugException {
        AuthDebugMgr.getAuthMgr().getDebugTarget().suspend();
    }

    public boolean canStepInto() {
        return isSuspended();
    }

    public boolean canStepOver() {
        return isSuspended();
    }
    
    public boolean canStepReturn() {
        // Stepping out needs a caller frame, so at least two frames are required.
        return isSuspended() && getStackFrames().length > 1;
    }
 
    public boolean isStepping() {
        return fStepping;
    }

    public void stepInto() throws AuthDebugException {
        getAuthDebugTarget().stepInto();
    }

    public void stepOver() throws AuthDebugException {
        getAuthDebugTarget().stepOver();
    }

    public void stepReturn() throws AuthDebugException {
        getAuthDebugTarget().stepReturn();
    }

    public boolean canTerminate() {
        return AuthDebugMgr.getAuthMgr().getDebugTarget().canTerminate();
    }

    public boolean isTerminated() {
        return AuthDebugMgr.getAuthMgr().getDebugTarget().isTerminated();
    }

    public void terminate() throws AuthDebugException {
        AuthDebugTarget target = AuthDebugMgr.getAuthMgr().getDebugTarget();
        target.terminate();
    }
    
    //---------------------------------------------------------------------------------------
    // end Process commands
    //---------------------------------------------------------------------------------------
    
    /**
     * Set if this thread is stepping.
     * 
     * @param stepping if stepping
     */
    protected void setStepping(boolean stepping) {
        fStepping = stepping;
    }

    public boolean canDisconnect() {
        return getAuthDebugTarget().canDisconnect();
    }
    
    public void disconnect() {
        getAuthDebugTarget().disconnect();
    }
    
    public boolean isDisconnected() {
        return getAuthDebugTarget().isDisconnected();
    }
}
