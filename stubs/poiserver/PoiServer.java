/*
 * A stand-in for the map service's place search (POI) server, on 127.0.0.1, answering from the places of a data
 * file shipped beside it (pois.csv: name,address,latitude,longitude). One request form:
 *   GET /ws/place/v1/search?boundary=nearby(LAT,LNG[,RADIUS])&keyword=K&page_size=N&page_index=P
 * The places within RADIUS metres of the point (any distance without RADIUS) whose name or address holds the
 * keyword (every place without one), nearest first, one page of them:
 *   {"status":0,"message":"query ok","count":TOTAL,"data":[{"title","address","location":{"lat","lng"},"_distance"}]}
 * A request without a point, or with a bad number, is answered with status 310 and its message. Alone:
 *   java -cp target/classes poiserver.PoiServer [DATA_FILE [PORT]]
 */
package poiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PoiServer {
    public static final File DATA = new File("stubs/poiserver/pois.csv");
    private static final Pattern NEARBY = Pattern.compile("nearby\\(\\s*([-\\d.]+)\\s*,\\s*([-\\d.]+)\\s*(?:,\\s*([\\d.]+)\\s*)?\\)");
    private final List<String[]> places = new ArrayList<>();
    private final HttpServer http;

    public PoiServer(File data, int port) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split(",");
            if (!line.startsWith("#") && fields.length == 4) {
                places.add(fields);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/ws/place/v1/search", this::search);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void search(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            // The key parameter is never read, so a request with any key or none is answered,
            // unlike the map service, which refuses a request without a valid key.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Matcher nearby = NEARBY.matcher(query.getOrDefault("boundary", ""));
            if (!nearby.matches()) {
                throw new IllegalArgumentException("boundary: nearby(lat,lng[,radius]) is needed");
            }
            double lat = Double.parseDouble(nearby.group(1)), lng = Double.parseDouble(nearby.group(2));
            double radius = nearby.group(3) == null ? Double.MAX_VALUE : Double.parseDouble(nearby.group(3));
            String keyword = query.getOrDefault("keyword", "").trim();
            List<double[]> found = new ArrayList<>();
            for (int i = 0; i < places.size(); i++) {
                String[] place = places.get(i);
                double distance = distance(lat, lng, Double.parseDouble(place[2]), Double.parseDouble(place[3]));
                if (distance <= radius && (place[0].contains(keyword) || place[1].contains(keyword))) {
                    found.add(new double[]{i, distance});
                }
            }
            found.sort(Comparator.comparingDouble(o -> o[1]));
            // A page has no upper size here, while the map service caps page_size at 20 places.
            int size = Math.max(1, Integer.parseInt(query.getOrDefault("page_size", "10")));
            int index = Math.max(1, Integer.parseInt(query.getOrDefault("page_index", "1")));
            StringBuilder data = new StringBuilder();
            for (int i = (index - 1) * size; i < Math.min(found.size(), index * size); i++) {
                String[] place = places.get((int) found.get(i)[0]);
                data.append(data.length() > 0 ? "," : "").append("{\"title\":").append(quote(place[0]))
                        .append(",\"address\":").append(quote(place[1]))
                        .append(",\"location\":{\"lat\":").append(place[2]).append(",\"lng\":").append(place[3])
                        .append("},\"_distance\":").append(Math.round(found.get(i)[1])).append("}");
            }
            reply = "{\"status\":0,\"message\":\"query ok\",\"count\":" + found.size() + ",\"data\":[" + data + "]}";
        } catch (RuntimeException e) {
            reply = "{\"status\":310,\"message\":" + quote("bad request: " + e.getMessage()) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Metres between two points on a sphere (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    public static void main(String[] args) throws IOException {
        PoiServer server = new PoiServer(args.length > 0 ? new File(args[0]) : DATA, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println(server.getUrl());
    }
}
