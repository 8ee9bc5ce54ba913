/*
 * Robolectric tests that run GlobalNoticeManager.checkForNotice against a MockWebServer acting as
 * an HTTPS proxy, then check what reaches the callback. setUp must run first. Each test then
 * queues exactly one response through check, which waits for the callback and returns the
 * GlobalNotice or the error string.
 */
package com.ralnetro.online.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnetro.online.model.GlobalNotice;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalNoticeManagerTest {
    private final MockWebServer server = new MockWebServer();
    private Object result;

    @Before
    public void setUp() {
        // The certificate names the host checked in the TLS handshake inside the tunnel, and is
        // both served and trusted, so no real authority is needed.
        HeldCertificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("api-v1.notice-host.example").build();
        HandshakeCertificates certificates = new HandshakeCertificates.Builder()
            .heldCertificate(certificate).addTrustedCertificate(certificate.certificate()).build();
        server.useHttps(certificates.sslSocketFactory(), true);
        // This first queued reply answers the proxy CONNECT request and then upgrades that socket
        // to TLS, so the next queued response is served inside the tunnel.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        HttpsURLConnection.setDefaultSSLSocketFactory(certificates.sslSocketFactory());
        // Routing HTTPS through the mock server as a proxy keeps the client's host name while the
        // mock server answers.
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Object check(MockResponse response) throws Exception {
        server.enqueue(response);
        GlobalNoticeManager.getInstance(RuntimeEnvironment.getApplication())
            .checkForNotice(new GlobalNoticeManager.NoticeCheckCallback() {
                public void onNoticeChecked(GlobalNotice notice) { result = notice; }
                public void onError(String error) { result = error; }
            });
        // Polls at most 1000 times with 10 ms pauses, about 10 seconds. Each pass idles the paused
        // main looper so callbacks posted there can run. Returns null if the wait times out.
        for (int i = 0; i < 1000 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void servedConfigFillsNotice() throws Exception {
        GlobalNotice notice = (GlobalNotice) check(new MockResponse().setBody(
            "{\"active\":true,\"message\":\"Down tonight\",\"gif_url\":\"g.gif\",\"contact_link\":\"t.me/x\"}"));
        assertTrue(notice.isActive());
        assertEquals("Down tonight", notice.getMessage());
        assertEquals("g.gif", notice.getGifUrl());
        assertEquals("t.me/x", notice.getContactLink());
    }

    @Test
    public void missingKeyIsParseError() throws Exception {
        // The body lacks contact_link, so it counts as a parse failure even though every other key
        // is present.
        assertEquals("Failed to parse notice data",
            check(new MockResponse().setBody("{\"active\":true,\"message\":\"m\",\"gif_url\":\"g\"}")));
    }

    @Test
    public void errorStatusIsFetchError() throws Exception {
        assertTrue(((String) check(new MockResponse().setResponseCode(404))).startsWith("Failed to fetch notice: "));
    }
}
