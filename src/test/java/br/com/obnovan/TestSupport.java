package br.com.obnovan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

final class TestSupport {
    /** While this system property is set, the site answers 503. */
    static final String SITE_DOWN = "obnovan.test.siteDown";

    /**
     * Serves stubs/site on a free loopback port, once per JVM, and points SiteApi.BASE at it (the
     * property is read when SiteApi loads, so call this first).
     */
    static synchronized String site() throws Exception {
        String base = System.getProperty("obnovan.site");
        if (base != null) return base;
        Path root = Paths.get("stubs/site").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            Path p = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            if (Files.isDirectory(p)) p = p.resolve("index.html");
            int status = System.getProperty(SITE_DOWN) != null ? 503
                    : p.startsWith(root) && Files.isRegularFile(p) ? 200 : 404;
            byte[] body = status == 200 ? Files.readAllBytes(p) : new byte[0];
            String name = p.toString();
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                    : name.endsWith(".mp4") ? "video/mp4" : "text/html; charset=utf-8");
            ex.sendResponseHeaders(status, status == 200 ? body.length : -1);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("obnovan.site", base);
        return base;
    }

    /** Runs the main looper until the background work of a screen has shown its result. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
