/*
 * Lowercases with Locale.ENGLISH, so the result does not depend on the device's default locale.
 */
package com.syneto.verifyservice;

import android.os.Build;

import java.util.Locale;

public class Utils {

    public static String localeSafeLowerCase(String str) {
        return str.toLowerCase(Locale.ENGLISH);
    }
}
