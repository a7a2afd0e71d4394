/*
 * Custom permission name strings for this package, kept as constants so callers avoid repeating
 * the literals.
 */
package com.jalnovia.skymarketing;

public final class Manifest {
	
    
    public static final class permission
    {
	    public static final String EXITAPP = "com.jalnovia.skymarketing.permission.EXITAPP";
	    public static final String JPUSH_MESSAGE = "com.jalnovia.skymarketing.permission.JPUSH_MESSAGE";
    }
}
