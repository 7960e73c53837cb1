package com.syneto.helpermodule;

public final class R {
    private R() {
    }
}
