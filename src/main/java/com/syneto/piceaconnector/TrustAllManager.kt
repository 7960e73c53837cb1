/*
 * Implements an X509TrustManager that passes client and server chain checks to the platform's
 * default trust manager, so any rejection it throws reaches the caller unchanged.
 */
package com.syneto.piceaconnector

import java.security.KeyStore
import java.security.cert.X509Certificate

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TrustAllManager : X509TrustManager {

    // Platform trust manager that performs the actual certificate validation
    private val defaultTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Passing a null KeyStore makes the factory use the system's default trust store.
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        // Reports no accepted issuers, whatever the default trust manager trusts.
        return emptyArray()
    }

    override fun checkClientTrusted(x509Certificates: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkClientTrusted(x509Certificates, authType)
    }

    override fun checkServerTrusted(x509Certificates: Array<X509Certificate>, authType: String) {
        defaultTrustManager.checkServerTrusted(x509Certificates, authType)
    }
}
