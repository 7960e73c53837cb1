/*
 * Empty final class with no fields or methods, so it holds no state.
 */
package com.syneto.mmrservice;

public final class DeviceInformation$$ExternalSyntheticBackport12 {}
