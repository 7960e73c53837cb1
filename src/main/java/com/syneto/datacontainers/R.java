package com.syneto.datacontainers;

public final class R {
  private R() {}
}
