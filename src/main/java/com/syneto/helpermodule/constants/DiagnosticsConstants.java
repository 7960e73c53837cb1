/*
 * Maps the diagnostics vocabulary (test sets, test cases, results, types, statuses, error codes,
 * severities, helper commands and issues) to fixed integer codes and back again. Every nested enum
 * keeps its code in a final hexVal field. Each also has a static toInteger that returns that code
 * and a static fromInteger that scans values() for an equal code, returning null when none
 * matches. Test case codes are laid out so that their upper nibble equals the code of the owning
 * test set, and TestCase.getTestSet uses this to find the set with a bit mask. The only state is
 * the constants themselves, which are immutable, so the methods can be called in any order.
 */
package com.syneto.helpermodule.constants;

import java.util.Arrays;
import java.util.Optional;

/**
 * Contains only static constants and nested enums, and final stops subclassing, so callers reach
 * members as DiagnosticsConstants.X and never through an instance.
 */
public final class DiagnosticsConstants {
    /**
     * Private and empty, so no code outside the class can create an instance, and nothing inside
     * the class calls it.
     */
    private DiagnosticsConstants() {}

    /**
     * These two strings are static final fields set from literals, which makes them compile-time
     * constants; javac copies their values into each class that reads them, so changing one needs
     * those callers recompiled too.
     */
    public static final String ACTION_START_LOCATION_SERVICE = "startLocationService";
    public static final String ACTION_STOP_LOCATION_SERVICE = "stopLocationService";
    /**
     * Also a compile-time int constant, inlined into readers in the same way; it is a plain int,
     * not an enum, so there is no fromInteger lookup for it.
     */
    public static final int LOCATION_SERVICE_ID = 175;
    /**
     * Holds -1, the same int used as TC_GROUP_TEST's code below, so an int holding -1 cannot on
     * its own show which of the two meanings was meant.
     */
    public static final int NO_ESTIMATE = -1;

    /**
     * Each set code uses only the upper nibble and leaves the low four bits zero, and it equals
     * the upper nibble of every TestCase code in that group; getTestSet depends on this, so a new
     * set needs an unused multiple of 0x10 and its cases must share that nibble.
     */
    public enum TestSet {
        TS_GENERAL (0x00),          // 0000 0000
        TS_AUDIO (0x10),            // 0001 0000
        TS_CAMERA (0x20),           // 0010 0000
        TS_DISPLAY (0x30),          // 0011 0000
        TS_HW_BUTTONS (0x40),       // 0100 0000
        TS_CONNECTIVITY (0x50),     // 0101 0000
        TS_SENSORS (0x60),          // 0110 0000
        TS_CONNECTORS (0x70),       // 0111 0000
        TS_SOFTWARE (0x80),         // 1000 0000
        TS_BATTERY (0x90),          // 1001 0000
        TS_CONDITION (0xA0),        // 1010 0000
        TS_ACCESSORIES (0xB0),      // 1011 0000
        TS_PERFORMANCE (0xC0),      // 1100 0000
        TS_CHIPSETS(0xD0),          // 1101 0000
        TS_ROBOTIC (0xE0);          // 1110 0000
        /**
         * The wire value of the constant, fixed by the constructor; toInteger and fromInteger read
         * it, and TestCase.getTestSet reaches it only through fromInteger.
         */
        private final int hexVal;

        /**
         * Enum constructors are implicitly private; each constant above passes its code here
         * exactly once, when the enum class is initialised.
         */
        TestSet(final int hexVal) { this.hexVal = hexVal; }
        /**
         * Static rather than an instance method, so the argument is dereferenced directly, and
         * passing null throws NullPointerException instead of returning a default.
         */
        public static int toInteger(TestSet value) { return value.hexVal; }
        /**
         * The reverse lookup that getTestSet uses: 0x60 gives TS_SENSORS, while 0x05 (low bits
         * set) or 0xF0 (no such set) match nothing and give null, so callers must check the
         * result.
         */
        public static TestSet fromInteger(final int testSet) {

            // Linear scan over values(), which builds a fresh array on each call; the codes in
            // this enum are unique, so findAny returns the single match, but if two constants ever
            // shared a code it could return either of them.
            Optional<TestSet> instance = Arrays.stream(TestSet.values()).filter(testCase -> testCase.hexVal == testSet).findAny();
            return instance.orElse(null);
        }
    }

    // Hex codes of test cases
    public enum TestCase {

        // General Checks
        TC_GENERAL (0x00),                   //   0,   0000, 0000!, @!@
        /**
         * Inside a group the low nibble numbers the tests from 0, so one group has room for at
         * most 16 codes; a 17th would carry the next set's upper nibble and getTestSet would
         * assign it to that set.
         */
        TC_STOLEN_CHECK (0x01),              //   1,   0000, 0001!, @!@
        TC_ROOTED_CHECK (0x02),              //   2,   0000, 0010!, @!@
        TC_GENERAL_AUTO (0x03),              //   3,   0000, 0011!, @!@
        TC_GENERAL_MANUAL (0x04),            //   4,   0000, 0100!, @!@
        TC_WARRANTY_BIT (0x05),              //   5,   0000, 0101!, @!@
        TC_DEVICE_STATUS (0x06),             //   6,   0000, 0110!, @!@
        TC_FMI (0x07),                       //   7,   0000, 0111!, @!@
        TC_CHIP (0x08),                      //   8,   0000, 1000!, @!@
        TC_USER_ACCOUNTS (0x09),             //   9,   0000, 1001!, @!@

        // Audio
        TC_SPEAKER (0x10),                   //  16,   0001, 0000!, @!@
        TC_MICROPHONE (0x11),                //  17,   0001, 0001!, @!@
        TC_PHONE_SPEAKER(0x12),              //  18,   0001, 0010!, @!@
        TC_RECORD_PLAY(0x13),                //  19,   0001, 0011!, @!@

