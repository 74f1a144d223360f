/*
 * Downloads an APK update from an allow-listed HTTPS host on a background thread, verifies it and
 * hands it to the system package installer. downloadAndInstall validates the request, resolves the
 * JS call at once and starts fetchApk; after that, outcomes reach JS only as downloadProgress,
 * downloadFailed and downloadComplete events posted to the main thread. fetchApk follows redirects
 * by hand, re-checking each hop against the allow list. It streams the body into one cache file
 * while hashing it, then checks an optional SHA-256 value, and checks that the archive's package
 * name and signing certificates match the installed app. Only when both checks pass does the main
 * thread announce completion and launch the installer through a FileProvider URI. The cache file
 * name is fixed, so cleanup and each new download remove the previous file.
 */
package com.lanrafen.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@CapacitorPlugin(name = "InAppUpdater")
public class InAppUpdaterPlugin extends Plugin {

    private static final String TAG = "InAppUpdater";
    private static final String APK_FILENAME = "ova-update.apk";
    /**
     * openWithRedirects makes at most MAX_REDIRECTS + 1 requests, which is four with a value of 3.
     */
    private static final int MAX_REDIRECTS = 3;

    // Белый список разрешённых хостов для скачивания обновлений. URL без HTTPS
    // или с чужого хоста не принимается.
    private static final String[] ALLOWED_HOSTS = {
        "api.updates.example",
        "storage.yandexcloud.net",
    };

    /**
     * Progress, failure and completion events are posted through this handler, so listeners are
     * notified on the main thread while the download runs on its own thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because handleOnDestroy writes it on one thread while the download loop reads it on
     * the worker thread. It is cleared at the start of each new download.
     */
    private volatile boolean cancelled = false;
    /** The running download; a second one would write the same cache file under it. */
    private Thread downloadThread;

    @PluginMethod
    public void downloadAndInstall(PluginCall call) {
        String url = call.getString("url");
        if (url == null || url.isEmpty()) {
            call.reject("URL is required");
            return;
        }
        if (!isAllowedUrl(url)) {
            Log.w(TAG, "Отклонён недоверенный URL обновления");
            call.reject("Untrusted update URL");
            return;
        }
        // An absent or malformed hash becomes null, which turns the checksum step off instead of
        // rejecting the call.
        String sha256 = normalizeHex(call.getString("sha256"));
        if (downloadThread != null && downloadThread.isAlive()) {
            call.reject("Download already in progress");
            return;
        }

        // Removes any earlier APK before the new download writes the same path. It comes after the
        // in-progress check, so the file of a running download is not deleted under it.
        cleanupApk();
        cancelled = false;

        Log.d(TAG, "Starting download");
        // Resolves the call as soon as the download is launched; every later outcome, failure
        // included, arrives only as a listener event.
        call.resolve();

        // The thread is kept so that the next call can tell whether a download is still alive.
        downloadThread = new Thread(() -> fetchApk(url, sha256));
        downloadThread.start();
    }

    @PluginMethod
    public void cleanup(PluginCall call) {
        cleanupApk();
        call.resolve();
    }

    @Override
    public void handleOnDestroy() {
        // Only sets the flag. The worker sees it after its next read returns, then deletes the
        // partial file and reports a cancellation.
        cancelled = true;
        super.handleOnDestroy();
    }

    // ─── Скачивание ───────────────────────────────────────────────

