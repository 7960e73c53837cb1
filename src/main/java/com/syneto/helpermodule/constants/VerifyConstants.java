/*
 * Defines integer codes for verification checks, check statuses, operation results, error codes
 * and verification types, each as an enum wrapping one int. Every enum converts both ways with two
 * static methods. toInteger reads the stored value. fromInteger scans values() for an exact match
 * and returns null when there is none, so callers that translate raw codes must handle null.
 */
package com.syneto.helpermodule.constants;

public final class VerifyConstants
{
    private VerifyConstants() { }

    /**
     * The check identifiers skip 18, so fromInteger(18) returns null, as it does for any other
     * unlisted number.
     */
    public enum CheckType
    {
        UNKNOWN(0),
        SECURITY_LOCK(1),
        MEMORY_CARD(2),
        SIM_CARD(3),
        GOOGLE_PROTECTION(4),
        FIND_MY(5),
        STOLEN_CHECK(6),
        ACCOUNTS(7),
        ROOTED(8),
        CARRIER_LOCK(9),
        GENUINENESS(10),
        BATTERY_GENUINENESS(11),
        ESIM(12),
        WARRANTY(13),
        DEP(14),
        JAILBREAK(15),
        XIAOMI_ACCOUNT(16),
        GOOGLE_ACCOUNT(17),
        SAMSUNG_ACCOUNT(19),
        HUAWEI_ACCOUNT(20);

        private final int hexVal;

        CheckType(int val)
        {
            this.hexVal = val;
        }

        /**
         * This is a static method that takes the constant as an argument, so passing null throws
         * NullPointerException when the field is read.
         */
        public static int toInteger(CheckType val) {
            return val.hexVal;
        }

        /**
         * Searches in declaration order. Because the values are distinct, the order never changes
         * the result. An unlisted code such as 21 yields null rather than UNKNOWN.
         */
        public static CheckType fromInteger(int i)
        {
            for (CheckType t : values())
                if (t.hexVal == i)
                    return t;

            return null;
        }
    }

    /**
     * Non-failure statuses use small values, with 2 unused. Failure statuses run from 0x8001
     * upward, with 0x8018 unused.
     */
    public enum CheckStatus
    {
        UNKNOWN(0),
        PASSED(1),
        UNEXECUTED_CHECK(3),
        ESIM_SUPPORTED(4),

        // Failure statuses carry the FAILED_MASK bit.
        NOT_SUPPORTED(0x8001),
        LOCK_CODE_ENABLED(0x8002),
        MEMORY_CARD_INSERTED(0x8003),
        SIM_CARD_INSERTED(0x8004),
        GOOGLE_PROTECTION_ENABLED(0x8005),
        FIND_MY_ENABLED(0x8006),
        DEVICE_STOLEN(0x8007),
        ACCOUNTS_FOUND(0x8008),
        DEVICE_STOLEN_WARNING(0x8009),
        DEVICE_ROOTED(0x800A),
        XIAOMI_MI_ACCOUNT_ENABLED(0x800B),
        SAMSUNG_ACCOUNT_ENABLED(0x800C),
        DEVICE_CARRIER_LOCKED(0x800D),
        DEVICE_IS_NOT_GENUINE(0x800E),
        DEVICE_ESIM_ACTIVATED(0x800F),
        DEVICE_BATTERY_NOT_GENUINE(0x8010),
        STOLEN_CHECK_FAILURE(0x8011),
        MDM_PROFILE_INSTALL_NEEDED(0x8012),
        WARRANTY_PERIOD_OVER(0x8013),
        DEVICE_DEP_ENABLED(0x8014),
        DEVICE_IMEI_NEEDED(0x8015),
        DEVICE_JAILBROKEN(0x8016),
        GOOGLE_ACCOUNT_FOUND(0x8017),
        HUAWEI_ACCOUNT_ENABLED(0x8019),
        /**
         * The mask is itself a listed constant, so fromInteger(0x8000) returns FAILED_MASK instead
         * of null. For a code such as 0x8002, masking with 0x8000 leaves 0x8000, which marks it as
         * a failure.
         */
        FAILED_MASK(0x8000);

        private final int hexVal;

        CheckStatus(int val)
        {
            this.hexVal = val;
        }

        public static int toInteger(CheckStatus val) {
            return val.hexVal;
        }

        public static CheckStatus fromInteger(int i)
        {
            for (CheckStatus t : values())
                if (t.hexVal == i)
                    return t;

            return null;
        }
    }

    public enum OperationStatus
    {
        UNKNOWN(0),
        SUCCEEDED(1),
        FAILED(2),
        EMPTY_RUN(3);

        private final int hexVal;

        OperationStatus(int val)
        {
            this.hexVal = val;
        }

        public static int toInteger(OperationStatus val) {
            return val.hexVal;
        }

        public static OperationStatus fromInteger(int i)
        {
            for (OperationStatus t : values())
                if (t.hexVal == i)
                    return t;

            return null;
        }
    }

    /**
     * These literals exceed Integer.MAX_VALUE, so the stored ints are negative. For example,
     * 0xB0000000 is held as -1342177280, and fromInteger must be given that same signed value.
     */
    public enum ErrorCode
    {
        EVERIFY_UNKNOWN(0xB0000000),
        EVERIFY_OK(0xB0000001),
        EVERIFY_CANCELLED(0xB0000002),
        /**
         * Failure codes differ from the 0xB0000000 group by the 0x08000000 bit, as 0xB8000000
         * shows. Lookup still matches exact values only.
         */
        EVERIFY_FAILED_MASK(0xB8000000),
        EVERIFY_FAILED(0xB8000001),
        EVERIFY_SESSION_ONGOING(0xB8000002),
        EVERIFY_NO_CONFIGURATION(0xB8000003),
        EVERIFY_NO_SESSION(0xB8000004),
        EVERIFY_INVALID_PARAMETER(0xB8000005),
        EVERIFY_NETWORK_REQUEST_FAILED(0xB8000006),
        EVERIFY_NO_FEATURE(0xB8000007),
        EVERIFY_NO_CREDITS(0xB8000008),
        EVERIFY_GSMA_BUNDLE_EXPIRED(0xB800000A),
        EVERIFY_NO_PERMISSIONS(0xB8000009);

        private final int hexVal;

        ErrorCode(int val)
        {
            this.hexVal = val;
        }

        public static int toInteger(ErrorCode val)
        {
            return val.hexVal;
        }

        public static ErrorCode fromInteger(int i)
        {
            for (ErrorCode t : values())
                if (t.hexVal == i)
                    return t;

            return null;
        }
    }

    /**
     * Here fromInteger maps 0, 1 and 2 and returns null for anything else.
     */
    public enum VerifyType
    {
        UNKNOWN(0),
        MOBILE(1),
        OTF(2);

        private final int hexVal;

        VerifyType(int val)
        {
            this.hexVal = val;
        }

        public static int toInteger(VerifyType val)
        {
            return val.hexVal;
        }

        public static VerifyType fromInteger(int i)
        {
            for (VerifyType t : values())
                if (t.hexVal == i)
                    return t;

            return null;
        }
    }

}
