/*
 * Reads seed.json once, when the class is first used, into SEED, which Doctors, Home and Joining
 * also read; versionInfo picks the entry with the highest versionCode from Releases.versions() and
 * compares the client's versionCode with it, counting an unparsable one as 0.
 */
package replacement.server;

import static replacement.server.TumourServer.obj;
import static replacement.server.TumourServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import replacement.server.TumourServer.Req;

/** The replacement server's fixed content, read from the seed file seed.json: versions and categories. */
final class Catalog {
    static final JsonObject SEED = load();

    private Catalog() {
    }

    private static JsonObject load() {
        try (Reader in = new InputStreamReader(Catalog.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** Compares the client's versionCode with the newest version (seed or released): 3 none, 1 update, 2 forced. */
    static JsonObject versionInfo(Req r) {
        JsonObject latest = null;
        for (JsonElement e : Releases.versions()) {
            JsonObject v = e.getAsJsonObject();
            if (latest == null || v.get("versionCode").getAsInt() > latest.get("versionCode").getAsInt()) {
                latest = v;
            }
        }
        int code = latest.get("versionCode").getAsInt();
        int client;
        try {
            client = Integer.parseInt(r.str("versionCode"));
        } catch (NumberFormatException e) {
            client = 0;
        }
        int state = client >= code ? 3 : latest.get("forced").getAsBoolean() ? 2 : 1;
        return obj("versionInfo", obj("state", state, "versionCode", code, "versionNum", str(latest, "versionNum"),
                "message", str(latest, "message"), "path", r.base + "zlyy/apk/" + str(latest, "apk"),
                "fileSize", latest.get("fileSize").getAsInt()));
    }

    static JsonObject baikeCategory(Req r) {
        return obj("list", SEED.getAsJsonArray("categories").deepCopy());
    }

    /** The name of the cancer category with that id, "" if none. */
    static String categoryName(String id) {
        for (JsonElement e : SEED.getAsJsonArray("categories")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }
}