        // Camera
        TC_FRONT_CAMERA(0x20),               //  32,   0010, 0000!, @!@
        TC_REAR_CAMERA(0x21),                //  33,   0010, 0001!, @!@
        TC_FRONT_CAMERA_AUTO_FOCUS(0x22),    //  34,   0010, 0010!, @!@
        TC_REAR_CAMERA_AUTO_FOCUS(0x23),     //  35,   0010, 0011!, @!@
        TC_FLASH(0x24),                      //  36,   0010, 0100!, @!@
        TC_FRONT_CAMERA_VIDEO (0x25),        //  37,   0010, 0101!, @!@
        TC_REAR_CAMERA_VIDEO (0x26),         //  38,   0010, 0110!, @!@
        TC_TRUEDEPTH_CAMERA (0x27),          //  39,   0010, 0111!, @!@

        // Display
        TC_DISPLAY_MULTITOUCH (0x30),        //  48,   0011, 0000!, @!@
        TC_DISPLAY_TOUCH (0x31),             //  49,   0011, 0001!, @!@
        TC_DISPLAY_COLORS (0x32),            //  50,   0011, 0010!, @!@
        TC_DISPLAY_BAD_PIXELS (0x33),        //  51,   0011, 0011!, @!@
        TC_DISPLAY_FORCE_TOUCH (0x34),       //  52,   0011, 0100!, @!@
        TC_DISPLAY_BURNED (0x35),            //  53,   0011, 0101!, @!@
        TC_DISPLAY_PINCH(0x36),           //  54,   0011, 0110!, @!@

        // Hardware Buttons
        TC_HWBTN_BACK (0x40),                //  64,   0100, 0000!, @!@
        TC_HWBTN_VOLUME_UP (0x41),           //  65,   0100, 0001!, @!@
        TC_HWBTN_VOLUME_DOWN (0x42),         //  66,   0100, 0010!, @!@
        TC_HWBTN_MUTE (0x43),                //  67,   0100, 0011!, @!@
        TC_HWBTN_MENU (0x44),                //  68,   0100, 0100!, @!@
        TC_HWBTN_POWER (0x45),               //  69,   0100, 0101!, @!@
        TC_HWBTN_HOME (0x46),                //  70,   0100, 0110!, @!@
        TC_HWBTN_CAMERA (0x47),              //  71,   0100, 0111!, @!@
        TC_HWBTN_QWERTY (0x48),              //  72,   0100, 1000!, @!@

        // Connectivity
        TC_NETWORK (0x50),                   //  80,   0101, 0000!, @!@
        TC_BLUETOOTH (0x51),                 //  81,   0101, 0001!, @!@
        TC_GPS (0x52),                       //  82,   0101, 0010!, @!@
        TC_NFC (0x53),                       //  83,   0101, 0011!, @!@
        TC_SIM (0x54),                       //  84,   0101, 0100!, @!@
        TC_WIFI (0x55),                      //  85,   0101, 0101!, @!@
        TC_CALL (0x56),                      //  86,   0101, 0110!, @!@
        TC_MOBILE_DATA (0x57),               //  87,   0101, 0111!, @!@
        TC_ESIM (0x58),                      //  88,   0101, 1000!, @!@

        // Sensors
        TC_LIGHT_SENSOR (0x60),              //  96,   0110, 0000!, @!@
        TC_MAGNETIC_SENSOR (0x61),           //  97,   0110, 0001!, @!@
        TC_ACCELEROMETER (0x62),             //  98,   0110, 0010!, @!@
        TC_GYROSCOPE (0x63),                 //  99,   0110, 0011!, @!@
        TC_PROXIMITY_SENSOR (0x64),          // 100,   0110, 0100!, @!@
        TC_PRESSURE (0x65),                  // 101,   0110, 0101!, @!@
        TC_VIBRATE (0x66),                   // 102,   0110, 0110!, @!@
        TC_FINGERPRINT (0x67),               // 103,   0110, 0111!, @!@
        /**
         * 0x68 is skipped, so TestCase.fromInteger(0x68) returns null; a new sensor test must pick
         * an unused code rather than assume the sequence has no gaps.
         */
        TC_FACE_ID (0x69),                   // 105,   0110, 1001!, @!@

        // Connectors
        TC_USB_PORT (0x70),                  // 112,   0111, 0000!, @!@
        TC_HEADSET_PORT (0x71),              // 113,   0111, 0001!, @!@
        TC_SDCARD_PORT (0x72),               // 114,   0111, 0010!, @!@
        TC_CHARGER_PORT(0x73),               // 115,   0111, 0011!, @!@

        // Software
        TC_SOFTWARE_UPDATES (0x80),          // 128,   1000, 0000!, @!@
        TC_SECURITY_UPDATE (0x81),           // 129,   1000, 0001!, @!@
        TC_UPTIME (0x82),                    // 130,   1000, 0010!, @!@
        TC_SLEEPTIME (0x83),                 // 131,   1000, 0011!, @!@
        TC_RAM (0x84),                       // 132,   1000, 0100!, @!@
        TC_STORAGE (0x85),                   // 133,   1000, 0101!, @!@
        TC_APPLICATIONS (0x86),              // 134,   1000, 0110!, @!@
        TC_MALWARE (0x87),                   // 135,   1000, 0111!, @!@
        TC_APPLICATION_CRASHES (0x88),       // 136,   1000, 1000!, @!@
        TC_SETTINGS(0x89),                   // 137,   1000, 1001!, @!@
        TC_SYSTEM_CRASHES(0x8A),             // 138,   1000, 1010!, @!@

