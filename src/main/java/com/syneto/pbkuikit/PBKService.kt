package com.syneto.pbkuikit

/**
 * Compile-time flag; being const, callers inline it and must be rebuilt when it changes.
 */
const val USE_TEST_BRANDING = false
