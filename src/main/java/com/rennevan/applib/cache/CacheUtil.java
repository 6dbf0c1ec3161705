package com.rennevan.applib.cache;

import java.util.Date;

/**
 * 缓存工具类
 *
 */
public class CacheUtil {
    /**
     * 判断对象是否过期(通过日期字段判断)
     *
     * @param date     该对象的date字段值
     * @param validity 有效期限值
     * @return
     */
    public static boolean isExpired(Date date, long validity) {
        // Expiry holds only strictly after date plus validity, both in milliseconds. A null date
        // throws.
        long now = (new Date()).getTime();
        return now > date.getTime() + validity;
    }
}