        // Battery
        TC_BATTERY (0x90),                   // 144,   1001, 0000!, @!@
        TC_BATTERY_STRESS (0x91),            // 145,   1001, 0001!, @!@
        TC_BATTERY_OPTIMIZATION (0x92),      // 146,   1001, 0010!, @!@

        //Condition
        TC_BACK_COVER (0xA0),                // 160,   1010, 0000!, @!@
        TC_SCREEN_CONDITION (0xA1),          // 161,   1010, 0001!, @!@
        TC_BODY_SHAPE (0xA2),                // 162,   1010, 0010!, @!@
        TC_WDI (0xA3),                       // 163,   1010, 0011!, @!@
        TC_DEVICE_GRADE (0xA4),              // 164,   1010, 0100!, @!@
        TC_SALES_BOX_CONTENT (0xA5),         // 165,   1010, 0101!, @!@
        TC_FREE_TEXT (0xA6),                 // 166,   1010, 0110!, @!@

        // Accessories
        TC_USB (0xB0),                       // 176,   1011, 0000!, @!@
        TC_HEADSET (0xB1),                   // 177,   1011, 0001!, @!@
        TC_SDCARD (0xB2),                    // 178,   1011, 0010!, @!@
        TC_CHARGER (0xB3),                   // 179,   1011, 0011!, @!@
        TC_SPEN (0xB4),                      // 180,   1011, 0100!, @!@
        TC_APPLE_PENCIL (0xB5),              // 181,   1011, 0101!, @!@
        TC_SIM_TOOL (0xB6),                  // 182,   1011, 0110!, @!@
        TC_MANUAL (0xB7),                    // 183,   1011, 0111!, @!@
		TC_WIRELESS_CHARGER(0xB8),           // 184,   1011, 1000!, @!@
		
        // Performance
        TC_NETWORK_SPEED (0xC0),             // 192,   1100, 0000!, @!@
        TC_MEMORY_SPEED (0xC1),              // 193,   1100, 0001!, @!@
        TC_INTERNAL_STORAGE_SPEED (0xC2),    // 194,   1100, 0010!, @!@
        TC_EXTERNAL_STORAGE_SPEED (0xC3),    // 195,   1100, 0011!, @!@
        TC_CPU_SPEED(0xC4),                  // 196,   1100, 0100!, @!@

        //Chipsets
        TC_CHIPSET_FRONT_CAMERA(0xD0),       // 208,   1101, 0000!, @!@
        TC_CHIPSET_BACK_CAMERA(0xD1),        // 209,   1101, 0001!, @!@
        TC_CHIPSET_FLASH(0xD2),              // 210,   1101, 0010!, @!@
        TC_CHIPSET_CHARGER(0xD3),            // 211,   1101, 0011!, @!@
        TC_CHIPSET_MICROPHONE(0xD4),         // 212,   1101, 0100!, @!@
        TC_CHIPSET_FINGERPRINT(0xD5),        // 213,   1101, 0101!, @!@
        TC_CHIPSET_NFC(0xD6),                // 214,   1101, 0110!, @!@

        // Robotics
        TC_SCREEN_SCRATCH(0xE0),             // 224,   1110, 0000!, @!@

        /**
         * In two's complement -1 is all ones, so getTestSet masks it to 0xF0, which no TestSet
         * has, and returns null for this constant; no real test code comes near it, since all the
         * others lie from 0x00 to 0xE0.
         */
        TC_GROUP_TEST(-1);                   //  -1,   1111, 1111!, @!@

        /**
         * Set once by the constructor; getTestSet reads it directly, not through toInteger, to
         * derive the set.
         */
        private final int hexVal;                  //private variable

        TestCase(final int hexVal) {
            this.hexVal = hexVal;
        }

        /**
         * Returns the raw code, for example 0x69 (105) for TC_FACE_ID; like the other toInteger
         * methods, it throws NullPointerException when given null.
         */
        public static int toInteger(TestCase value) {
            return value.hexVal;
        }

        /**
         * Gives null for codes that have no constant, such as 0x68, 0xE1 or any value above 0xE0,
         * and for every negative number except -1, which resolves to TC_GROUP_TEST.
         */
        public static TestCase fromInteger(final int testCase){

            // Scans the constants in declaration order on every call; all codes in this enum are
            // unique, so the result does not depend on which match findAny takes.
            Optional<TestCase> instance = Arrays.stream(TestCase.values()).filter(tc -> tc.hexVal == testCase).findAny();
            return instance.orElse(null);
        }

        // The upper nibble of a test case code is the code of its test set
        public static TestSet getTestSet(TestCase testCase) {
            // Reads the field without a null check, so a null testCase throws NullPointerException
            // here.
            int tcVal = testCase.hexVal;
            // Keeps bits 4 to 7 and clears the rest: TC_FACE_ID 0x69 (0110 1001) becomes 0x60
            // (0110 0000), and TC_SCREEN_SCRATCH 0xE0 stays 0xE0.
            int tsVal = tcVal & 0xF0;

            // The masked value is always a multiple of 0x10 from 0x00 to 0xF0, and each of these
            // except 0xF0 has a TestSet, so only a code whose upper nibble is F, such as
            // TC_GROUP_TEST, yields null.
            TestSet result = TestSet.fromInteger(tsVal);
            return result;
        }
    }

