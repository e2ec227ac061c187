/*
 * Holds the app's custom push-message permission name as a constant that code can reference.
 */
package com.melbeno;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.melbeno.permission.JPUSH_MESSAGE";
    }
}
