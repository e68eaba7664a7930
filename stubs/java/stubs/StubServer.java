package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers: one HTTP server on 127.0.0.1:80, and the same over TLS on :443,
 * that answers every host the app names (stubs/hosts points them here); the update check and the
 * ad request are answered over TLS only. The quote service (/gold/?s=AG&ts=LABEL&tm=..[&lt=..])
 * builds candles from stubs/prices.txt for the time sections of stubs/sections.txt; the update
 * check (/gold/update.asp) answers the release of stubs/version.txt (or of the system property
 * stubs.version when set); the ad service (/a.htm, /ad/...) is stubs.AdStub.
 */
public class StubServer {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * Starts the server once per JVM; later calls (from any class loader) find it running, and so
     * does a call while another process already serves the port.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty("stubs.running") != null) {
            return;
        }
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            System.setProperty("stubs.running", "elsewhere");
            return;
        }
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        startTls(server.getExecutor());
        System.setProperty("stubs.running", "true");
    }

    /**
     * The same answers over TLS on 127.0.0.1:443, with the key of the keystore that the test JVM
     * trusts (javax.net.ssl.trustStore, made by keytool in the build).
     */
    static void startTls(Executor executor) throws IOException {
        String keystore = System.getProperty("javax.net.ssl.trustStore");
        if (keystore == null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", StubServer::handle);
            server.setExecutor(executor);
            server.start();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    static File file(String name) {
        return new File(System.getProperty("stubs.dir", "stubs"), name);
    }

    static List<String> dataLines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ((path.equals("/a.htm") || path.equals("/gold/update.asp")) && !(exchange instanceof HttpsExchange)) {
                // the ad request (it carries the device's ids) and the update check are served over TLS only
                reply(exchange, 403, "text/plain", new byte[0]);
            } else if (path.equals("/a.htm") || path.startsWith("/ad/")) {
                AdStub.handle(exchange);
            } else if (path.equals("/gold/update.asp")) {
                String version = System.getProperty("stubs.version");
                if (version == null) {
                    version = dataLines("version.txt").get(0);
                }
                reply(exchange, 200, "text/plain", version.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/gold/")) {
                String quotes = quotes(query(exchange));
                reply(exchange, quotes == null ? 404 : 200, "text/plain", quotes == null ? new byte[0] : quotes.getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The candles of the section named by ts, "datestamp\topen\tclose\tmin\tmax" joined by '#', then the
     * summary "last\trising\tdayopen\tlasttime\trate"; with lt and no candle newer than it, the summary alone.
     */
    static String quotes(Map<String, String> params) throws IOException {
        String[] section = null;
        for (String line : dataLines("sections.txt")) {
            String[] fields = line.split("\t");
            if (fields[0].equals(params.get("ts"))) {
                section = fields;
            }
        }
        if (section == null || !"AG".equals(params.get("s"))) {
            return null;
        }
        int minutes = Integer.parseInt(section[1]);
        int count = Integer.parseInt(section[2]);

        String rate = "";
        List<LocalDateTime> times = new ArrayList<>();
        List<Double> prices = new ArrayList<>();
        for (String line : dataLines("prices.txt")) {
            String[] fields = line.split("\t");
            if (fields[0].equals("rate")) {
                rate = fields[1];
            } else {
                times.add(LocalDateTime.parse(fields[0], STAMP));
                prices.add(Double.parseDouble(fields[1]));
            }
        }

        Map<String, double[]> candles = new LinkedHashMap<>(); // open, close, min, max
        for (int i = 0; i < times.size(); i++) {
            LocalDateTime time = times.get(i);
            long minute = time.toLocalDate().toEpochDay() * 1440 + time.getHour() * 60 + time.getMinute();
            long start = minute - Math.floorMod(minute, minutes);
            String stamp = LocalDateTime.of(1970, 1, 1, 0, 0).plusMinutes(start).format(STAMP);
            double price = prices.get(i);
            double[] candle = candles.get(stamp);
            if (candle == null) {
                candles.put(stamp, new double[] {price, price, price, price});
            } else {
                candle[1] = price;
                candle[2] = Math.min(candle[2], price);
                candle[3] = Math.max(candle[3], price);
            }
        }

        int last = prices.size() - 1;
        double dayOpen = prices.get(last);
        for (int i = last; i >= 0 && times.get(i).toLocalDate().equals(times.get(last).toLocalDate()); i--) {
            dayOpen = prices.get(i);
        }
        String summary = String.format(Locale.ROOT, "%.2f\t%d\t%.2f\t%s\t%s", prices.get(last),
                last > 0 && prices.get(last) < prices.get(last - 1) ? 0 : 1, dayOpen, times.get(last).format(STAMP), rate);

        List<String> stamps = new ArrayList<>(candles.keySet());
        String newest = stamps.get(stamps.size() - 1);
        String since = params.get("lt");
        if (since != null && since.compareTo(newest) >= 0) {
            return summary;
        }
        StringBuilder body = new StringBuilder();
        for (String stamp : stamps.subList(Math.max(0, stamps.size() - count), stamps.size())) {
            double[] candle = candles.get(stamp);
            body.append(String.format(Locale.ROOT, "%s\t%.2f\t%.2f\t%.2f\t%.2f#", stamp, candle[0], candle[1], candle[2], candle[3]));
        }
        return body.append(summary).toString();
    }
}