    // Test Case results
    public enum TestCaseResult {
        /**
         * These codes do not line up with TestSetResult: 0x02 means failure here but
         * passed-with-exceptions there, and 0x04 means cancelled here but skipped there, so a
         * stored int must be decoded with the same enum that produced it.
         */
        TCR_UNDEFINED (0x00),
        TCR_PASSED (0x01),
        TCR_FAILURE (0x02),
        TCR_SKIPPED (0x03),
        TCR_CANCELED (0x04),
        TCR_UNEXECUTED (0x05),
        TCR_WARNING (0x06),
        TCR_NOT_IMPLEMENTED(0x07),
        TCR_NOT_SUPPORTED_BY_THE_DEVICE(0x08),
		/**
		 * The highest code here, so fromInteger returns null for 0x0A and above; 0x00 resolves to
		 * TCR_UNDEFINED, not to null.
		 */
		TCR_SKIPPED_BY_USER(0x09);

        /**
         * Holds the result code; only this enum's toInteger and fromInteger read it.
         */
        private final int hexVal;

        TestCaseResult(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(TestCaseResult value) { return value.hexVal; }
        public static TestCaseResult fromInteger(final int testResult) {

            Optional<TestCaseResult> instance = Arrays.stream(TestCaseResult.values()).filter(tc -> tc.hexVal == testResult).findAny();
            return instance.orElse(null);
        }
    }

    // Test Set results
    public enum TestSetResult {
        /**
         * Unlike TestCaseResult, this enum puts TSR_PASSED_WITH_EXCEPTIONS at 0x02, which moves
         * each later state up one code compared with its test-case counterpart.
         */
        TSR_UNDEFINED (0x00),
        TSR_PASSED (0x01),
        TSR_PASSED_WITH_EXCEPTIONS (0x02),
        TSR_FAILURE (0x03),
        TSR_SKIPPED (0x04),
        TSR_CANCELED (0x05),
        TSR_UNEXECUTED (0x06),
        TSR_WARNING (0x07);

        private final int hexVal;

        TestSetResult(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(TestSetResult value) { return value.hexVal; }
        /**
         * Returns null for any int outside 0x00 to 0x07, including negatives.
         */
        public static TestSetResult fromInteger(final int testResult) {

            Optional<TestSetResult> instance = Arrays.stream(TestSetResult.values()).filter(tc -> tc.hexVal == testResult).findAny();
            return instance.orElse(null);
        }
    }

    // Test Case types
    public enum TestType {
        TT_UNDEFINED (0x00),
        TT_AUTOMATIC (0x01),
        TT_INTERACTIVE (0x02);

        private final int hexVal;

        TestType(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(TestType value) { return value.hexVal; }
        /**
         * With only three codes, this returns null for 3 and above and for any negative value.
         */
        public static TestType fromInteger(final int testType) {

            Optional<TestType> instance = Arrays.stream(TestType.values()).filter(tc -> tc.hexVal == testType).findAny();
            return instance.orElse(null);
        }
    }

    // Operation statuses
    public enum OperationStatus {
        /**
         * Because UNKNOWN is 0, an int left at Java's default value of 0 resolves to UNKNOWN
         * rather than to null.
         */
        UNKNOWN (0x00),
        SUCCEEDED (0x01),
        FAILED (0x02),
        EMPTY_RUN (0x03);

        private final int hexVal;

        OperationStatus(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(OperationStatus value) {
			return value.hexVal;
		}
        /**
         * Returns null for codes outside 0x00 to 0x03.
         */
        public static OperationStatus fromInteger(final int operationStatus) {

            Optional<OperationStatus> instance = Arrays.stream(OperationStatus.values()).filter(tc -> tc.hexVal == operationStatus).findAny();
            return instance.orElse(null);
        }
    }

    // Error types
    public enum ErrorCode {
        /**
         * These literals are larger than Integer.MAX_VALUE read as unsigned numbers, so Java
         * stores them as negative ints (0xA0000000 is -1610612736); toInteger therefore returns
         * negatives, and decimal logs or checks such as code > 0 will see them that way.
         */
        EDGS_UNKNOWN (0xA0000000),
        EDGS_OK (0xA0000001),
        EDGS_CANCELED_BY_USER (0xA0000002),
        EDGS_SKIPPED_BY_USER (0xA0000003),
        /**
         * The entries from here down all carry this value's bits, A8 in the top byte, while the
         * four above carry A0: EDGS_TIMEOUT 0xA800000a AND 0xA8000000 gives 0xA8000000, but
         * EDGS_OK 0xA0000001 AND it gives 0xA0000000; fromInteger(0xA8000000) returns this
         * constant itself.
         */
        EDGS_FAILED_MASK (0xA8000000),
        EDGS_NOT_SUPPORTED (0xA8000001),
        EDGS_NOT_IMPLEMENTED (0xA8000002),
        EDGS_NOT_INITIALIZED (0xA8000003),
        EDGS_NO_TESTS_SELECTED (0xA8000004),
        EDGS_NO_PERMISSIONS_GRANTED (0xA8000005),
        EDGS_NO_SESSION (0xA8000006),
        EDGS_TEST_ONGOING (0xA8000007),
        EDGS_NULL_POINTER (0xA8000008),
        EDGS_COMPONENT_NOT_PRESENT (0xA8000009),
        EDGS_TIMEOUT (0xA800000a),
        EDGS_PRECONDITIONS_FAILED (0xA800000b),
        EDGS_INTERNAL_ERROR (0xA800000c),
        EDGS_REC_RUNTIME_EXCEPTION (0xA800000d),
        EDGS_REC_REJECTED_EXECUTION_EXCEPTION (0xA800000e),
        EDGS_INVALID_PARAMETER (0xA800000f),
        EDGS_SESSION_ONGOING (0xA8000010),
        /**
         * The highest failure code; after EDGS_FAILED_MASK the low bits run from 0x01 to 0x11 with
         * no gaps.
         */
        EDGS_NO_OPERATION (0xA8000011);

        private final int hexVal;

