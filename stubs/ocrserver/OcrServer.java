/*
 * A stand-in for the cloud OCR API that the OCR module's request reaches (OcrRequestUtils.sendOcrRequest), written
 * from that client's code: an HTTP server on 127.0.0.1 that takes the POST of the actions IDCardOCR and BankCardOCR,
 * checks its TC3-HMAC-SHA256 signature with the one account it is started with (refusing an unknown id or a wrong
 * signature in the API's error form), reads the text of the sent picture with Debian's tesseract (its chi_sim data)
 * and answers the fields that the client parses: Name, Sex, Nation, Address and IdNum of an ID card's front,
 * ValidDate of its back, CardNo of a bank card. A picture without them is refused as FailedOperation.OcrFailed; a
 * failure of the reading itself answers HTTP 500. The client signs its requests for the API's own host name, which
 * a JVM does not send as the Host header, so the signature is checked against that name.
 */
package ocrserver;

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
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrServer {
    /** The host name the client signs for. */
    static final String HOST = "ocr.tencentcloudapi.com";
    private static final Pattern AUTHORIZATION = Pattern.compile(
            "TC3-HMAC-SHA256 Credential=([^/]+)/(\\d{4}-\\d{2}-\\d{2})/ocr/tc3_request, SignedHeaders=([a-z0-9;-]+), Signature=([0-9a-f]{64})");

    /** Reads the text of a picture; tesseract unless a test puts another in place. */
    public interface Reader {
        String read(byte[] picture) throws Exception;
    }

    public Reader reader = OcrServer::tesseract;
    private final String secretId;
    private final String secretKey;
    private final HttpServer http;

    public OcrServer(String secretId, String secretKey) throws IOException {
        this.secretId = secretId;
        this.secretKey = secretKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                try {
                    send(exchange, 500, new JSONObject().put("Response", error("InternalError", String.valueOf(e))));
                } catch (Exception ignored) {
                    // the client has gone
                }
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
        String payload = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Headers headers = exchange.getRequestHeaders();
        String action = String.valueOf(headers.getFirst("X-TC-Action"));
        JSONObject response = refusal(headers, payload);
        if (response == null) {
            JSONObject request = new JSONObject(payload);
            String text = reader.read(Base64.getDecoder().decode(request.getString("ImageBase64")));
            response = fields(action, request.optString("CardSide"), text);
        }
        response.put("RequestId", UUID.randomUUID().toString());
        send(exchange, 200, new JSONObject().put("Response", response));
    }

    /** The API's error for a request that is not signed with this server's account, or null. */
    private JSONObject refusal(Headers headers, String payload) throws Exception {
        Matcher auth = AUTHORIZATION.matcher(String.valueOf(headers.getFirst("Authorization")));
        if (!auth.matches()) {
            return error("AuthFailure.InvalidAuthorization", "Authorization header is not TC3-HMAC-SHA256.");
        }
        if (!auth.group(1).equals(secretId)) {
            return error("AuthFailure.SecretIdNotFound", "The SecretId is not found, please ensure that your SecretId is correct.");
        }
        // The method and path are fixed as POST and /. A GET request or one with a query string
        // therefore fails this check, while the real API also takes signed GET requests.
        StringBuilder canonical = new StringBuilder("POST\n/\n\n");
        for (String name : auth.group(3).split(";")) {
            String value = name.equals("host") ? HOST : String.valueOf(headers.getFirst(name));
            canonical.append(name).append(':').append(value.trim()).append('\n');
        }
        canonical.append('\n').append(auth.group(3)).append('\n').append(sha256(payload));
        String date = auth.group(2);
        // X-TC-Timestamp only goes into the signature here. Its age is never checked and the
        // credential's date need not match it, unlike the real API, which refuses a stale
        // timestamp as AuthFailure.SignatureExpire.
        String toSign = "TC3-HMAC-SHA256\n" + headers.getFirst("X-TC-Timestamp") + "\n" + date + "/ocr/tc3_request\n"
                + sha256(canonical.toString());
        byte[] key = hmac(("TC3" + secretKey).getBytes(StandardCharsets.UTF_8), date);
        key = hmac(hmac(key, "ocr"), "tc3_request");
        if (!hex(hmac(key, toSign)).equals(auth.group(4))) {
            return error("AuthFailure.SignatureFailure",
                    "The provided credentials could not be validated. Please check your signature is correct.");
        }
        return null;
    }

    /** The fields of the card that the action reads, found in the recognised text. */
    static JSONObject fields(String action, String side, String text) throws JSONException {
        // tesseract puts spaces between Chinese characters; the fields are read from lines without them
        String plain = text.replaceAll("[ \\t\\u3000]+", "");
        JSONObject fields = new JSONObject();
        if (action.equals("BankCardOCR")) {
            put(fields, "CardNo", find(text.replaceAll("(\\d) (?=\\d)", "$1"), "(?<!\\d)(\\d{16,19})(?!\\d)"));
        } else if (action.equals("IDCardOCR") && side.equals("BACK")) {
            put(fields, "ValidDate", find(plain, "有效期限[:：]?(\\d{4}\\.\\d{2}\\.\\d{2}-(?:\\d{4}\\.\\d{2}\\.\\d{2}|长期))"));
        } else if (action.equals("IDCardOCR")) {
            put(fields, "Name", find(plain, "姓名[:：]?(\\S+)"));
            put(fields, "Sex", find(plain, "性别[:：]?([男女])"));
            put(fields, "Nation", find(plain, "民族[:：]?([^\\s出]+)"));
            put(fields, "Address", find(plain, "住址[:：]?(\\S+)"));
            put(fields, "IdNum", find(plain, "(?<!\\d)(\\d{17}[\\dX])(?!\\d)"));
        } else {
            return error("InvalidParameter.Action", "The action " + action + " is not served here.");
        }
        return fields.length() == 0 ? error("FailedOperation.OcrFailed", "No card was recognised in the picture.") : fields;
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static void put(JSONObject json, String name, String value) throws JSONException {
        if (value != null) {
            json.put(name, value);
        }
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("Error", new JSONObject().put("Code", code).put("Message", message));
    }

    /** The text tesseract reads in the picture, one line of the picture a line. */
    static String tesseract(byte[] picture) throws Exception {
        File file = File.createTempFile("ocr", ".jpg");
        try {
            Files.write(file.toPath(), picture);
            ProcessBuilder builder = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "chi_sim", "--psm", "6")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // one thread: with several, tesseract is many times slower on a busy machine
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException("tesseract failed on the picture");
            }
            return text;
        } finally {
            file.delete();
        }
    }

    private static void send(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] hmac(byte[] key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
