/*
 * An SSLSocketFactory that delegates every call to an inner factory taken from a "TLS" SSLContext,
 * and passes each created socket through restrictToTls12. The no-argument constructor builds the
 * context with the provider's default key and trust managers. The stream constructor builds a
 * keystore from the X.509 certificates in the stream, so connections trust only those certificates
 * as anchors. The cipher-suite queries pass straight through unchanged.
 */
package com.mivitra.analytics.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * The delegate set by either constructor. It is public and mutable, so replacing it changes
     * what every createSocket overload returns.
     */
    public SSLSocketFactory socketFactory;

    public TLSSocketFactory() throws SSLException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Passing null for all three arguments makes JSSE use its default key managers, trust
            // managers and SecureRandom.
            context.init(null, null, null);
            socketFactory = context.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Both checked setup failures surface as SSLException carrying only the original
            // message.
            throw new SSLException(e.getMessage());
        }
    }

    /**
     * Restricts the enabled protocols of an SSLSocket to TLS 1.2; other sockets are returned unchanged.
     * @param socket is the socket being created
     * @return the socket itself
     */
    private Socket restrictToTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;

            // The list is copied into an ArrayList because the list from Arrays.asList is
            // fixed-size, and removing from it in retainAll would throw
            // UnsupportedOperationException.
            List<String> protocols = new ArrayList<>(Arrays.asList(sslSocket.getSupportedProtocols()));

            // For example, supported [TLSv1, TLSv1.1, TLSv1.2] becomes [TLSv1.2]. If the socket
            // does not support TLSv1.2, the list becomes empty and no protocol is enabled.
            protocols.retainAll(Collections.singletonList("TLSv1.2"));

            sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
        }
        return socket;
    }

    // All the methods for createSocket have to call restrictToTls12()

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layered overload: wraps an already connected socket, and autoClose decides whether
        // closing the TLS socket also closes s.
        return restrictToTls12(socketFactory.createSocket(s,host,port,autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return socketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return restrictToTls12(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return restrictToTls12(socketFactory.createSocket(host, port, localHost, localPort));
    }

    /**
     * Trusts only the X.509 certificates read from the given stream. The stream is closed afterwards.
     *
     * @param localCerAssetIs stream holding the certificates
     * @throws SSLException if the certificates or the TLS context cannot be set up
     */
    public TLSSocketFactory(InputStream localCerAssetIs) throws SSLException {

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty keystore. A KeyStore must be loaded before
            // setCertificateEntry, or the call throws KeyStoreException.
            keyStore.load(null, null);

            // Reads every certificate in the stream, not just the first.
            Collection<? extends Certificate> caCerts = cf.generateCertificates(localCerAssetIs);

            for (Certificate cert : caCerts) {
                if (cert instanceof X509Certificate) {
                    // The subject DN is used as the alias, so two certificates with the same
                    // subject share one alias and the later one replaces the earlier one.
                    keyStore.setCertificateEntry(((X509Certificate) cert).getSubjectDN().getName(), cert);
                }
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            // Only the trust side is customised; the null key managers mean no client certificate
            // is configured.
            context.init(null, tmf.getTrustManagers(), null);
            socketFactory = context.getSocketFactory();
        } catch (Exception e) {
            // Any failure, from parsing through context setup, becomes an SSLException with only
            // the message kept.
            throw new SSLException(e.getMessage());
        } finally {
            try {
                // The stream is closed on both success and failure; a null stream would throw
                // NullPointerException here, which is caught so it cannot replace the
                // SSLException.
                localCerAssetIs.close();
            } catch (IOException | NullPointerException ignored) {}
        }

    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return restrictToTls12(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return restrictToTls12(socketFactory.createSocket(address, port, localAddress, localPort));
    }

}
