/*
 * Holds fixed string labels, integer codes and identifier strings used when reporting operations
 * and sessions, grouped into nested holder classes. None of them has state or behaviour, and the
 * private constructor keeps the outer class from being instantiated. Callers read the values as
 * compile-time constants, which Java copies into the calling code, so a changed value takes effect
 * only where that code is recompiled.
 */
package com.syneto.helpermodule.constants;

public final class ReportingConstants
{
    private ReportingConstants() { }

    public static final String TRADING_OPERATION_TYPE_STR = "Trading";
    public static final String VERIFY_OPERATION_TYPE_STR = "Verify";
    public static final String DGS_OPERATION_TYPE_STR = "Diagnostics";
    public static final String GRADING_OPERATION_TYPE_STR = "Grading";
    public static final String CUSTOM_QUESTIONS_OPERATION_TYPE_STR = "CustomQuestions";

    /**
     * The codes are not contiguous: the listed values are 3, 4 and 9 through 14, so a range check
     * or array index from 0 would cover unused numbers.
     */
    public static final class OperationType {
        public static final int SESSION_START = 12;

        public static final int TRADING = 9;
        public static final int VERIFY = 4;
        public static final int DIAGNOSTICS = 3;
        public static final int TRADING_WORKFLOW = 10;
        public static final int GRADING = 11;
        public static final int CUSTOM_QUESTIONS = 13;
        public static final int SESSION_STOP = 14;
    }

    /**
     * Session types run contiguously from 0 to 4, with NONE as 0.
     */
    public static final class SessionType {
        public static final int NONE = 0;
        public static final int ON_THE_FLY = 1;
        public static final int ONLINE = 2;
        public static final int CUSTOM_MOBILE_WORKFLOW = 3;
        public static final int TRADE_IN_MOBILE_WORKFLOW = 4;
    }

    /**
     * Each value is an opaque identifier string that is held exactly as written.
     */
    public static final class Solution {
        public static final String ON_THE_FLY = "dc83a87d-2c5f-4edf-bb15-4064483cc786";
        public static final String ONLINE = "a5f53ab3-d011-411c-9db5-a2bf42ab390d";
        public static final String MOBILE = "497cae54-f4b3-4bae-9bac-057301105308";
    }

    public static final String DEVICE_TID = "0C28446F-85D3-43A6-A5EB-E3A2D42AC75A";
    public static final String DEVICE_TID_STR = "Mobile device";

    public static final String DEVICE_FID_ANDROID = "F6163FAF-D76D-4864-96E1-303D4A605200";
    public static final String DEVICE_FID_ANDROID_STR = "Android";


    public static final String GRADING_ITEM_SCREEN_NAME = "AI screen grading";
}
