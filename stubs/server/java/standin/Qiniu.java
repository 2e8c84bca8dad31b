// Stand-in for Qiniu's upload service, part of the stand-in server for tests and local runs: signs
// upload tokens, takes the form upload exactly as the Qiniu Android SDK 7.3.15 sends it, keeps the
// files in memory and serves them back.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks form uploads the way Qiniu's upload host does, covering the token signature, deadline,
 * scope, CRC32 and etag. Accepted bytes go into a map keyed by file key, which the server's
 * /files/ route reads back; the token it signs for clients carries only scope and deadline.
 */
final class Qiniu {

    /** One multipart part: its file name (null for a plain field) and its bytes. */
    record Part(String fileName, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** An upload reply: HTTP status and Qiniu's JSON body. */
    record Result(int status, JsonObject body) {
    }

    private static final int BLOCK = 4 * 1024 * 1024;

    private final String accessKey;
    private final String secretKey;
    private final String bucket;
    /**
     * Files live only in this map, so they are lost when the process stops, unlike Qiniu's
     * buckets, which keep them.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Qiniu(String accessKey, String secretKey, String bucket) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucket = bucket;
    }

    /** accessKey:urlsafe-base64(HMAC-SHA1(secretKey, encodedPolicy)):encodedPolicy, valid an hour. */
    String uploadToken() {
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = "{\"scope\":\"" + bucket + "\",\"deadline\":" + deadline + "}";
        String encoded = base64(policy.getBytes(StandardCharsets.UTF_8));
        return accessKey + ":" + sign(encoded) + ":" + encoded;
    }

    byte[] file(String key) {
        return files.get(key);
    }

    void put(String key, byte[] data) {
        files.put(key, data);
    }

    /**
     * The form upload (FormUploader.post): fields token, key (absent when the caller gives none),
     * crc32 (always sent, decimal), x:... variables, and the bytes in part "file". Like Qiniu, a
     * scope without a key only inserts: the same key with other bytes answers 614 "file exists".
     */
    Result upload(String contentType, byte[] body) {
        Map<String, Part> form = multipart(contentType, body);
        if (form == null) {
            return error(400, "invalid multipart form");
        }
        Part token = form.get("token");
        if (token == null || token.text().isEmpty()) {
            return error(401, "token not specified");
        }
        String[] parts = token.text().split(":");
        if (parts.length != 3 || !parts[0].equals(accessKey) || !parts[1].equals(sign(parts[2]))) {
            return error(401, "bad token");
        }
        JsonObject policy;
        try {
            policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(401, "bad token");
        }
        // Only deadline and scope are read from the policy. Other upload policy fields such as
        // returnBody or insertOnly are ignored here, whereas Qiniu applies them.
        if (!policy.has("deadline") || policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            return error(401, "expired token");
        }
        String scope = policy.has("scope") ? policy.get("scope").getAsString() : "";
        String scopeKey = scope.contains(":") ? scope.substring(scope.indexOf(':') + 1) : null;
        if (!(scopeKey == null ? scope : scope.substring(0, scope.indexOf(':'))).equals(bucket)) {
            return error(401, "bad token");
        }
        Part file = form.get("file");
        if (file == null || file.fileName() == null) {
            return error(400, "file is empty");
        }
        byte[] data = file.data();
        Part crc = form.get("crc32");
        if (crc != null) {
            CRC32 sum = new CRC32();
            sum.update(data);
            try {
                if (Long.parseLong(crc.text().trim()) != sum.getValue()) {
                    return error(406, "crc32 not match");
                }
            } catch (NumberFormatException e) {
                return error(400, "invalid crc32");
            }
        }
        String hash = etag(data);
        Part keyPart = form.get("key");
        String key = keyPart != null ? keyPart.text() : scopeKey != null ? scopeKey : hash;
        if (scopeKey != null && !scopeKey.equals(key)) {
            return error(403, "key doesn't match with scope");
        }
        byte[] old = files.get(key);
        if (old != null && scopeKey == null && !Arrays.equals(old, data)) {
            return error(614, "file exists");
        }
        files.put(key, data);
        JsonObject ok = new JsonObject();
        ok.addProperty("hash", hash);
        ok.addProperty("key", key);
        return new Result(200, ok);
    }

    private static Result error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new Result(status, body);
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** Qiniu's etag: 0x16 + SHA-1 for one 4 MiB block, else 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String etag(byte[] data) {
        try {
            if (data.length <= BLOCK) {
                return base64(concat((byte) 0x16, MessageDigest.getInstance("SHA-1").digest(data)));
            }
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int at = 0; at < data.length; at += BLOCK) {
                MessageDigest block = MessageDigest.getInstance("SHA-1");
                block.update(data, at, Math.min(BLOCK, data.length - at));
                all.update(block.digest());
            }
            return base64(concat((byte) 0x96, all.digest()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    /** Splits a multipart/form-data body into its named parts; null when it isn't one. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                boundary = param.substring(9).replace("\"", "");
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            return null;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlfDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        if (at < 0) {
            return null;
        }
        at += delimiter.length;
        while (at + 1 < body.length && !(body[at] == '-' && body[at + 1] == '-')) {
            int headerStart = at + 2;                                  // skip CRLF after boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = headerEnd < 0 ? -1 : indexOf(body, crlfDelimiter, headerEnd + 4);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                }
            }
            if (name != null) {
                parts.put(name, new Part(fileName, Arrays.copyOfRange(body, headerEnd + 4, next)));
            }
            at = next + crlfDelimiter.length;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                String value = piece.substring(name.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
