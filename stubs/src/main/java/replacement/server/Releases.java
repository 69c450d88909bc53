package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app versions the replacement server offers beside the seed's, and the apk files it serves at
 * zlyy/apk/NAME. A version released without a file is announced but its download answers 404.
 */
final class Releases {
    static final String PATH = "/zlyy/apk/";
    private static final JsonArray released = new JsonArray();
    private static final Map<String, byte[]> files = new HashMap<>();

    private Releases() {
    }

    static void release(int versionCode, String versionNum, String message, boolean forced, byte[] apk) {
        String name = "tumour-" + versionNum + ".apk";
        released.add(TumourServer.obj("versionCode", versionCode, "versionNum", versionNum, "forced", forced,
                "message", message, "apk", name, "fileSize", apk == null ? 0 : apk.length));
        if (apk != null) {
            files.put(name, apk.clone());
        }
    }

    static void withdraw() {
        while (released.size() > 0) {
            files.remove(TumourServer.str(released.remove(0).getAsJsonObject(), "apk"));
        }
    }

    /** The seed's versions and the released ones. */
    static JsonArray versions() {
        JsonArray all = Catalog.SEED.getAsJsonArray("versions").deepCopy();
        all.addAll(released);
        return all;
    }

    static void serve(HttpExchange ex) throws IOException {
        byte[] apk;
        synchronized (TumourServer.STATE) {
            apk = files.get(ex.getRequestURI().getPath().substring(PATH.length()));
        }
        if (apk == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, apk.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(apk);
        }
    }
}
