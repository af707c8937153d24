/*
 * Supplies SecureHttpClient with a key store read from an embedded Base64 string and a password
 * built in code, so every connection made through this client uses that key store. BillingManager
 * picks this client for requests at API level 8 and below.
 */
package com.billing;

import android.util.Base64;

import com.mirezo.core.http.SecureHttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.params.HttpParams;

public class CertHttpClient extends SecureHttpClient {
    /**
     * Decoded on every openKeyStore call. Its content has to stay in a format that the
     * superclass's key store loading accepts.
     */
    private static String encodedCertificate = "AAAAAQAAABT07RwuudrzGMQFghWbCF8AnyK7qQAABh0BAAZyb290Y2EAAAE9bz4K/gAAAAAABVguNTA5AAADWDCCA1QwggI8oAMCAQICAwI0VjANBgkqhkiG9w0BAQUFADBCMQswCQYDVQQGEwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEbMBkGA1UEAxMSR2VvVHJ1c3QgR2xvYmFsIENBMB4XDTAyMDUyMTA0MDAwMFoXDTIyMDUyMTA0MDAwMFowQjELMAkGA1UEBhMCVVMxFjAUBgNVBAoTDUdlb1RydXN0IEluYy4xGzAZBgNVBAMTEkdlb1RydXN0IEdsb2JhbCBDQTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANrMGGMw/fQXIxpWflvfPGw45HG3eJHUvKHYTPioQ7YD6U0hBwiI2lgvZjkpvQV4i5046AW3an5xpObEYKaw74DkiSgPniXW7YPzraaRx5jJQhg1FJ2tmEaSLk/K8YdDwRaVVy1Q74ktgHpXrfLuX2vSAI25FPgUFTXZwEaje3LIkb/JVSvN0Jc+nCZkzN/Ogxlxyk7m1NV7qRnNVd7I7NJeOFPlXE+MLf5QIzb8ZubLjqQ5GQC3lQI5kQsO/jgu0R0FmvZNPm8PBx2vLB6PYDni+jZTEznUXiYr2z2oFL0y6xgDKFIEceWrMz3hOLsHNoRinHnqFjD0X8Ar6HFr5PkCAwEAAaNTMFEwDwYDVR0TAQH/BAUwAwEB/zAdBgNVHQ4EFgQUwHqYaI2J+6sFZAwRfap9ZbjKzE4wHwYDVR0jBBgwFoAUwHqYaI2J+6sFZAwRfap9ZbjKzE4wDQYJKoZIhvcNAQEFBQADggEBADXjKWrlL11UjilQlJ+ZGhTkj3gqYpSiJ2ee0M8aXkfpwbKkz91BGgVOm0vuSm9VUrMkoTcK62R2Ki4s8/07dZC/+nHYxz030rUFlWK5pt6JPTZ7OHdIl6ymII8upskMwrKZRQDHzhFRIiLgpeq2FUgJZOpeT3T3BT7HilIM2xW0vW2b5caxVGip42mQtpqlD7i5PyB9rkq1uJzkHbar5pSlwceDrdv1J4cOBGzV/92gXe2HUrcrFQKuOaZqdOnaxOe8TTQeqVxNM1+SCS+IZl13l8cddhOp1eXxFgkRNdWs2yRxcCyYVgvZF7TR41ErXnXo1dDcTzTtwgVmgKHL5jMAtp7ml5Ms61US0I7dwcIA/exue5I=";

    public CertHttpClient() {
        // Empty is OK
    }

    public CertHttpClient(HttpParams httpParams) {
        super(httpParams);
    }

    @Override
    protected InputStream openKeyStore() {
        // Returns a new stream on each call, so the superclass can read and close it without
        // affecting later loads.
        return new ByteArrayInputStream(Base64.decode(encodedCertificate, Base64.DEFAULT));
    }

    @Override
    protected char[] getKeyStorePassword() {
        // Builds the eight-character password by computing each character from its index rather
        // than storing a literal. Changing the length or the formula stops the embedded key store
        // from loading.
        char[] p = new char[8];
        for (int i = 0; i < p.length; ++i) {
            p[i] = (char) (i + '0' + 1);
        }
        return p;
    }
}
