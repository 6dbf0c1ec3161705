package com.rennevan.applib.crypto;

/**
 * The same hash as applib.hash.HashUtil.
 */
public class HashUtil extends com.rennevan.applib.hash.HashUtil {
}
