package com.rennevan.applib.crypto;

/**
 * Stands in for the missing applib class of this name: the same hash as applib.hash.HashUtil.
 */
public class HashUtil extends com.rennevan.applib.hash.HashUtil {
}
