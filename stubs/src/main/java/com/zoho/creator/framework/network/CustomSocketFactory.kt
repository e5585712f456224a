// Stand-in for the SDK's SSL socket factory: the platform's TLS sockets, plus the user's consent for hosts whose certificate is not trusted.
package com.zoho.creator.framework.network

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

class CustomSocketFactory : SSLSocketFactory() {

    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory

    /** Asks the user once per host whether to trust it; [listener] hears the answer (positive at once when already trusted). */
    fun showConsentForInvalidSSLCertificateIfRequired(context: Context, host: String, listener: DialogInterface.OnClickListener) {
        if (host in consentedHosts) {
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE)
            return
        }
        AlertDialog.Builder(context)
            .setMessage("The certificate of $host is not trusted. Connect anyway?")
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                consentedHosts.add(host)
                listener.onClick(dialog, which)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, which -> listener.onClick(dialog, which) }
            .show()
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites
    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket = delegate.createSocket(s, host, port, autoClose)
    override fun createSocket(host: String?, port: Int): Socket = delegate.createSocket(host, port)
    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket = delegate.createSocket(host, port, localHost, localPort)
    override fun createSocket(host: InetAddress?, port: Int): Socket = delegate.createSocket(host, port)
    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket = delegate.createSocket(address, port, localAddress, localPort)

    companion object {
        internal val consentedHosts = HashSet<String>()
    }
}
