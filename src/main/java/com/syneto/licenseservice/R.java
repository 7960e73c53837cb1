package com.syneto.licenseservice;

public final class R {
    private R() {}
}
