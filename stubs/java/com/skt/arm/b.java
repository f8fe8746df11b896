package com.skt.arm;

/**
 * Stand-in: the ARM library's flag that the caller clears before each check.
 */
public class b {
    public static boolean a;
}
