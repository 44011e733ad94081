// Stand-in for the web servers the page's network calls reach (part of the host, see AppHost): an HTTP server on
// 127.0.0.1 that serves the files of a folder the run names, echoes a request (/echo: method, path, query,
// headers and body as JSON) and keeps the files a multipart upload sends (/upload: into the folder's uploads/,
// answering the form fields and the files kept). "?delay=MS" holds any answer that long, so a call can be
// aborted while it runs.
package host;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebServer {
    public final File root;
    private final HttpServer http;

    public WebServer(File root) throws IOException {
        this.root = root;
        root.mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && query.matches("(.*&)?delay=\\d+(&.*)?")) {
            Thread.sleep(Long.parseLong(query.replaceAll("(.*&)?delay=(\\d+)(&.*)?", "$2")));
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/echo")) {
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), String.join(",", e.getValue()));
            }
            JSONObject echo = new JSONObject().put("method", exchange.getRequestMethod()).put("path", path)
                    .put("query", query == null ? "" : query).put("headers", headers)
                    .put("body", new String(body, StandardCharsets.UTF_8));
            exchange.getResponseHeaders().add("X-Echo", exchange.getRequestMethod());
            send(exchange, 200, "application/json", echo.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/upload")) {
            send(exchange, 200, "application/json", upload(exchange.getRequestHeaders(), body).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                send(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = Files.probeContentType(file.toPath());
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        }
    }

    /** Keeps each file part of a multipart body in uploads/ and answers {fields:{..}, files:[{field,name,size}]}. */
    private JSONObject upload(Headers headers, byte[] body) throws Exception {
        String type = headers.getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            throw new IOException("not a multipart body");
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        JSONObject fields = new JSONObject();
        JSONArray files = new JSONArray();
        File uploads = new File(root, "uploads");
        uploads.mkdirs();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
            String field = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                String name = new File(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")).getName();
                Files.write(new File(uploads, name).toPath(), content);
                files.put(new JSONObject().put("field", field).put("name", name).put("size", content.length));
            } else {
                fields.put(field, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return new JSONObject().put("fields", fields).put("files", files);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
