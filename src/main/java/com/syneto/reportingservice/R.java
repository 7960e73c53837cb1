package com.syneto.reportingservice;

/** @suppress */
public final class R {
  private R() {}
}
