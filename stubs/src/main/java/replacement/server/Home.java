package replacement.server;

import static replacement.server.TumourServer.obj;
import static replacement.server.TumourServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import replacement.server.TumourServer.Req;

/**
 * The home tab's lists of the replacement server, from the seed: the banners of a view, the
 * notices of appointments, and the famous doctors (their cards from doctors and doctorCards).
 */
final class Home {

    private Home() {
    }

    /** The banners of the view asked for (viewId); a jump or image path below zlyy/ becomes its address here. */
    static JsonObject banners(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Catalog.SEED.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "viewId").equals(r.str("viewId"))) {
                String jump = str(b, "jumpParam");
                list.add(obj("bannerId", str(b, "bannerId"), "relationId", str(b, "relationId"),
                        "bannerSummary", str(b, "bannerSummary"), "jumpType", b.get("jumpType"),
                        "jumpParam", jump.isEmpty() ? "" : r.base + "zlyy/" + jump,
                        "bannerImgUrl", r.base + "zlyy/" + str(b, "bannerImgUrl")));
            }
        }
        return obj("bannerList", list);
    }

    static JsonObject notices(Req r) {
        return obj("noticeList", Catalog.SEED.getAsJsonArray("notices"));
    }

    /** Each famous doctor with his name from doctors and his hospital, title and skill from doctorCards. */
    static JsonObject famousDoctors(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Catalog.SEED.getAsJsonArray("famousDoctors")) {
            JsonObject f = e.getAsJsonObject();
            String id = str(f, "id");
            JsonObject doctor = find("doctors", id);
            JsonObject card = find("doctorCards", id);
            list.add(obj("famousDoctorId", id, "name", str(doctor, "name"), "avatar", "",
                    "hospital", str(card, "hospital"), "title", str(card, "title"), "skillDesc", str(card, "skill"),
                    "consultation", f.get("consultation"), "opknife", f.get("opknife")));
        }
        return obj("fdocList", list);
    }

    private static JsonObject find(String section, String id) {
        for (JsonElement e : Catalog.SEED.getAsJsonArray(section)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }
}
