/*
 * Groups fixed int message codes 1 to 6 and string key names so senders and receivers share the
 * same values; the class has no state.
 */
package com.evrono.commerce.Class;

public class msgTypes {
    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_INFO = 6;

    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    public static final String INFO = "info";
    public static final String WRITE = "write";
    public static final String READ = "read";
    public static final String STATE = "state";
}
