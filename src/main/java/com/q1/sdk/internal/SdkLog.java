/*
 * Static logger that writes each message to Logcat at info, debug or error level when SdkManager's
 * log switch is on. Whenever writeToBuffer is true, it also appends the message plus a newline to
 * a shared StringBuilder. The two paths are independent, so buffering still works with Logcat
 * output turned off.
 */
package com.q1.sdk.internal;

import android.util.Log;

public class SdkLog {
    private static String logTag = "Q1SDK";
    /**
     * When true, logBuffer must already be assigned, because every method appends to it without a
     * null check.
     */
    public static boolean writeToBuffer;
    public static StringBuilder logBuffer;

    public static void infoWithTag(String tag, String msg) {
        if (SdkManager.getInstance().isLogEnabled()) {
            Log.i(tag, msg);
        }

        if (writeToBuffer) {
            logBuffer.append(msg + "\n");
        }

    }

    public static void debugWithTag(String tag, String msg) {
        if (SdkManager.getInstance().isLogEnabled()) {
            Log.d(tag, msg);
        }

        if (writeToBuffer) {
            logBuffer.append(msg + "\n");
        }

    }

    public static void info(String msg) {
        if (SdkManager.getInstance().isLogEnabled()) {
            Log.i(logTag, msg);
        }

        if (writeToBuffer) {
            logBuffer.append(msg + "\n");
        }

    }

    public static void debug(String msg) {
        if (SdkManager.getInstance().isLogEnabled()) {
            Log.d(logTag, msg);
        }

        if (writeToBuffer) {
            logBuffer.append(msg + "\n");
        }

    }

    public static void error(String msg) {
        if (SdkManager.getInstance().isLogEnabled()) {
            Log.e(logTag, msg);
        }

        if (writeToBuffer) {
            logBuffer.append(msg + "\n");
        }

    }

    /**
     * Writes "from --> to" to Logcat every time, ignoring the log switch, and puts only the
     * destination in the buffer.
     */
    public static void logTransition(String from, String to) {
        Log.i(logTag, from + " --> " + to);
        if (writeToBuffer) {
            logBuffer.append(to + "\n");
        }

    }
}