    private void fetchApk(String url, String sha256) {
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;

        try {
            // A null connection means a redirect had no Location header, pointed outside the allow
            // list, or ran past the redirect limit. All three cases are reported as an untrusted
            // redirect.
            connection = openWithRedirects(url);
            if (connection == null) {
                sendFailed("Untrusted redirect target");
                return;
            }

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String msg = "HTTP " + responseCode + " " + connection.getResponseMessage();
                sendFailed(msg);
                return;
            }

            // getContentLength returns -1 when the server sends no length, which turns off
            // percentage progress below.
            long total = connection.getContentLength();
            input = connection.getInputStream();

            File apkFile = getApkFile();
            File parentDir = apkFile.getParentFile();
            if (parentDir != null) parentDir.mkdirs();

            output = new FileOutputStream(apkFile);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int lastPercent = -1;
            int bytesRead;

            while ((bytesRead = input.read(buffer)) != -1) {
                // Checked once per chunk. The partial file is closed before it is deleted, and
                // output is set to null so the finally block does not close it a second time.
                if (cancelled) {
                    output.close();
                    output = null;
                    apkFile.delete();
                    sendFailed("Download cancelled");
                    return;
                }

                output.write(buffer, 0, bytesRead);
                // Hashing each chunk as it is written avoids a second pass over the file for the
                // checksum.
                digest.update(buffer, 0, bytesRead);
                downloaded += bytesRead;

                if (total > 0) {
                    // Sends progress only when the integer percent changes: 1,500,000 of 3,000,000
                    // bytes gives 50, and later chunks that still give 50 send nothing.
                    // Multiplying by 100 before dividing keeps integer division from truncating
                    // 1,500,000/3,000,000 to 0.
                    int percent = (int) (downloaded * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        sendProgress(percent, downloaded, total);
                    }
                }
            }

            output.flush();
            // Closes the file before verification because the package manager reads the archive
            // from disk by its path.
            output.close();
            output = null;

            // Проверка sha256 целостности: если ожидаемый hash задан — файл обязан
            // ему соответствовать, иначе APK не ставим.
            String actualSha = toHex(digest.digest());
            // Plain string equality works because both sides are lower-case hex: normalizeHex
            // lowers the expected value and toHex emits lower case.
            if (sha256 != null && !sha256.equals(actualSha)) {
                Log.w(TAG, "sha256 не совпал — файл удалён");
                apkFile.delete();
                sendFailed("Checksum mismatch");
                return;
            }

            // Runs even when no checksum was supplied, so every file that reaches the installer
            // must match the app's own package name and signing certificates.
            if (!isTrustedApk(apkFile)) {
                Log.w(TAG, "Подпись/пакет APK не совпали с установленным — файл удалён");
                apkFile.delete();
                sendFailed("Untrusted APK signature");
                return;
            }

            Log.d(TAG, "Download complete: " + apkFile.length() + " bytes");
            // Runs completion and installation on the main thread, where notifyDownloadComplete
            // starts the installer activity.
            mainHandler.post(this::notifyDownloadComplete);

        } catch (Exception e) {
            Log.e(TAG, "Download error", e);
            // Any exception, timeouts and I/O errors included, reaches JS as "ExceptionName:
            // message".
            sendFailed(e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            // Closes each resource only if it was opened and not already closed. Close errors are
            // ignored so they cannot replace the outcome already reported.
            if (output != null) {
                try { output.close(); } catch (Exception ignored) {}
            }
            if (input != null) {
                try { input.close(); } catch (Exception ignored) {}
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ─── Установка ────────────────────────────────────────────────

    private void installApk() {
        try {
            Context context = getContext();
            File apkFile = getApkFile();

            // Guards against the file being deleted after the download finished, for example by
            // cleanup.
            if (!apkFile.exists()) {
                sendFailed("APK file not found after download");
                return;
            }

            Log.d(TAG, "Installing APK: size=" + apkFile.length());

            // getUriForFile needs a FileProvider registered under this "<package>.fileprovider"
            // authority whose shared paths include the cache directory; otherwise it throws and
            // the catch reports the failure.
            Uri fileUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider",
                apkFile
            );

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // NEW_TASK allows the start from a context that may not be an activity. The read grant
            // lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG, "Install failed", e);
            sendFailed("Install failed: " + e.getMessage());
        }
    }

    // ─── Утилиты ──────────────────────────────────────────────────

    private File getApkFile() {
        // Fixed name in the cache directory, so every caller of this method addresses the same
        // single update file.
        return new File(getContext().getCacheDir(), APK_FILENAME);
    }

    private void cleanupApk() {
        File apkFile = getApkFile();
        if (apkFile.exists()) {
            Log.d(TAG, "Cleanup APK: " + (apkFile.delete() ? "deleted" : "failed"));
        }
    }

    private boolean isAllowedUrl(String url) {
        try {
            URL parsed = new URL(url);
            // Only the scheme and the exact host, ignoring case, are compared, so a subdomain of
            // an allowed host is rejected. A malformed URL makes the constructor throw, and that
            // also returns false.
            if (!"https".equalsIgnoreCase(parsed.getProtocol())) return false;
            String host = parsed.getHost();
            if (host == null) return false;
            for (String allowed : ALLOWED_HOSTS) {
                if (allowed.equalsIgnoreCase(host)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // Проверка подлинности скачанного APK: пакет должен совпасть с текущим
    // приложением, а набор сертификатов подписи — с уже установленным.
    private boolean isTrustedApk(File apkFile) {
        try {
            PackageManager pm = getContext().getPackageManager();
            // API 28 and later expose signing data through signingInfo and earlier versions
            // through the signatures array. The flag chosen here must match the branch that
            // certHashes takes.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES
                : PackageManager.GET_SIGNATURES;

            @SuppressWarnings("deprecation")
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);
            if (archive == null) return false;
            // The package name must equal this app's, so a package for a different app is refused
            // even when it shares a signing key.
            if (!getContext().getPackageName().equals(archive.packageName)) return false;

            @SuppressWarnings("deprecation")
            PackageInfo installed = pm.getPackageInfo(getContext().getPackageName(), flags);

            Set<String> installedCerts = certHashes(installed);
            Set<String> archiveCerts = certHashes(archive);
            // Empty sets are refused explicitly, because two empty sets would otherwise compare
            // equal and pass.
            if (installedCerts.isEmpty() || archiveCerts.isEmpty()) return false;
            // Compares the sets as wholes, so an extra or a missing certificate on either side
            // fails the check.
            return installedCerts.equals(archiveCerts);
        } catch (Exception e) {
            Log.w(TAG, "Проверка подписи APK не удалась", e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private Set<String> certHashes(PackageInfo info) throws Exception {
        Set<String> hashes = new HashSet<>();
        Signature[] signatures = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = info.signingInfo;
            if (signingInfo != null) {
                // With several signers the current content signers are hashed. With a single
                // signer the whole certificate history is hashed, so both packages must carry the
                // same history for the sets to match.
                signatures = signingInfo.hasMultipleSigners()
                    ? signingInfo.getApkContentsSigners()
                    : signingInfo.getSigningCertificateHistory();
            }
        } else {
            signatures = info.signatures;
        }
        if (signatures == null) return hashes;
        // digest() resets the MessageDigest after each call, so one instance serves every
        // signature in the loop.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (Signature s : signatures) {
            if (s != null) hashes.add(toHex(digest.digest(s.toByteArray())));
        }
        return hashes;
    }

    // Открывает соединение, вручную следуя HTTP-редиректам с повторной проверкой
    // каждого Location по белому списку.
    private HttpURLConnection openWithRedirects(String urlString) throws Exception {
        for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
            // Automatic redirects are off so that each Location can be checked against the allow
            // list before it is requested.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Accept", "application/vnd.android.package-archive");
            connection.connect();

            int code = connection.getResponseCode();
            boolean isRedirect = code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_SEE_OTHER
                || code == 307
                || code == 308;
            // Any non-redirect response, error codes included, is returned still open; fetchApk
            // then checks for 200.
            if (!isRedirect) return connection;

            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (location == null) return null;

            String next = new URL(new URL(urlString), location).toString();
            if (!isAllowedUrl(next)) return null;
            urlString = next;
        }
        // Reached when the redirect chain is longer than MAX_REDIRECTS.
        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x formats a byte as its unsigned value, so -1 becomes ff, and each byte yields
            // exactly two lower-case digits.
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    // Нормализует ожидаемый sha256: lower-case hex или null, если значение
    // не задано/некорректно (тогда проверка целостности пропускается).
    private static String normalizeHex(String value) {
        if (value == null) return null;
        String v = value.trim().toLowerCase(Locale.US);
        if (v.isEmpty()) return null;
        // 64 hex digits is the length of a 32-byte SHA-256 digest, so a value with a prefix,
        // separators or the wrong length is discarded.
        if (!v.matches("[0-9a-f]{64}")) return null;
        return v;
    }

    // ─── Уведомления в JS ─────────────────────────────────────────

    private void sendProgress(final int percent, final long downloaded, final long total) {
        // Copies the values into the posted lambda, so the listener call runs later on the main
        // thread.
        mainHandler.post(() -> {
            JSObject data = new JSObject();
            data.put("percent", percent);
            data.put("downloaded", downloaded);
            data.put("total", total);
            notifyListeners("downloadProgress", data);
        });
    }

    private void sendFailed(String error) {
        mainHandler.post(() -> {
            JSObject data = new JSObject();
            data.put("error", error);
            notifyListeners("downloadFailed", data);
        });
    }

    private void notifyDownloadComplete() {
        JSObject data = new JSObject();
        data.put("completed", true);
        notifyListeners("downloadComplete", data);
        // Listeners hear downloadComplete before the installer starts. An install error then
        // arrives as a separate downloadFailed event.
        installApk();
    }

    /**
     * Runs fetchApk on the calling thread, which blocks until the download and both checks finish.
     */
    public static void startDownload(InAppUpdaterPlugin plugin, String url, String sha256) {
        plugin.fetchApk(url, sha256);
    }

    public static void onDownloadComplete(InAppUpdaterPlugin plugin) {
        plugin.notifyDownloadComplete();
    }

    /**
     * Unlike sendFailed, it notifies listeners directly on the calling thread. DispatchRunnable
     * kind 2 routes here with the plugin and the error text.
     */
    public static void onSendFailed(InAppUpdaterPlugin plugin, String error) {
        JSObject data = new JSObject();
        data.put("error", error);
        plugin.notifyListeners("downloadFailed", data);
    }
}
