/*
 * X509TrustManager that hands every client check, server check and accepted-issuer query to the
 * platform's default trust manager.
 */
package app.network

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class PlatformTrustManager : X509TrustManager {


    /**
     * Created lazily on first use from the default algorithm with a null KeyStore, which selects
     * the system trust store; if no X509 manager is returned, first() throws at that point.
     */
    private val platformTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }


    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        platformTrustManager.checkClientTrusted(chain, authType)
    }


    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        platformTrustManager.checkServerTrusted(chain, authType)
    }


    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return platformTrustManager.acceptedIssuers;
    }
}
