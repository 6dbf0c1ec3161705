package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse (not served by any Maven repository): the
 * app only passes it along.
 */
public class UpdateResponse {
}
