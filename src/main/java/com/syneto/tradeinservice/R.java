package com.syneto.tradeinservice;

public final class R {
    private R() {
    }
}
