/*
 * SSLSocketFactory wrapper that first records the target host on the owning loader's
 * SecurityContext, then lets the wrapped factory create the socket. The host string includes the
 * port unless the port is 443. Because recording comes first, the host is already set on the
 * SecurityContext when the socket exists. Cipher suite queries pass straight through to the
 * wrapped factory.
 */
package com.ca.client.update.sync;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Every socket creation first records its host on the owner's security context.
 */
class ValidatingSocketFactory extends SSLSocketFactory
{

    /**
     * Used only to reach the owner's package-private trustManager field.
     */
    final ClientStructureLoader owner;
    private final SSLSocketFactory delegate;

    public ValidatingSocketFactory(ClientStructureLoader owner, final SSLSocketFactory delegate)
    {
        this.owner = owner;
        this.delegate = delegate;
    }

    /**
     * Layering over an existing socket still records the host first.
     */
    @Override
    public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose)
        throws IOException
    {
        // Used when a socket that is already connected, such as one through a proxy, is layered
        // with TLS.
        owner.trustManager.setCurrentHost(withPort(host, port));
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(final String host, final int port)
        throws IOException
    {
        owner.trustManager.setCurrentHost(withPort(host, port));
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port)
        throws IOException
    {
        // With only an address given, the numeric IP text is recorded rather than a host name.
        owner.trustManager.setCurrentHost(withPort(address.getHostAddress(), port));
        return delegate.createSocket(address, port);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localAddress,
            final int localPort)
        throws IOException
    {
        owner.trustManager.setCurrentHost(withPort(host, port));
        return delegate.createSocket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress,
            final int localPort)
        throws IOException
    {
        owner.trustManager.setCurrentHost(withPort(address.getHostAddress(), port));
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    private String withPort(String host, int port)
    {
        // The default HTTPS port is left off, so ("srv", 443) gives "srv" and ("srv", 8443) gives
        // "srv:8443".
        return port != 443 ? host + ":" + port : host;
    }

}
