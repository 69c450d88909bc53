package replacement.server;

import static replacement.server.TumourServer.obj;
import static replacement.server.TumourServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import replacement.server.TumourServer.Fail;
import replacement.server.TumourServer.Req;

/** Articles of the replacement server: the seed's articles, their read counts and each user's favourites. */
final class Articles {
    /** Read counts by article id, once read here; the seed gives where each starts. */
    private static final Map<String, Integer> reads = new HashMap<>();
    /** Favourite article ids by user id. */
    private static final Map<String, Set<String>> favourites = new HashMap<>();
    /** Each user's favourite changes by article id: its update time and deleteFlag (1 kept, 2 cancelled). */
    private static final Map<String, Map<String, long[]>> changes = new HashMap<>();
    private static long clock;

    private Articles() {
    }

    /** One article; each call counts as a read. isStore is 1 when the caller's account keeps it as a favourite. */
    static JsonObject articleById(Req r) {
        JsonObject a = article(r.need("articleId"));
        String id = str(a, "articleId");
        int count = reads.getOrDefault(id, a.get("readCount").getAsInt()) + 1;
        reads.put(id, count);
        String user = Accounts.userId(r.token);
        boolean stored = user != null && favourites.containsKey(user) && favourites.get(user).contains(id);
        return obj("articleId", id, "title", str(a, "title"), "summary", str(a, "summary"), "typeNum", str(a, "typeNum"),
                "previewImg", r.base + "zlyy/" + str(a, "previewImg"), "articlePath", r.base + "zlyy/" + str(a, "articlePath"),
                "shareUrl", r.base + "zlyy/" + str(a, "shareUrl"), "modifyDate", str(a, "modifyDate"), "readCount", count,
                "isStore", stored ? 1 : 0);
    }

    /** deleteFlag 1 adds the article to the caller's favourites, 2 takes it out. */
    static JsonObject updateFavoriteData(Req r) {
        String user = Accounts.userId(r.token);
        if (user == null) {
            throw new Fail("100", "请重新登录");
        }
        String id = str(article(r.need("articleId")), "articleId");
        String flag = r.need("deleteFlag");
        if ("1".equals(flag)) {
            favourites.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(id);
        } else if ("2".equals(flag)) {
            if (favourites.containsKey(user)) {
                favourites.get(user).remove(id);
            }
        } else {
            throw new Fail("400", "deleteFlag " + flag);
        }
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        changes.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(id, new long[]{clock, Long.parseLong(flag)});
        return obj("result", "success");
    }

    /** The caller's favourite changes after updateTime (all when it is empty), kept or cancelled. */
    static JsonObject favouriteList(Req r) {
        String user = Accounts.userId(r.token);
        if (user == null) {
            throw new Fail("100", "请重新登录");
        }
        String after = r.str("updateTime");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, long[]> c : changes.getOrDefault(user, Map.of()).entrySet()) {
            String time = String.valueOf(c.getValue()[0]);
            if (after.isEmpty() || time.compareTo(after) > 0) {
                JsonObject a = article(c.getKey());
                list.add(obj("articleId", c.getKey(), "typeNum", str(a, "typeNum"), "modifyDate", str(a, "modifyDate"),
                        "summary", str(a, "summary"), "title", str(a, "title"), "previewImg", r.base + "zlyy/" + str(a, "previewImg"),
                        "shareUrl", r.base + "zlyy/" + str(a, "shareUrl"), "articlePath", r.base + "zlyy/" + str(a, "articlePath"),
                        "deleteFlag", c.getValue()[1], "updateTime", time));
            }
        }
        return obj("articleList", list);
    }

    private static JsonObject article(String id) {
        for (JsonElement e : Catalog.SEED.getAsJsonArray("articles")) {
            if (str(e.getAsJsonObject(), "articleId").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("2001", "文章不存在");
    }
}
