/*
 * Hands a phone number to the system's phone app. dial uses ACTION_CALL when preferred, which
 * places the call and needs the CALL_PHONE permission, and ACTION_DIAL otherwise, which only fills
 * the dialer. startChooser shows a chooser only when a non-empty first title is given.
 */
package com.rennevan.applib.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 手机设备相关功能
 *
 */
public class PhoneUtil {
    private static void startChooser(Context context, Intent intent, String... titles) {
        // Only the first title is used, and any further titles are ignored.
        if (titles == null || titles.length == 0 || TextUtils.isEmpty(titles[0])) {
            context.startActivity(intent);
            return;
        }

        context.startActivity(Intent.createChooser(intent, titles[0]));
    }

    /**
     * 拨打电话
     *
     * @param phoneNumber 电话号码
     * @param preferred   是否直接拨打
     * @param titles      选择框标题;为空时不显示选择框,由android选择合适应用进行操作.
     */
    public static void dial(Context context, String phoneNumber, boolean preferred, String... titles) {
        Intent intent = new Intent();

        if (preferred) {
            intent.setAction(Intent.ACTION_CALL);
        } else {
            intent.setAction(Intent.ACTION_DIAL);
        }

        // The number is prefixed with tel: as given, so 123 becomes tel:123.
        phoneNumber = "tel:" + phoneNumber;
        intent.setData(Uri.parse(phoneNumber));

        startChooser(context, intent, titles);
    }
}
