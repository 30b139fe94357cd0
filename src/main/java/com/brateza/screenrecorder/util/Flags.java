/*
 * Holds one static flag shared across the whole process, initially false.
 */
package com.brateza.screenrecorder.util;

public class Flags {
    public static boolean countdownRunning;
}
