package replacement.server;

import static replacement.server.TumourServer.obj;
import static replacement.server.TumourServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import replacement.server.TumourServer.Fail;
import replacement.server.TumourServer.Req;

/**
 * Finding a doctor or a work group of the seed by its number, a patient's request to add a doctor
 * or to join a group (the doctors' side isn't here, so a request to a seed doctor or group is
 * granted at once), a group's details, and the chat of a patient with a group.
 */
final class Joining {
    /** The chat id of each patient's chat with a group, by patient id and group id. */
    private static final Map<String, String> CHATS = new HashMap<>();
    private static int nextChat = 1;

    private Joining() {
    }

    /** The doctor (resultType 2) or group (resultType 1) of the typed number or of the scanned text; result "fail" when none. */
    static JsonObject docOrGroup(Req r) {
        patient(r);
        String num = r.str("paramNum");
        if (num.isEmpty()) {
            // a scanned code ends with the number, after a "/" or "=" when it is an address
            String url = r.str("paramUrl");
            num = url.substring(Math.max(url.lastIndexOf('/'), url.lastIndexOf('=')) + 1);
        }
        JsonObject card = find("doctorCards", "doctorNum", num);
        if (card != null) {
            JsonObject d = find("doctors", "id", str(card, "id"));
            return obj("resultType", 2, "doctorId", str(d, "id"), "doctorName", str(d, "name"), "headimg", "",
                    "hospital", str(card, "hospital"), "department", str(card, "department"), "title", str(card, "title"),
                    "workTime", str(card, "workTime"), "skill", str(card, "skill"), "doctorNum", str(card, "doctorNum"),
                    "doctorTel", str(card, "tel"), "voipAccount", str(d, "voipAccount"), "deleteFlag", "0",
                    "updateTime", str(card, "updateTime"));
        }
        JsonObject g = find("groups", "groupNum", num);
        if (g != null) {
            JsonObject o = info(g);
            o.addProperty("resultType", 1);
            return o;
        }
        return obj("result", "fail");
    }

    /** The patient's request to add the doctor of toTelNo (a doctorNum): granted at once, relationStatus 0. */
    static JsonObject addDoctor(Req r) {
        String patientId = Accounts.userId(r.token);
        if (patientId == null) {
            return obj("resultCode", "100");
        }
        JsonObject card = find("doctorCards", "doctorNum", r.need("toTelNo"));
        if (card == null) {
            return obj("resultCode", "2000");
        }
        if (!Doctors.befriend(patientId, str(card, "id"))) {
            return obj("resultCode", "2001");
        }
        return obj("resultCode", "000", "relationStatus", "0");
    }

    /** The group and its doctors; "001" for no such group. */
    static JsonObject groupInfo(Req r) {
        JsonObject g = find("groups", "id", r.args.get(0));
        if (g == null) {
            throw new Fail("001", "no such group");
        }
        return info(g);
    }

    /** The patient's request to join the group of groupNum: granted at once, relationStatus 0; "2001" when in it already. */
    static JsonObject joinGroup(Req r) {
        String patientId = patient(r);
        JsonObject g = find("groups", "groupNum", r.str("groupNum"));
        if (g == null) {
            throw new Fail("001", "no such group");
        }
        if (!Doctors.joinGroup(patientId, str(g, "id"))) {
            throw new Fail("2001", "in the group already");
        }
        return obj("relationStatus", 0);
    }

    /** The patient's chat with the group: made on the first call, the same one after. */
    static JsonObject chatgroupCreate(Req r) {
        String patientId = patient(r);
        JsonObject g = find("groups", "id", r.need("groupId"));
        if (g == null) {
            throw new Fail("001", "no such group");
        }
        String chatId = CHATS.computeIfAbsent(patientId + "|" + str(g, "id"), k -> String.valueOf(nextChat++));
        return obj("groupName", str(g, "name"), "rlGroupId", str(g, "rlGroupId"), "groupsChatId", chatId);
    }

    private static JsonObject info(JsonObject g) {
        JsonArray list = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("doctors")) {
            JsonObject d = find("doctors", "id", id.getAsString());
            JsonObject card = find("doctorCards", "id", id.getAsString());
            list.add(obj("doctorId", str(d, "id"), "doctorName", str(d, "name"), "headImg", "",
                    "doctorTel", card == null ? "" : str(card, "tel")));
        }
        return obj("groupId", str(g, "id"), "groupNum", str(g, "groupNum"), "groupName", str(g, "name"), "doctorList", list);
    }

    /** The entry of the seed's list whose key has that value, or null. */
    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : Catalog.SEED.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The id of the patient of the token; an unknown token means logging in again. */
    private static String patient(Req r) {
        String id = Accounts.userId(r.token);
        if (id == null) {
            throw new Fail("100", "请重新登录");
        }
        return id;
    }
}
