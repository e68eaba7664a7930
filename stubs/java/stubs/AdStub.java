package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * A plain stand-in of an ad service (the ixrilix ad server the banner SDK asks), on
 * adserver.example. /a.htm?sp=ADSPACE,... answers the adspace's next ad from stubs/ads.txt in the
 * XML that com.ixrilix.android.ads.XmlEngine reads, its urls on this server:
 * /ad/img/ADSPACE/N.TYPE the ad's solid-colour placeholder image (made here; 320x480 with ?full=1,
 * the full-screen image), /ad/click/ADSPACE/N its landing page, /ad/report?... and /ad/track/... answer 200.
 * Each report and track request is added to the system property stubs.ad.log, a line each, so
 * that tests can see what the SDK reported.
 */
public class AdStub {
    private static final String BASE = "http://adserver.example/ad/";
    private static final Map<String, Integer> NEXT = new HashMap<>();

    public static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/a.htm")) {
            String adspace = StubServer.query(exchange).getOrDefault("sp", "").split(",")[0];
            String ad = ad(adspace);
            StubServer.reply(exchange, ad == null ? 404 : 200, "text/xml; charset=utf-8",
                    ad == null ? new byte[0] : ad.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/ad/img/")) {
            String[] parts = path.substring("/ad/img/".length()).split("[/.]");
            String[] fields = ads(parts[0]).get(Integer.parseInt(parts[1]));
            String[] size = fields[4].split("x");
            boolean full = "1".equals(StubServer.query(exchange).get("full"));
            BufferedImage image = new BufferedImage(full ? 320 : Integer.parseInt(size[0]),
                    full ? 480 : Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(Integer.parseInt(fields[3], 16)));
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, parts[2].equals("jpg") ? "jpeg" : parts[2], out);
            StubServer.reply(exchange, 200, "image/" + parts[2], out.toByteArray());
        } else if (path.startsWith("/ad/click/")) {
            StubServer.reply(exchange, 200, "text/html", "<html><body>Ad landing page</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/ad/report") || path.startsWith("/ad/track/")) {
            synchronized (AdStub.class) {
                System.setProperty("stubs.ad.log", System.getProperty("stubs.ad.log", "") + exchange.getRequestURI() + "\n");
            }
            StubServer.reply(exchange, 200, "text/plain", new byte[0]);
        } else {
            StubServer.reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The adspace's ads, each its inventory fields. */
    static List<String[]> ads(String adspace) throws IOException {
        List<String[]> ads = new ArrayList<>();
        for (String line : StubServer.dataLines("ads.txt")) {
            String[] fields = line.split("\t");
            if (fields[0].equals(adspace)) {
                ads.add(fields);
            }
        }
        return ads;
    }

    /** The adspace's next ad as the ad server's XML, null when it has none. */
    static synchronized String ad(String adspace) throws IOException {
        List<String[]> ads = ads(adspace);
        if (ads.isEmpty()) {
            return null;
        }
        int index = NEXT.getOrDefault(adspace, 0) % ads.size();
        NEXT.put(adspace, index + 1);
        String[] fields = ads.get(index);
        String id = adspace + "/" + index;
        Map<String, String> elements = new LinkedHashMap<>();
        elements.put("xmlVer", "1");
        elements.put("adType", fields[1]);
        elements.put("refTime", fields[2]);
        elements.put("fc", "0");
        elements.put("adClickUrl", BASE + "click/" + id);
        elements.put("smsType", "2");
        elements.put("reportBaseUrl", BASE + "report?sp=" + adspace + "&r=");
        elements.put("thdImpTrack", BASE + "track/imp/" + id + "|" + BASE + "track/imp2/" + id);
        elements.put("thdClkTrack", BASE + "track/clk/" + id);
        if (fields[1].equals("txt")) {
            elements.put("txtLnkText", fields[3]);
        } else {
            elements.put("imgAddr", BASE + "img/" + id + "." + fields[1]);
            elements.put("fullScreenImgAddr", BASE + "img/" + id + "." + fields[1] + "?full=1");
            elements.put("fullScreenClkUrl", BASE + "click/" + id + "?full=1");
            elements.put("fullScreenThdImpTrack", BASE + "track/fullimp/" + id);
            elements.put("fullScreenThdClkTrack", BASE + "track/fullclk/" + id);
        }
        // the line's further fields, name=value, set more elements; an empty value leaves one out
        for (int i = fields[1].equals("txt") ? 4 : 5; i < fields.length; i++) {
            String[] pair = fields[i].split("=", 2);
            elements.put(pair[0], pair[1]);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ad>");
        for (Map.Entry<String, String> element : elements.entrySet()) {
            if (!element.getValue().isEmpty()) {
                element(xml, element.getKey(), element.getValue());
            }
        }
        return xml.append("</ad>\n").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;"))
           .append("</").append(name).append(">\n");
    }
}
