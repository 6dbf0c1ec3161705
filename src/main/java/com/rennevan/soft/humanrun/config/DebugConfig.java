/*
 * Switch choosing which of two built-in server bases ApiUrls falls back to.
 */
package com.rennevan.soft.humanrun.config;

public class DebugConfig {
    public static boolean isDebug = false;//是否是测试版本
}