        ErrorCode(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(ErrorCode value) { return value.hexVal; }
        /**
         * Returns null for any int that matches none of the entries above, such as 0xA0000004 or
         * 0xA8000012.
         */
        public static ErrorCode fromInteger(final int errorCode) {

            Optional<ErrorCode> instance = Arrays.stream(ErrorCode.values()).filter(tc -> tc.hexVal == errorCode).findAny();
            return instance.orElse(null);
        }
    }

    // Test Issue Severity
    public enum TestIssueSeverity {
        /**
         * Codes rise with severity from INFORMATIVE at 1 to CRITICAL at 5, so comparing toInteger
         * values orders issues by severity, with UNKNOWN at 0 lowest.
         */
        UNKNOWN (0x00),
        INFORMATIVE (0x01),
        MINOR (0x02),
        MEDIUM (0x03),
        MAJOR (0x04),
        CRITICAL (0x05);

        private final int hexVal;

        TestIssueSeverity(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(TestIssueSeverity value) { return value.hexVal; }
        /**
         * Returns null for ints outside 0x00 to 0x05.
         */
        public static TestIssueSeverity fromInteger(final int testIssuesSeverity) {

            Optional<TestIssueSeverity> instance = Arrays.stream(TestIssueSeverity.values()).filter(tc -> tc.hexVal == testIssuesSeverity).findAny();
            return instance.orElse(null);
        }
    }

    // Diagnostics type
    public enum DiagnosticsType {
        UNKNOWN (0x00),
        MOBILE_USB (0x01),
        PC_USB (0x02),
        MOBILE_WIRELESS (0x03);

        private final int hexVal;

        DiagnosticsType(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(DiagnosticsType value) { return value.hexVal; }
        /**
         * Returns null for codes above 3 and for negatives; 0 resolves to UNKNOWN.
         */
        public static DiagnosticsType fromInteger(final int diagnosticsType) {

            Optional<DiagnosticsType> instance = Arrays.stream(DiagnosticsType.values()).filter(tc -> tc.hexVal == diagnosticsType).findAny();
            return instance.orElse(null);
        }
    }

    // Test result source
    public enum TestResultSource {
        UNDEFINED (0x00),
        SERVICE (0x01),
        USER (0x02);

        private final int hexVal;

        TestResultSource(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(TestResultSource value) { return value.hexVal; }
        /**
         * Returns null for anything except 0, 1 and 2.
         */
        public static TestResultSource fromInteger(final int testResultSource) {

            Optional<TestResultSource> instance = Arrays.stream(TestResultSource.values()).filter(tc -> tc.hexVal == testResultSource).findAny();
            return instance.orElse(null);
        }
    }

    // TestDataType
    public enum TestDataType {
        /**
         * Codes run from 0x00 to 0x0A with no gaps, so fromInteger returns null only outside that
         * range.
         */
        UNDEFINED (0x00),
        CYCLE_COUNT_GRAPH (0x01),
        CAPACITY_GRAPH (0x02),
        APPLE_LINE_CHART(0x03),
        BATTERY_INFO(0x04),
        BATTERY_STRESS_TEST(0x05),
        MEASUREMENT_RESULT_JSON(0x06),
        EXTERNAL_FILE(0x07),
        RESULT_JSON(0x08),
        DISPLAY_GRADE(0x09),
        DISPLAY_CLASSIFICATION(0x0A);

        private final int hexVal;

        TestDataType(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(TestDataType value) { return value.hexVal; }
        public static TestDataType fromInteger(final int testDataType) {

            Optional<TestDataType> instance = Arrays.stream(TestDataType.values()).filter(tc -> tc.hexVal == testDataType).findAny();
            return instance.orElse(null);
        }
    }

    // DGS helper commands
    public enum DGSHelperCommands {
        /**
         * No constant has code 0, so fromInteger(0) returns null here, unlike the enums whose 0 is
         * UNKNOWN or UNDEFINED; callers must handle a zero command as a null result.
         */
        DHC_START (0x01),
        DHC_STOP (0x02),
        DHC_FINISH (0x03),
        DHC_ECHO (0x04);

        private final int hexVal;

        DGSHelperCommands(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(DGSHelperCommands value) { return value.hexVal; }
        /**
         * Returns null for 0, for anything above 4 and for negatives.
         */
        public static DGSHelperCommands fromInteger(final int dgsHelperCommand) {

            Optional<DGSHelperCommands> instance = Arrays.stream(DGSHelperCommands.values()).filter(tc -> tc.hexVal == dgsHelperCommand).findAny();
            return instance.orElse(null);
        }
    }

    // DGS helper errors
    public enum DGSHelperErrors {
        /**
         * Here 0 is a real value, DHE_OK, so a zeroed int resolves to success rather than to null.
         */
        DHE_OK (0x00),
        DHE_TIMEOUT (0x01);

        private final int hexVal;

        DGSHelperErrors(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(DGSHelperErrors value) { return value.hexVal; }
        public static DGSHelperErrors fromInteger(final int dgsHelperErrors) {

            Optional<DGSHelperErrors> instance = Arrays.stream(DGSHelperErrors.values()).filter(tc -> tc.hexVal == dgsHelperErrors).findAny();
            return instance.orElse(null);
        }
    }

