/*
 * Gives OTFService an X509TrustManager it can pass to its HTTP client builder, with each check
 * forwarded unchanged to the first X509 manager of the default factory.
 */
package com.syneto.piceaconnector;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Delegates certificate checks to the platform's default trust store
class PlatformTrustManager implements X509TrustManager {
    final OTFService service;
    private final X509TrustManager delegate;

    PlatformTrustManager(OTFService service) {
        this.service = service;
        this.delegate = findDefaultTrustManager();
    }

    /**
     * A null KeyStore makes the factory use the system's default trust anchors. If no X509 manager
     * is found, or the factory fails, an IllegalStateException is thrown, so construction fails.
     */
    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new IllegalStateException("Default trust manager unavailable", e);
        }
        throw new IllegalStateException("Default trust manager unavailable");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the delegate, for a chain that doesn't validate, propagates
        // unchanged.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
