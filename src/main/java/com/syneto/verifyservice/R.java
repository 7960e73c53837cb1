package com.syneto.verifyservice;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int verify_check_HuaweiAccountCheck_SelectHuaweiAccount = 2131887531;

    }

    public static final class style {
        private style() {
        }

        public static int Theme_Transparent = 2131952152;
    }
}