    // Hex codes of test issues
    public enum TestIssue {
        /**
         * Codes run with no gaps from 0x00 to 0xC7 and again from 0xD0 to 0xDF; the ints 0xC8 to
         * 0xCF and anything above 0xDF resolve to null.
         */
        TI_UNDEFINED (0x00),
        TI_GENERIC_FAILURE (0x01),
        TI_GENERIC_WARNING (0x02),
        TI_SOFTWARE_UPDATE (0x03),
        TI_UPTIME_EXCEEDED (0x04),
        TI_WAKE_TIME_EXCEEDED (0x05),
        TI_INTERNAL_MEMORY_FULL (0x06),
        TI_RUNNING_OUT_RAM (0x07),
        TI_TEST_CASE_FAILED (0x08),
        TI_DEVICE_IS_STOLEN (0x09),
        TI_DEVICE_IS_ROOTED (0x0A),
        TI_HARMFULL_APP_FOUND (0x0B),
        TI_APP_FILLING_DISK (0x0C),
        TI_APP_USING_LOT_OF_CPU (0x0D),
        TI_APP_USING_LOT_OF_CACHE (0x0E),
        TI_APP_USING_LOT_OF_NETWORK (0x0F),
        TI_APP_OLD_VERSION (0x10),
        TI_LOT_OF_CACHE (0x11),
        TI_BATTERY_HEALTHY (0x12),
        TI_BATTERY_LIFETIME (0x13),
        TI_HEADSET_VOLUME_DOWN (0x14),
        TI_HEADSET_VOLUME_UP (0x15),
        TI_HEADSET_MICROPHONE (0x16),
        TI_HEADSET_LEFT_SPEAKER (0x17),
        TI_HEADSET_RIGHT_SPEAKER (0x18),
        TI_HEADSET_GESTURE (0x19),
        TI_HEADSET_SPEAKERS (0x1A),
        TI_HEADSET_VOICE_ASSIST (0x1B),
        TI_HEADSET_MEDIA_BUTTON (0x1C),
        TI_SD_CARD_READ_FAILURE (0x1D),
        TI_SD_CARD_WRITE_FAILURE (0x1E),
        TI_SD_CARD_READ_ONLY (0x1F),
        TI_SD_CARD_LOW_MEMORY (0x20),
        TI_EXTERNAL_STORAGE_NOT_REMOVABLE (0x21),
        TI_DEVICE_MICROPHONE_BROKEN (0x22),
        TI_DEVICE_MICROPHONE_NOT_TESTED (0x23),
        TI_HEADSET_NO_BUTTONS (0x24),
        TI_SALES_BOX_CHARGER (0x25),
        TI_SALES_BOX_DEVICE (0x26),
        TI_SALES_BOX_HEADSET (0x27),
        TI_SALES_BOX_USB_CABLE (0x28),
        TI_SALES_BOX_GUIDES (0x29),
        TI_SALES_BOX_SIM_TOOL (0x2A),
        TI_TOO_MANY_BAD_PIXELS_BLACK (0x2B),
        TI_TOO_MANY_BAD_PIXELS_WHITE (0x2C),
        TI_DEVICE_RIGHT_SPEAKER_BROKEN (0x2D),
        TI_DEVICE_LEFT_SPEAKER_BROKEN (0x2E),
        TI_NETWORK_UNREACHABLE (0x2F),
        TI_BATTERY_GRAPH_DATA (0x30),
        TI_NO_BLUETOOTH_DEVICES_FOUND (0x31),
        TI_BATTERY_PERFORMANCE_BELOW_AVERAGE (0x32),
        TI_BATTERY_PERFORMANCE_POOR (0x33),
        TI_SECURITY_UPDATES_OLD (0x34),
        TI_AUDIO_BOTTOM_SPEAKER_BROKEN (0x35),
        TI_AUDIO_TOP_SPEAKER_BROKEN (0x36),
        TI_S_PEN_MISSING(0x37),
        TI_S_PEN_ATTACHMENT_DETECTION_BROKEN(0x38),
        TI_S_PEN_HOVER_DETECTION_BROKEN(0x39),
        TI_AUTO_FOCUS_EVENT_NOT_RECEIVED (0x3A),
        TI_AUTO_FOCUS_FAILED (0x3B),
        TI_BIOMETRIC_AUTHENTICATION_FALLBACK (0x3C),
        TI_BIOMETRIC_AUTHENTICATION_SYSTEM_CANCELED (0x3D),
        TI_BIOMETRIC_AUTHENTICATION_TOUCH_ID_NOT_AVAILABLE (0x3E),
        TI_BIOMETRIC_AUTHENTICATION_TOUCH_ID_NOT_ENROLLED (0x3F),
        TI_S_PEN_DRAWING_DETECTION_BROKEN(0x40),
        TI_FIND_MY_IPHONE_ENABLED (0x41),
        TI_GOOGLE_ACCOUNT_ENABLED (0x42),
        TI_SAMSUNG_ACCOUNT_ENABLED (0x43),
        TI_XIAOMI_ACCOUNT_ENABLED (0x44),
        TI_GOOGLE_ACCOUNTS_ENABLED (0x45),
        TI_NO_ACTIVATED_SIM_CARD (0x46),
        TI_CALL_NO_PHONE_NUMBER_SET (0x47),
        TI_APPLE_PENCIL_NOT_DETECTED (0x48),
        TI_APPLE_PENCIL_TOUCH_NOT_DETECTED (0x49),
        TI_DEVICE_IS_JAILBROKEN (0x4A),
        TI_OPERATING_SYSTEM_API_ERROR (0x4B),
        TI_INFORMATION_NOT_AVAILABLE (0x4C),
        TI_SAMSUNG_WARRANTY_BIT_SET (0x4D),
        TI_ACCESS_SUPERUSER_PACKAGES_FOUND (0x4E),
        TI_SU_BINARIES_FOUND (0x4F),
        TI_DEVICE_PHONE_SPEAKER_BROKEN (0x50),
        TI_PERMISSION_NOT_GRANTED (0x51),
        TI_REAR_CAMERA_BROKEN (0x52),
        TI_FRONT_CAMERA_BROKEN (0x53),
        TI_NO_DATA_FROM_COMPONENT (0x54),
        TI_TOUCHSCREEN_BROKEN (0x55),
        TI_FLASH_BROKEN (0x56),
        TI_MULTITOUCH_NOT_DETECTED (0x57),
        TI_3_FINGERS_MULTITOUCH_NOT_DETECTED (0x58),
        TI_4_FINGERS_MULTITOUCH_NOT_DETECTED (0x59),
        TI_HARDWARE_BUTTON_PRESS_NOT_DETECTED (0x5A),
        TI_URL_REQUEST_FAILURE (0x5B),
        TI_SERVICE_DISABLED (0x5C),
        TI_DEVICE_MAIN_SPEAKER_BROKEN (0x5D),
        TI_HEADSET_NOT_DETECTED (0x5E),
        TI_USB_CONNECTION_NOT_DETECTED (0x5F),
        TI_DEVICE_NOT_CHARGING (0x60),
        TI_WDI_INDICATOR_TRIGGERED(0x61),
        TI_LOCATION_SERVICE_DISABLED (0x62),
        TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES (0x63),
        TI_BIOMETRIC_AUTHENTICATION_LOCKOUT (0x64),
        TI_BIOMETRIC_AUTHENTICATION_FAILED (0x65),
        TI_VIBRATIONS_NOT_DETECTED (0x66),
        TI_DEVICE_STOLEN_CHECK_WARNING(0x67),
        TI_DEVICE_LOCK_CODE_ENABLED(0x68),
        TI_DEVICE_MEMORY_CARD_INSERTED(0x69),
        TI_DEVICE_SIM_CARD_INSERTED(0x6A),
        TI_DEVICE_PROTECTION_ENABLED(0x6B),
        TI_DEVICE_CARRIER_LOCKED(0x6C),
        TI_BLUETOOTH_DISABLED(0x6D),
        TI_FORCE_TOUCH_BROKEN(0x6E),
        TI_LOCATION_MANAGER_FAILED_WITH_ERROR (0x6F),
        TI_BATTERY_HEALTH_STATUS_NOT_GOOD(0x70),
        TI_CHARGER_CONNECTION_NOT_DETECTED(0x71),
        TI_OUTGOING_CALL_FAILED(0x72),
        TI_GPS_DISABLED(0x73),
        TI_SATELLITES_NOT_FOUND(0x74),
        TI_MOBILE_DATA_DISABLED(0x75),
        TI_NFC_TAG_READ_FAILED(0x76),
        TI_NFC_DISABLED(0x77),
        TI_COLORS_BROKEN(0x78),
        TI_PINCH_NOT_DETECTED(0x79),
        TI_SIM_CARD_STATE_UNKNOWN (0x7A),
        TI_SIM_CARD_NOT_INSERTED (0x7B),
        TI_SIM_CARD_PIN_LOCKED (0x7C),
        TI_SIM_CARD_PUK_LOCKED (0x7D),
        TI_SIM_CARD_NETWORK_LOCKED (0x7E),
        TI_SIM_CARD_PERMANENTLY_DISABLED (0x7F),
        TI_SIM_CARD_IO_ERROR (0x80),
        TI_SIM_CARD_CARRIER_RESTRICTED (0x81),
        TI_SCREEN_BURNED (0x82),
        TI_ENABLING_BLUETOOTH_ADAPTER_FAILED (0x83),
        TI_STARTING_BLUETOOTH_DISCOVERY_FAILED (0x84),
        TI_JAILBREAK_FOUND_SYM_LINKS (0x85),
        TI_JAILBREAK_FOUND_FILES (0x86),
        TI_JAILBREAK_OPENING_CYDIA_PACKAGE (0x87),
        TI_JAILBREAK_EXTENDED_WRITE_PERMISSION (0x88),
        TI_NO_LOCATION_UPDATES_RECEIVED (0x89),
        TI_ENABLING_WIFI_FAILED (0x8A),
        TI_CONNECTING_TO_PROVIDED_WIFI_FAILED(0x8B),
        TI_CONNECTING_TO_WIFI_FAILED (0x8C),
        TI_WIFI_CONNECTED_BUT_NO_INTERNET_CONNECTION (0x8D),
        TI_MOBILE_DATA_CONNECTED_BUT_NO_INTERNET_CONNECTION (0x8E),
        TI_BIOMETRIC_AUTHENTICATION_CANCELED (0x8F),
        TI_BIOMETRIC_AUTHENTICATION_HW_NOT_PRESENT (0x90),
        TI_BIOMETRIC_AUTHENTICATION_HW_UNAVAILABLE (0x91),
        TI_BIOMETRIC_AUTHENTICATION_LOCKOUT_PERMANENT (0x92),
        TI_BIOMETRIC_AUTHENTICATION_NO_FINGERPRINTS (0x93),
        TI_BIOMETRIC_AUTHENTICATION_NO_SPACE (0x94),
        TI_BIOMETRIC_AUTHENTICATION_TIMEOUT (0x95),
        TI_BIOMETRIC_AUTHENTICATION_UNABLE_TO_PROCESS (0x96),
        TI_BIOMETRIC_AUTHENTICATION_CANCELED_BY_USER (0x97),
        TI_BIOMETRIC_AUTHENTICATION_VENDOR_ERROR (0x98),
        TI_BIOMETRIC_AUTHENTICATION_NO_PASSCODE (0x99),
        TI_BLUETOOTH_CB_MANAGER_STATE_RESETTING (0x9A),
        TI_BLUETOOTH_CB_MANAGER_STATE_UNSUPPORTED (0x9B),
        TI_BLUETOOTH_CB_MANAGER_STATE_UNAUTHORIZED (0x9C),
        TI_BLUETOOTH_CB_MANAGER_STATE_UNKNOWN (0x9D),
        TI_MALFORMED_PHONE_NUMBER (0x9E),
        TI_NO_CHANGE_IN_SCREEN_BRIGHTNESS (0x9F),
        TI_DEVICE_NOT_GENUINE (0xA0),
        TI_NFC_FIRST_TAG_INVALID (0xA1),
        TI_NFC_SESSION_TIMEOUT (0xA2),
        TI_NFC_SYSTEM_BUSY (0xA3),
        TI_NFC_RETRY_EXCEEDED (0xA4),
        TI_NFC_TAG_RESPONSE_ERROR (0xA5),
        TI_MOBILE_DATA_ENABLED_BUT_NOT_CONNECTED (0xA6),
        TI_WIRELESS_CHARGER_NOT_DETECTED(0xA7),
        TI_BIOMETRIC_AUTHENTICATION_APP_CANCELLED (0xA8),
        TI_BIOMETRIC_AUTHENTICATION_INVALID_CONTEXT (0xA9),
        TI_BIOMETRIC_AUTHENTICATION_NOT_INTERACTIVE (0xAA),
        TI_INCORRECT_LOCATION_PROVIDER (0xAB),
        TI_BIOMETRIC_AUTHENTICATION_IMAGER_DIRTY (0xAC),
        TI_BIOMETRIC_AUTHENTICATION_INSUFFICIENT (0xAD),
        TI_BIOMETRIC_AUTHENTICATION_PARTIAL (0xAE),
        TI_BIOMETRIC_AUTHENTICATION_TOO_FAST (0xAF),
        TI_BIOMETRIC_AUTHENTICATION_TOO_SLOW (0xB0),
        TI_DEVICE_CRASHES_DETECTED (0xB1),
        TI_DEVICE_NATIVE_CRASHES_DETECTED (0xB2),
        TI_DEVICE_SPRINGBOARD_CRASHES_DETECTED (0xB3),
        TI_DEVICE_KERNEL_PANICS_DETECTED (0xB4),
        TI_TEST_CASE_TIMEOUT (0xB5),
        TI_BIOMETRIC_AUTHENTICATION_FACE_ID_NOT_AVAILABLE (0xB6),
        TI_BIOMETRIC_AUTHENTICATION_FACE_ID_NOT_ENROLLED (0xB7),
        TI_CAMERA_NOT_DETECTED (0xB8),
        TI_BIOMETRIC_AUTHENTICATION_NO_BIOMETRICS (0xB9),
        TI_QWERTY_KEYBOARD_BROKEN (0xBA),
        TI_ESIM_NOT_CONFIGURED (0xBB),
        TI_SIM_CARD_NOT_PRIMARY(0xBC),
		TI_SD_CARD_NOT_MOUNTED(0xBD),
        TI_SENSOR_NOT_DETECTED(0xBE),
        TI_FORCE_TOUCH_NOT_ENABLED(0xBF),
        TI_SECURITY_UPDATES_AVAILABLE(0xC0),
        TI_TRUEDEPTH_CAMERA_BROKEN(0xC1),
        TI_DEVICE_THERMAL_STATE_SERIOUS(0xC2),
        TI_HUAWEI_ACCOUNT_ENABLED(0xC3),

