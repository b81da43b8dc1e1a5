/*
 * Checks that RestClient's HTTPS accepts the certificate in the app's own key store and refuses a
 * freshly made one. The BackOfficeServer must answer 200. A second HTTPS server presents a
 * self-signed certificate that is valid for the same host name. The call to it must throw
 * IOException before any request reaches its handler.
 */
package com.melrelio.pocketnet.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An HTTPS server for the configuration server's name, with a certificate of its own. */
    private HttpsServer stranger(AtomicInteger hits) throws Exception {
        // The key store is written under the temporary folder, which the rule deletes after the
        // test.
        File store = new File(folder.getRoot(), "stranger.p12");
        // The JDK's keytool generates a self-signed RSA key whose CN and SAN match the
        // configuration host. Only the issuer differs, so the host name check alone cannot refuse
        // it.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stranger", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=config-api.example", "-ext", "SAN=dns:config-api.example", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "stranger", "-keypass", "stranger").inheritIO().start();
        // The keytool process must exit with 0 before its key store is loaded.
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "stranger".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stranger".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, because this context serves the server side.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ex -> {
            // The handler runs only after a completed handshake, so the hit count shows whether
            // any request got through.
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        return server;
    }

    private static RestClient configCall(int port) {
        RestClient client = new RestClient("https://config-api.example:" + port + "/tabletconfig");
        // The configuration call sends basic authentication with this key and value.
        client.setBasicAuthKey("metro-cab");
        client.setBasicAuthValue("tablet-7731");
        return client;
    }

    /** https trusts the certificate in the app's own key store, and not one that is only valid for the name. */
    @Test
    public void httpsTrustsTheBundledCertificateAndRefusesOthers() throws Exception {
        // BackOfficeServer listens on a free port and answers from the JSON file.
        BackOfficeServer trusted = new BackOfficeServer(0, Path.of("stubs/backoffice.json"));
        trusted.start();
        AtomicInteger hits = new AtomicInteger();
        HttpsServer stranger = stranger(hits);
        try {
            RestClient ok = configCall(trusted.getPort());
            ok.Execute(RestClient.RequestMethod.GET_W_BASIC);
            assertEquals(200, ok.getResponseCode());

            try {
                configCall(stranger.getAddress().getPort()).Execute(RestClient.RequestMethod.GET_W_BASIC);
                fail("the stranger's certificate was trusted");
            } catch (IOException expected) {
                // The handshake fails. Here (httpclient 4.0's socket factory over Conscrypt) that
                // shows as a closed socket rather than as an SSLHandshakeException.
            }
            // Zero hits shows that the refusal happened during the handshake, before any request
            // was sent.
            assertEquals(0, hits.get());
        } finally {
            // Both servers are stopped even when an assertion fails, so their ports are released.
            stranger.stop(0);
            trusted.stop();
        }
    }
}
