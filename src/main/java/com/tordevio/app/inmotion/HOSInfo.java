/*
 * Holds one hours-of-service snapshot: its clock items, refresh and expiry times, detail URL,
 * selectors and a state. getState switches the stored state to EXPIRED once the current time is
 * past expires. That state then stays EXPIRED even if expires is changed later, unless setState
 * overwrites it.
 */
package com.tordevio.app.inmotion;

import com.tordevio.sdk.loads.dao.LineItem;

import java.util.Date;
import java.util.List;

public class HOSInfo {
    public List<LineItem> hosItems;
    public Date refreshAt;
    public Date expires;
    public String url;
    
    public String logoutSelector;
    public String spinnerSelector;
    
    private State mState = State.UNKNOWN;
    
    public enum State {
    	UNKNOWN, FAILED, CURRENT, EXPIRED 
    }
    
    public boolean isCurrent() {
    	return true;
    }
    
    public boolean hasImportant() {
        boolean important = false;
        if (hosItems != null) {
            for (LineItem li : hosItems) {
                // A null important flag counts as false, and a null or empty list gives false.
                if (li.getImportant() != null && li.getImportant()) {
                    important = true;
                    break;
                }
            }
        }
        
        return important;
    }

    public void setState(State state) {
    	this.mState = state;
    }
    
    public State getState() {
    	
    	// Check for expired.
    	Date currentDate = new Date();
    	if (expires != null && currentDate.after(expires)) {
    		mState = State.EXPIRED;
    	}
    	
    	return mState;
    }
    
}
