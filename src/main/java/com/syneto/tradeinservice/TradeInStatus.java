/*
 * Enumerates trade-in result codes, each tied to a fixed integer, and converts between a constant
 * and its integer in both directions.
 */
package com.syneto.tradeinservice;

public enum TradeInStatus {

    UNKNOWN(-2),
    INTERNAL_ERROR(-1),
    OK(0),
    MULTIPLE_VENDORS_ERROR(1000),
    SIGNATURE_ERROR(2000),
    UNKNOWN_VENDOR_ID(2001),
    INVALID_PARAMETERS(2002),
    UNKNOWN_COMMAND(2004),
    INVALID_JSON(2005),
    NO_PRICE_FOR_DEVICE(2006),
    SERVER_ERROR(2008),
    NO_VENDOR_FOR_CUSTOMER(2009),
    MORE_TESTS_REQUIRED(2010),
    INVALID_OFFER_ID(2011),
    OFFER_EXPIRED(2012),
    CURRENCY_NOT_SUPPORTED(2013),
    NO_VALID_OFFERS(2015),
    ERASURE_REQUIRED(2018),
    INVALID_ANSWER(2019),
    SWITCH_REQUIRED(2020),
    ALREADY_REGISTERED(2021),
    REQUEST_REJECTED(2022),
    CAMPAIGN_REJECTED(2023),
    CAMPAIGN_REJECTED_INVALID_INPUT(2024);

    private final int hexVal;

    TradeInStatus(int hexVal) {
        this.hexVal = hexVal;
    }

    /**
     * Returns the code stored for the constant; for example OFFER_EXPIRED gives 2012.
     */
    public static int toInteger(TradeInStatus operation) {
        return operation.hexVal;
    }

    /**
     * Scans values() in order; an integer that no constant holds, such as 2003, maps to UNKNOWN
     * rather than null.
     */
    public static TradeInStatus fromInteger(int x) {
        for (TradeInStatus op : TradeInStatus.values()) {
            if (op.hexVal == x) {
                return op;
            }
        }
        return UNKNOWN;
    }
}
