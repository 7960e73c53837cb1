/*
 * Holds nine public string constants named as report JSON keys, such as license, transaction_id
 * and tac. The private constructor keeps the class from being instantiated, so the constants are
 * read statically.
 */
package com.syneto.reportingservice;

/** @suppress */
public final class ReportJSONKey {
  public static final String LICENSE = "license";
  public static final String USER = "user";
  public static final String VERSION = "version";
  public static final String OPERATION_TRANSACTION_ID = "transaction_id";
  public static final String OPERATION_CUSTOM_FIELDS = "custom_fields";
  public static final String DATA_TYPE = "type";
  public static final String DATA_FORMAT = "format";
  public static final String DATA_VALUE = "value";
  public static final String DEVICE_TAC_CODE = "tac";

  private ReportJSONKey() {}
}
