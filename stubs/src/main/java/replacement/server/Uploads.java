package replacement.server;

import static replacement.server.TumourServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import replacement.server.TumourServer.Fail;
import replacement.server.TumourServer.Req;

/**
 * The cloud image storage that the app uploads to can't be had, so the replacement server plays it:
 * a token request hands out an upload token, the keys it covers and this server's storage host; a
 * POST to the host with the token and a key stores the bytes under the key, and a GET of host + key
 * serves them back.
 */
final class Uploads {
    static final String PATH = "/zlyy/qiniu/";
    /** token to the keys it may store; key to the stored bytes. */
    private static final Map<String, Set<String>> grants = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();

    private Uploads() {
    }

    /** A token for the patient's avatar: key, token, host. */
    static JsonObject avatarToken(Req r) {
        String[] key = new String[1];
        return obj("token", grant(r, key), "key", key[0], "host", r.base + PATH.substring(1));
    }

    /** A token for number case images: token, host, keys[i].key{i+1}. */
    static JsonObject caseToken(Req r) {
        int n = Integer.parseInt(r.need("number"));
        String[] keys = new String[n];
        String token = grant(r, keys);
        JsonArray list = new JsonArray();
        for (int i = 0; i < n; i++) {
            list.add(obj("key" + (i + 1), keys[i]));
        }
        return obj("token", token, "keys", list, "host", r.base + PATH.substring(1));
    }

    /** Fills keys with new keys under the patient's id; the token that may store them. */
    private static String grant(Req r, String[] keys) {
        String patient = Accounts.userId(r.token);
        if (patient == null || !patient.equals(r.str("patientId"))) {
            throw new Fail("100", "请重新登录");
        }
        for (int i = 0; i < keys.length; i++) {
            keys[i] = patient + "/" + UUID.randomUUID().toString().replace("-", "");
        }
        String token = UUID.randomUUID().toString();
        grants.put(token, new HashSet<>(Arrays.asList(keys)));
        return token;
    }

    /** POST ?token=&key= with the bytes stores them (once per key); GET host + key serves them. */
    static void file(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json";
        synchronized (TumourServer.STATE) {
            if (ex.getRequestMethod().equals("POST")) {
                Map<String, String> q = new HashMap<>();
                for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                    String[] kv = pair.split("=", 2);
                    q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                String key = q.get("key");
                Set<String> keys = grants.get(q.get("token"));
                byte[] data = ex.getRequestBody().readAllBytes();
                if (keys == null || !keys.remove(key)) {
                    status = 401;
                    out = obj("error", "bad token or key").toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    files.put(key, data);
                    out = obj("key", key).toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                out = files.get(ex.getRequestURI().getPath().substring(PATH.length()));
                type = "image/jpeg";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
