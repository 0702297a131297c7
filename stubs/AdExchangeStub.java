/*
 * A plain stand-in for the outside ad exchange server, used by tests and launchers only.
 * It is not the real service: it listens on 127.0.0.1 (a free port), answers each ad request
 * (a POST of BuzzoolaAdRequest JSON) from what the request asks for (placement id,
 * required_ad_type, is_instl, a banner's width and height), serves the images its answers name
 * as solid-colour PNGs made in memory, and records the ad requests and event URLs it is sent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public final class AdExchangeStub {

    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)-(\\d+)x(\\d+)\\.png");

    /** Bodies of the ad requests received, in order. */
    public final List<String> adRequests = Collections.synchronizedList(new ArrayList<>());
    /** Path and query of every event URL hit, e.g. "/event/impression/101". */
    public final List<String> eventHits = Collections.synchronizedList(new ArrayList<>());
    /** HTTP status the ad requests are answered with; other than 200 gives an error answer. */
    public volatile int status = 200;
    /** Answer ad requests with an ad that has no creatives (no fill). */
    public volatile boolean noAds;

    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher image = IMAGE.matcher(path);
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                adRequests.add(body);
                if (status != 200) {
                    send(exchange, status, "text/plain", "stand-in error".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", answer(body).getBytes(StandardCharsets.UTF_8));
                }
            } else if (image.matches()) {
                send(exchange, 200, "image/png", png(Integer.parseInt(image.group(1)),
                        Integer.parseInt(image.group(2)), Integer.parseInt(image.group(3))));
            } else if (path.startsWith("/event/")) {
                String query = exchange.getRequestURI().getRawQuery();
                eventHits.add(query == null ? path : path + "?" + query);
                send(exchange, 200, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "text/html", "<html><body>Stand-in landing page</body></html>"
                        .getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** One ad per placement asked for, of the type it asks for. */
    private String answer(String body) {
        JsonObject request = (JsonObject) Json.Default.parseToJsonElement(body);
        StringBuilder ads = new StringBuilder();
        for (JsonElement element : (List<JsonElement>) request.get("placements")) {
            JsonObject placement = (JsonObject) element;
            int id = Integer.parseInt(text(placement, "placement_id"));
            String type = text(placement, "required_ad_type");
            boolean interstitial = Boolean.parseBoolean(text(placement, "is_instl"));
            String creative;
            if ("banner".equals(type)) {
                creative = banner(id, number(placement, "width", 320), number(placement, "height", 50));
            } else {
                creative = interstitial ? nativeCreative(id, 320, 480, "Interstitial") : nativeCreative(id, 600, 314, "Native");
            }
            if (ads.length() > 0) ads.append(',');
            ads.append("{\"placement_id\":").append(id)
                    .append(",\"creatives_amount\":").append(noAds ? 0 : 1).append(",\"ad_response_type\":\"").append(type)
                    .append("\",\"creatives\":[").append(noAds ? "" : creative).append("],\"mediation\":[]}");
        }
        return "{\"ads\":[" + ads + "]}";
    }

    private String nativeCreative(int id, int width, int height, String kind) {
        String base = baseUrl();
        return "{\"buzzoola_bid\":0.75,\"content\":{\"ad_format\":\"mobile_native_unit\","
                + "\"creative_settings\":{\"creative_id\":" + (id * 10 + 1)
                + ",\"juristic_info\":\"Stand-in advertiser " + id + "\",\"adomain\":\"stub.local\","
                + "\"link\":\"" + base + "landing/" + id + "\"},"
                + "\"assets\":[{\"type\":\"image\",\"value\":\"" + base + "img/" + id + "-" + width + "x" + height + ".png\"},"
                + "{\"type\":\"logo\",\"value\":\"" + base + "img/" + id + "-64x64.png\"},"
                + "{\"type\":\"title\",\"value\":\"" + kind + " ad " + id + "\"},"
                + "{\"type\":\"description\",\"value\":\"Placement " + id + "\"},"
                + "{\"type\":\"age\",\"value\":\"18+\"},{\"type\":\"button\",\"value\":\"Open\"}],"
                + "\"event_urls\":{\"load\":[\"" + base + "event/load/" + id + "\"],"
                + "\"impression\":[\"" + base + "event/impression/" + id + "\"],"
                + "\"click\":[\"" + base + "event/click/" + id + "\"]}}}";
    }

    private String banner(int id, int width, int height) {
        String markup = "<a href='" + baseUrl() + "landing/" + id + "'><img src='" + baseUrl() + "img/" + id + "-"
                + width + "x" + height + ".png' width='" + width + "' height='" + height + "'></a>";
        return "{\"buzzoola_bid\":1.2,\"content\":{\"creative_settings\":{\"creative_id\":" + (id * 10 + 2)
                + ",\"juristic_info\":\"Stand-in advertiser " + id + "\",\"adomain\":\"stub.local\"},"
                + "\"markup\":\"" + markup + "\",\"width\":" + width + ",\"height\":" + height + "}}";
    }

    private static String text(JsonObject object, String key) {
        return ((JsonPrimitive) object.get(key)).getContent();
    }

    private static int number(JsonObject object, String key, int absent) {
        JsonElement value = object.get(key);
        return value == null || value instanceof JsonNull ? absent : Integer.parseInt(text(object, key));
    }

    /** A solid PNG whose colour follows the placement id. */
    private static byte[] png(int id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id % 12) / 12f, 0.6f, 0.85f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
