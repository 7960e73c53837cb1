package com.syneto.mmrservice;

import java.io.File;

/**
 * Small helpers of DeviceInformation.
 */
final class Utils {

    private Utils() {
    }

    /** The text with its first letter in upper case ("samsung" gives "Samsung"). */
    static String capitalize(String text) {
        // An empty string is returned as it is, since charAt(0) would throw on it; only the first
        // character changes case.
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** True when an su binary is in one of the folders where rooting tools put it. */
    static boolean isDeviceRooted() {
        String[] folders = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        for (String folder : folders) {
            // This checks only that the file exists, not that it can be run; the first match ends
            // the search.
            if (new File(folder + "su").exists()) return true;
        }
        return false;
    }
}
