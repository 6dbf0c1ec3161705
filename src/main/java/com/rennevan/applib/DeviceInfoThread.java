/*
 * On a background thread, stores a device id under "phone_uuid" and a MAC address under
 * "phone_mac". Each is written only while the stored value is missing or empty, so a value saved
 * at an earlier launch is kept.
 */
package com.rennevan.applib;

import com.rennevan.applib.util.DeviceIdUtil;
import com.rennevan.applib.util.MacUtil;

public class DeviceInfoThread extends Thread {
    @Override
    public void run() {
        String uuid = AppContext.getString("phone_uuid", "");
        if (uuid.equals("")) {
            AppContext.putString("phone_uuid", DeviceIdUtil.getDeviceId());
        }
        String mac = AppContext.getString("phone_mac", "");
        if (mac.equals("")) {
            AppContext.putString("phone_mac", MacUtil.getMacAddress(AppContext.getContext()));
        }
    }
}
