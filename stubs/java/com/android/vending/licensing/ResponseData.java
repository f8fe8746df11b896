package com.android.vending.licensing;

/**
 * Stand-in: the data of an allowed licence answer, which the stand-in checker never gives.
 */
public class ResponseData {
    public long timestamp;
}
