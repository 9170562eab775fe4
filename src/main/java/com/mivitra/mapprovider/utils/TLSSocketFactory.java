package com.mivitra.mapprovider.utils;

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

/**
 * SSL socket factory that delegates socket creation to an internal factory.
 *
 * How it works:
 * Modify the sockets used for connections, calling SSLSocket.setEnabledProtocols()
 * so that the only protocol enabled is TLSv1.2.
 */
public class TLSSocketFactory extends SSLSocketFactory {

	/**
	 * All socket and cipher-suite calls go through this factory. Both constructors set it, so it
	 * is non-null once a constructor returns normally.
	 */
	public SSLSocketFactory delegate;

    /**
     * Default constructor.
     *
     * @throws SSLException if failed to create the internal SSL factory
     */
    public TLSSocketFactory() throws SSLException {
        try {
            // Null key managers, trust managers and random source mean the platform defaults are
            // used, so this factory trusts the same servers the system trusts.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);

            delegate = context.getSocketFactory();

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Checked setup errors are rethrown as SSLException, so callers handle a single
            // exception type.
            throw new SSLException(e.getMessage());
        }
    }

    /**
     * Creates a factory that trusts the X.509 certificates read from the given stream.
     * The stream is closed afterwards.
     *
    * @param stream input stream with the server SSL certificate file
    * @throws SSLException if failed to create the internal SSL factory
    */
    public TLSSocketFactory(InputStream stream) throws SSLException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store. A KeyStore must be loaded before any entry
            // can be set.
            keyStore.load(null, null);

            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certs = certFactory.generateCertificates(stream);
            for (Certificate cert : certs) {
                // Only X.509 certificates are added. The subject name is the alias, so if two
                // certificates share a subject, only the later one is kept.
                if (cert instanceof X509Certificate) {
                    X509Certificate x509Certificate = (X509Certificate) cert;
                    keyStore.setCertificateEntry(x509Certificate.getSubjectDN().getName(), cert);
                }
            }

            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust managers see only the certificates read from the stream, not the
            // platform's trusted roots.
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            delegate = context.getSocketFactory();

        } catch (Exception e) {
            throw new SSLException(e.getMessage());
        } finally {
            // This runs whether or not loading succeeded. Errors from closing are dropped so they
            // cannot replace the constructor's outcome.
            try { stream.close(); } catch (IOException | NullPointerException ignore) {}
        }
    }

    /**
     *
     * @param socket source socket to be used
     * @return the same socket; if it is an SSL socket, only TLSv1.2 is left enabled
     */
    private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
        	SSLSocket sslSocket = (SSLSocket) socket;
        	List <String> protocols =
                    new ArrayList<>(Arrays.asList(sslSocket.getSupportedProtocols()));
        	// For example, supported [TLSv1, TLSv1.1, TLSv1.2] becomes [TLSv1.2]. If TLSv1.2 is
        	// not supported, an empty array is set.
        	protocols.retainAll(Collections.singletonList("TLSv1.2"));
        	sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
        }
        // Sockets that are not SSL sockets come back unchanged.
        return socket;
    }

	@Override
	public String[] getDefaultCipherSuites() {
		// Cipher suites are passed through untouched; only the protocol list is narrowed.
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// This layers TLS over an existing socket. With autoClose set, the underlying socket
		// closes together with the returned one.
		Socket ss = delegate.createSocket(socket, host, port, autoClose);
		return enableTls12(ss);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		Socket ss = delegate.createSocket(host, port);
		return enableTls12(ss);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException {
		Socket ss = delegate.createSocket(host, port, localHost, localPort);
		return enableTls12(ss);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket ss = delegate.createSocket(host, port);
		return enableTls12(ss);
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		Socket ss = delegate.createSocket(address, port, localAddress,
				localPort);
		return enableTls12(ss);
	}
}
