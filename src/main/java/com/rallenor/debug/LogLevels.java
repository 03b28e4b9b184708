package com.rallenor.debug;

public class LogLevels {
    public static boolean logDebug = false;
}
