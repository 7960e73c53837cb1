/*
 * Contract the generated component fulfils so the activity base class can have ShareLogActivity's
 * fields injected.
 */
package com.syneto.piceaconnector.ui.shareLog;

public interface ShareLogActivity_GeneratedInjector {
    void injectShareLogActivity(ShareLogActivity unsafeCast);
}