        TI_BATTERY_LEVEL_BELOW_THRESHOLD(0xC4),
        TI_BATTERY_HEALTH_BELOW_THRESHOLD(0xC5),
        TI_BATTERY_HIGH_TEMPERATURE(0xC6),
        TI_BATTERY_INVALID_CAPACITY_VALUE(0xC7),

        /**
         * This second block starts at 0xD0 and leaves 0xC8 to 0xCF unassigned, so the next issue
         * added after 0xC7 cannot just take the following number without checking this block.
         */
        TI_INVALIDGRADEDATA(0xD0),
        TI_NOTENOUGHDATATOGIVEREALIABLEGRADE(0xD1),
        TI_NOBATTERYCAPACITY(0xD2),
        TI_CURRENTDEVIATION(0xD3),
        TI_TOOSMALLCHARGELEVELDROP(0xD4),
        TI_NOCURRENTMEASUREMENTS(0xD5),
        TI_SMALLCURRENTAVERAGE(0xD6),
        /**
         * This is a separate constant from TI_BATTERY_HIGH_TEMPERATURE at 0xC6 despite the similar
         * name, and likewise TI_BATTERYINVALIDCAPACITYVALUE at 0xD8 is separate from
         * TI_BATTERY_INVALID_CAPACITY_VALUE at 0xC7; each resolves from its own code only.
         */
        TI_BATTERYHIGHTEMPERATURE(0xD7),
        TI_BATTERYINVALIDCAPACITYVALUE(0xD8),
        TI_CONSTANTCURRENT(0xD9),
        TI_GRADEGIVENBYCURRENTMEASUREMENTS(0xDA),
        TI_CPUSPEEDDEVIATION(0xDB),

        TI_POWERSAVEMODE(0xDC),
        TI_DEVICECHARGING(0xDD),
        TI_STARTCHARGELEVELLOW(0xDE),
        TI_FLASHISNOTON(0xDF);


        /**
         * Holds the issue code; it is read only by this enum's toInteger and fromInteger.
         */
        private final int hexVal;

        TestIssue(final int hexVal) { this.hexVal = hexVal; }
        public static int toInteger(TestIssue value) { return value.hexVal; }
        /**
         * With 216 constants this is the longest of the scans; each code is unique, so it returns
         * the single match, or null for ints in the gaps or outside both ranges.
         */
        public static TestIssue fromInteger(final int testIssue) {

            Optional<TestIssue> instance = Arrays.stream(TestIssue.values()).filter(tc -> tc.hexVal == testIssue).findAny();
            return instance.orElse(null);
        }
    }
}
