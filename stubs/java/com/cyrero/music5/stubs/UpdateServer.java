/*
 * Stands in for the app's update server (asked by com.ralsadex.update.base.UpdateManager): answers
 * the version query from a release record (stubs/update-server/release.properties) and serves the
 * package that record describes, made on request.
 */
package com.cyrero.music5.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /update?package=P&amp;versionCode=N[&amp;language=L] gives {"update":false} unless the record is of
 * package P and its versionCode is above N; then the record's version, description and the URL
 * of its package. GET /package/P-N.apk serves that package (a zip of more than 200 KB: the
 * downloader refuses smaller ones). Anything else: 404.
 */
public class UpdateServer extends LocalHttpServer {

    private final File mRelease;

    public UpdateServer(File release, int port) throws IOException {
        mRelease = release;
        handle("/update", this::answer);
        handle("/package/", this::servePackage);
        listen(port, null);
    }

    /** The URL of the version query, to give the app as its update URL. */
    public String url() {
        return url("/update");
    }

    private static String packageFile(Properties r) {
        return r.getProperty("package") + "-" + r.getProperty("versionCode").trim() + ".apk";
    }

    private void answer(HttpExchange exchange) throws IOException {
        Properties r = readRecord(mRelease);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int newest = Integer.parseInt(r.getProperty("versionCode").trim());
        int current;
        try {
            current = Integer.parseInt(q.get("versionCode"));
        } catch (NumberFormatException e) {
            send(exchange, 400, "text/plain", "versionCode?");
            return;
        }
        if (!r.getProperty("package").equals(q.get("package")) || newest <= current) {
            sendJson(exchange, 200, "{\"update\":false}");
            return;
        }
        String description = r.getProperty("description." + q.get("language"), r.getProperty("description", ""));
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/package/" + packageFile(r);
        sendJson(exchange, 200, "{\"update\":true"
                + ",\"versionCode\":" + newest
                + ",\"versionName\":" + quote(r.getProperty("versionName"))
                + ",\"description\":" + quote(description)
                + ",\"url\":" + quote(url)
                + ",\"force\":" + Boolean.parseBoolean(r.getProperty("force", "false").trim()) + "}");
    }

    private void servePackage(HttpExchange exchange) throws IOException {
        Properties r = readRecord(mRelease);
        if (!exchange.getRequestURI().getPath().equals("/package/" + packageFile(r))) {
            send(exchange, 404, "text/plain", "no such package");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("release.properties"));
            zip.write(("package=" + r.getProperty("package") + "\nversionCode=" + r.getProperty("versionCode")
                    + "\nversionName=" + r.getProperty("versionName") + "\n").getBytes(StandardCharsets.UTF_8));
            // Random bytes do not compress, so the package stays above the downloader's minimum.
            byte[] filler = new byte[256 * 1024];
            new Random(r.getProperty("versionCode").hashCode()).nextBytes(filler);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(filler);
        }
        send(exchange, 200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** Starts the server: [release file (default stubs/update-server/release.properties)] [port (default: a free one)]. */
    public static void main(String[] args) throws IOException {
        File release = new File(args.length > 0 ? args[0] : "stubs/update-server/release.properties");
        UpdateServer server = new UpdateServer(release, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Update server: " + server.url());
    }
}
