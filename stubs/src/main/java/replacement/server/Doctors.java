package replacement.server;

import static replacement.server.TumourServer.obj;
import static replacement.server.TumourServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import replacement.server.TumourServer.Fail;
import replacement.server.TumourServer.Req;

/**
 * Each patient's doctors and work groups on the replacement server, kept in memory: a new patient has
 * none; befriend and joinGroup add one. The lists are handed out incrementally: the reply's incmntInfo
 * marks how far the patient has got, and the next call with it hands on only what changed since.
 */
final class Doctors {
    /** A patient's relation with a doctor or a work group as it last changed; status "0" = current. */
    private static final class Link {
        final String id;
        final String status;
        final long version;
        final String time;

        Link(String id, String status) {
            this.id = id;
            this.status = status;
            this.version = ++clock;
            this.time = LocalDateTime.now().format(TIME);
        }
    }

    /** Entries one reply holds at most; more come on the next call. */
    private static final int PAGE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static long clock;
    /** patientId to doctorId to link, and patientId to group id to link. */
    private static final Map<String, Map<String, Link>> doctors = new HashMap<>();
    private static final Map<String, Map<String, Link>> groups = new HashMap<>();

    private Doctors() {
    }

    /** Makes the seed's doctor one of the patient's doctors (once an add request is confirmed); false when he was already. */
    static boolean befriend(String patientId, String doctorId) {
        seed("doctors", doctorId);
        return doctors.computeIfAbsent(patientId, k -> new LinkedHashMap<>()).putIfAbsent(doctorId, new Link(doctorId, "0")) == null;
    }

    /** Makes the patient a member of the seed's work group; false when he was already in it. */
    static boolean joinGroup(String patientId, String groupId) {
        seed("groups", groupId);
        return groups.computeIfAbsent(patientId, k -> new LinkedHashMap<>()).putIfAbsent(groupId, new Link(groupId, "0")) == null;
    }

    /** Whether the doctor (or the work group) is currently the patient's. */
    static boolean has(String patientId, boolean group, String id) {
        Link l = (group ? groups : doctors).getOrDefault(patientId, new HashMap<>()).get(id);
        return l != null && "0".equals(l.status);
    }

    /** The patient's doctors changed since the marker incmntInfo, in doctorList. */
    static JsonObject docResList(Req r) {
        String patient = patient(r);
        JsonArray list = new JsonArray();
        JsonObject info = page(patient, doctors.get(patient), r.str("incmntInfo"), link -> {
            JsonObject d = seed("doctors", link.id);
            JsonObject p = profile(link.id);
            list.add(obj("doctorId", link.id, "doctorVoip", str(d, "voipAccount"), "doctorName", str(d, "name"),
                    "doctorTel", str(p, "tel"), "doctorHeadimg", str(p, "headImg"), "doctorNum", str(p, "doctorNum"),
                    "doctorHospital", str(p, "hospital"), "doctorTitle", str(p, "title"),
                    "doctorDepartment", str(p, "department"), "skill", str(p, "skill"),
                    "relationStatus", link.status, "updateTime", link.time));
        });
        return obj("doctorList", list, "incmntInfo", info);
    }

    /** The patient's work groups changed since the marker incmntInfo, in groupList. */
    static JsonObject groupsList(Req r) {
        String patient = patient(r);
        JsonArray list = new JsonArray();
        JsonObject info = page(patient, groups.get(patient), r.str("incmntInfo"), link -> {
            JsonObject g = seed("groups", link.id);
            list.add(obj("groupId", link.id, "rlGroupId", str(g, "rlGroupId"), "groupName", str(g, "name"),
                    "groupHospital", str(g, "hospital"), "groupDepartment", str(g, "department"),
                    "relationStatus", link.status, "updateTime", link.time));
        });
        return obj("groupList", list, "incmntInfo", info);
    }

    private interface Row {
        void add(Link link);
    }

    /**
     * Hands the links changed after the marker's version to row, oldest first, at most PAGE; the new
     * marker: the patient, the version reached, and fin when nothing newer is left. A marker of
     * another patient counts as none.
     */
    private static JsonObject page(String patient, Map<String, Link> links, String marker, Row row) {
        long since = 0;
        if (!marker.isEmpty()) {
            JsonObject m = JsonParser.parseString(marker).getAsJsonObject();
            if (str(m, "patientId").equals(patient) && m.has("version")) {
                since = m.get("version").getAsLong();
            }
        }
        List<Link> changed = new ArrayList<>();
        if (links != null) {
            for (Link l : links.values()) {
                if (l.version > since) {
                    changed.add(l);
                }
            }
        }
        changed.sort((a, b) -> Long.compare(a.version, b.version));
        long reached = since;
        int n = Math.min(PAGE, changed.size());
        for (int i = 0; i < n; i++) {
            row.add(changed.get(i));
            reached = changed.get(i).version;
        }
        return obj("patientId", patient, "version", reached, "fin", n == changed.size());
    }

    /** The seed's entry of the section (doctors or groups) with the id; an unknown one fails. */
    private static JsonObject seed(String section, String id) {
        for (JsonElement e : Catalog.SEED.getAsJsonArray(section)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("404", "no such " + section + ": " + id);
    }

    /** The doctor's card (number, hospital, title, department, skill) from the seed's doctorCards. */
    private static JsonObject profile(String doctorId) {
        for (JsonElement e : Catalog.SEED.getAsJsonArray("doctorCards")) {
            if (str(e.getAsJsonObject(), "id").equals(doctorId)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** The patient the token holds, who must be the patientId asked about. */
    private static String patient(Req r) {
        String id = Accounts.userId(r.token);
        if (id == null || !id.equals(r.str("patientId"))) {
            throw new Fail("100", "请重新登录");
        }
        return id;
    }
}
