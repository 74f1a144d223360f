/*
 * Tests the in-app updater end to end against a local HTTPS server: a download whose checksum and
 * signing certificate are verified before the package installer starts, failures reported as
 * downloadFailed events that also delete the file, URLs rejected before any download, and
 * cancellation when the activity is destroyed. Before each test the server starts and the app
 * registers the three download listeners, so event lines and call results share AppRun's output.
 */
package com.lanrafen.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Runs the updater against an HTTPS server on this machine, named api.updates.example by the hosts file. */
@RunWith(RobolectricTestRunner.class)
public class InAppUpdaterPluginTest {
    /**
     * Body of every non-redirect response: 50000 bytes, each set to 7 before every test.
     */
    private final byte[] apk = new byte[50000];
    /**
     * Holds the /slow response after its first 10000 bytes until a test or stopServer counts it
     * down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpsServer server;
    private String base;
    private final AppRun run = new AppRun();
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        Arrays.fill(apk, (byte) 7);
        // One keystore serves as both the server key and the trust store; making it the default
        // socket factory lets HttpsURLConnection clients in this process accept the server's
        // certificate.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/updates.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // Bound to the loopback address on a free port; base reaches it by host name rather than
        // by IP.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Redirects to a different host, for the redirect-target check.
            if (path.equals("/moved")) {
                exchange.getResponseHeaders().add("Location", "https://downloads.elsewhere.example/app.apk");
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(200, apk.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    // The first 10000 of 50000 bytes are flushed on their own, which the test
                    // expects as progress of 20 percent: 10000 * 100 / 50000.
                    body.write(apk, 0, 10000);
                    body.flush();
                    // Only /slow waits here, leaving the download at 10000 bytes until release is
                    // counted down.
                    if (path.equals("/slow")) release.await();
                    body.write(apk, 10000, apk.length - 10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.close();
        });
        server.start();
        base = "https://api.updates.example:" + server.getAddress().getPort();
        activity = run.start();
        run.call("InAppUpdater.addListener {\"eventName\":\"downloadFailed\"}");
        run.call("InAppUpdater.addListener {\"eventName\":\"downloadComplete\"}");
        run.call("InAppUpdater.addListener {\"eventName\":\"downloadProgress\"}");
    }

    @After
    public void stopServer() {
        // Released first so a handler blocked on /slow can finish instead of holding up the
        // server's stop.
        release.countDown();
        server.stop(0);
    }

    /**
     * Starts a download, waits up to 20 seconds for the output to go quiet and returns the last
     * printed line, the outcome of the download.
     */
    private String download(String path, String sha256) throws Exception {
        run.call("InAppUpdater.downloadAndInstall {\"url\":\"" + base + path + "\",\"sha256\":\"" + sha256 + "\"}");
        run.settle(20000);
        return run.out.get(run.out.size() - 1);
    }

    /**
     * Gives the installed package and the archive at cache path ova-update.apk the given
     * certificates, so the plugin's signature comparison sees them.
     */
    private void signInstalledAndArchive(String installedCert, String archiveCert) throws Exception {
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo("com.lanrafen.mobile").signingInfo = signedBy(installedCert);
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.lanrafen.mobile";
        archive.signingInfo = signedBy(archiveCert);
        shadowOf(pm).setPackageArchiveInfo(new File(activity.getCacheDir(), "ova-update.apk").getAbsolutePath(), archive);
    }

    private static SigningInfo signedBy(String cert) {
        SigningInfo info = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info).setSignatures(new Signature[] {new Signature(cert)});
        return info;
    }

    @Test
    public void downloadVerifiesThenStartsTheInstaller() throws Exception {
        signInstalledAndArchive("0a0b", "0a0b");
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk));
        // The checksum is passed in upper case and still accepted; the last line is the installer
        // intent on a file provider URI with the package archive type.
        assertEquals("started android.intent.action.VIEW content://com.lanrafen.mobile.fileprovider/cache/ova-update.apk"
                + " application/vnd.android.package-archive", download("/app.apk", sha.toUpperCase()));
        assertEquals("downloadComplete -> resolve {\"completed\":true}", run.out.get(run.out.size() - 2));
        // The call itself resolves first, before any progress event.
        assertEquals("InAppUpdater.downloadAndInstall -> resolve {}", run.out.get(0));
        assertTrue(run.out.contains("downloadProgress -> resolve {\"percent\":20,\"downloaded\":10000,\"total\":50000}"));
        assertTrue(run.out.contains("downloadProgress -> resolve {\"percent\":100,\"downloaded\":50000,\"total\":50000}"));

        // cleanup is expected to delete the downloaded file.
        run.call("InAppUpdater.cleanup {}");
        assertFalse(new File(activity.getCacheDir(), "ova-update.apk").exists());
    }

    @Test
    public void failedChecksFailTheDownloadAndDropTheFile() throws Exception {
        signInstalledAndArchive("0a0b", "0c0d");
        // A digest of the right length but wrong value fails the checksum; since the certificates
        // differ, the next download fails at the signature check.
        assertEquals("downloadFailed -> resolve {\"error\":\"Checksum mismatch\"}", download("/app.apk", "ab".repeat(32)));
        assertEquals("downloadFailed -> resolve {\"error\":\"Untrusted APK signature\"}", download("/app.apk", "not hex"));
        assertFalse(new File(activity.getCacheDir(), "ova-update.apk").exists());
        // The redirect to another host is refused rather than followed.
        assertEquals("downloadFailed -> resolve {\"error\":\"Untrusted redirect target\"}", download("/moved", ""));
    }

    @Test
    public void untrustedUrlsAreRejected() throws Exception {
        // Each bad URL is rejected on the call itself, with no download event.
        run.call("InAppUpdater.downloadAndInstall {}");
        run.call("InAppUpdater.downloadAndInstall {\"url\":\"http://api.updates.example/app.apk\"}");
        run.call("InAppUpdater.downloadAndInstall {\"url\":\"https://sub.api.updates.example/app.apk\"}");
        assertEquals(Arrays.asList(
                "InAppUpdater.downloadAndInstall -> reject {\"message\":\"URL is required\"}",
                "InAppUpdater.downloadAndInstall -> reject {\"message\":\"Untrusted update URL\"}",
                "InAppUpdater.downloadAndInstall -> reject {\"message\":\"Untrusted update URL\"}"), run.out);
    }

    @Test
    public void destroyingTheActivityCancelsTheDownload() throws Exception {
        run.call("InAppUpdater.downloadAndInstall {\"url\":\"" + base + "/slow\"}");
        run.settle(20000);
        // Destroying the activity while /slow is held is expected to end the download with a
        // cancelled event once the server is released.
        run.call("destroy");
        release.countDown();
        run.settle(20000);
        assertEquals("downloadFailed -> resolve {\"error\":\"Download cancelled\"}", run.out.get(run.out.size() - 1));
    }
}
