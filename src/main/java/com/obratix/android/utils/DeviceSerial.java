/*
 * Finds a device serial string once and caches it for the rest of the process. getSerial first
 * reads the first line of a sysfs USB serial file, then tries a fixed list of system properties in
 * order, and accepts the first value that passes isValidSerial. The method is synchronized, so
 * concurrent first calls run the lookups one at a time and do not race on the cache.
 */
package com.obratix.android.utils;

import com.obratix.android.SdkManager;

import java.io.File;

public final class DeviceSerial {
    /**
     * Stays null until a valid serial is found. A lookup that finds nothing returns null and
     * leaves the cache empty, so the next call searches again.
     */
    private static String cachedSerial;

    static {
        DeviceSerial.cachedSerial = null;
    }

    public static synchronized String getSerial() {
        String result = null;
        if(DeviceSerial.cachedSerial != null) {
            result = DeviceSerial.cachedSerial;
        }
        else {
            String serial = SdkManager.readFirstLine(new File("/sys/class/android_usb/android0/iSerial"));
            if(DeviceSerial.isValidSerial(serial)) {
                DeviceSerial.cachedSerial = serial;
                result = serial;
            }
            else {
                // Fall back to system properties that may hold a device serial
                String[] properties = new String[]{"ro.serialno", "ro.boot.serialno", "gsm.device.sn", "gsm.baseband.imei", "gsm.sim.imei", "persist.radio.device.imei", "ro.aliyun.clouduuid", "ril.barcode"};
                int i;
                for(i = 0; i < properties.length; ++i) {
                    serial = SdkManager.getSystemProperty(properties[i]);
                    if(serial != null && serial.length() != 0) {
                        // Only property values are trimmed here; the file value is checked as
                        // returned.
                        serial = serial.trim();
                        if(DeviceSerial.isValidSerial(serial)) {
                            DeviceSerial.cachedSerial = serial;
                            result = serial;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    // A serial made of a single repeated character is treated as invalid
    private static boolean isValidSerial(String value) {
        if((value == null) || (value.length() == 0)) {
            return false;
        }

        char first = value.charAt(0);
        int i;
        // E.g. "0000" returns false after the loop, while "0001" returns true at the last
        // character; a one-character value never enters the loop and is always invalid.
        for(i = 1; i < value.length(); ++i) {
            if(((int)first) != ((int)value.charAt(i))) {
                return true;
            }
        }

        return false;

    }
}
