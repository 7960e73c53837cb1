package com.syneto.mmrservice;

public final class R {

    // Can't be instantiated
    private R() {
    }
}
