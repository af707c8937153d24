package com.mirezo.core.http;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Arrays;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Subclass should implement methods that provide private keys and certifications, in order to
 * support multiple https server certification. If you do not need secure connection, you can
 * use {@link DefaultHttpClient} directly.
 * 
 */
public abstract class SecureHttpClient extends DefaultHttpClient {

    /**
     * Create an HttpClient with the default supported <code>HttpParams</code>.
     */
    public SecureHttpClient() {
    }

    /**
     * Create an HttpClient with the given <code>params</code>.
     */
    public SecureHttpClient(HttpParams params) {
        super(params);
    }

    /**
     * Subclass should provide an available private key to support https connection.
     * 
     * @return an opened key stored as BKS format.
     */
    protected abstract InputStream openKeyStore();

    /**
     * Subclass should provide the password for the private key.
     * 
     * @return the password of key stream
     * @see #openKeyStore()
     */
    protected abstract char[] getKeyStorePassword();

    /**
     * Plain http uses port 80. https uses 443, trusting only the certificates in the subclass's
     * BKS store, with strict hostname checks. SingleClientConnManager holds one connection at a
     * time.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", createSslSocketFactory(), 443));

        return new SingleClientConnManager(getParams(), registry);
    }

    private SSLSocketFactory createSslSocketFactory() {
        try {
            KeyStore trustStore = KeyStore.getInstance("BKS");
            InputStream in = openKeyStore();
            // Starts as an empty array so the finally block can wipe it even if
            // getKeyStorePassword throws.
            char[] password = new char[0];
            try {
                password = getKeyStorePassword();
                trustStore.load(in, password);
            } finally {
                // Wipes the array the subclass returned, so the subclass should hand out a fresh
                // one on each call. The key store stream is always closed here.
                Arrays.fill(password, '\0');
                in.close();
            }

            SSLSocketFactory factory = new SSLSocketFactory(trustStore);
            factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            return factory;
        } catch (Exception e) {
            // Any setup failure becomes an Error, which catch (Exception) blocks won't intercept.
            throw new AssertionError(e);
        }
    }

}
