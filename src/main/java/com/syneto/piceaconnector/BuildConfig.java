package com.syneto.piceaconnector;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.syneto.piceaconnector";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "storeGeneric";

  public static final int VERSION_CODE = 56994;

  public static final String VERSION_NAME = "2025.10.1";

  public static final int BUILD = 6994;

  public static final String FLAVOR_tier = "store";

  public static final String FLAVOR_maker = "generic";

  // The settings picea.base.url and picea.service.url (system properties) point these at other servers.
  public static final String BASE_URL = System.getProperty("picea.base.url", "https://api.vendor.example");

  public static final String SERVICE_URL = System.getProperty("picea.service.url", "https://services.vendor.example");

  public static final boolean ALPHA = false;

  public static final boolean BETA = false;

  public static final boolean ENTERPRISE = false;

  public static final String VALIDATION_TOKEN = "YOUR_VALIDATION_TOKEN";

  public BuildConfig() { }
}
