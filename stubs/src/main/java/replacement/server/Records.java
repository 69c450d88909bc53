package replacement.server;

import static replacement.server.TumourServer.obj;
import static replacement.server.TumourServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import replacement.server.TumourServer.Fail;
import replacement.server.TumourServer.Req;

/**
 * Each patient's chart file on the replacement server, kept in memory: medical records (a date, a
 * description, photos), newest date first, and the tumour-marker values entered per date (one case
 * a date) over the seed's marker catalogue.
 */
final class Records {
    private static int nextId = 1;
    /** patientId to recordId to record {recordId, recordDate, description, medicalRecordPics}. */
    private static final Map<String, Map<String, JsonObject>> records = new HashMap<>();
    /** patientId to date to case {caseId, caseDate, falg}. */
    private static final Map<String, TreeMap<String, JsonObject>> cases = new HashMap<>();

    private Records() {
    }

    /** A page of the patient's records, newest date first: page {totalPage, currentPage}, list. */
    static JsonObject list(Req r) {
        List<JsonObject> all = new ArrayList<>(mine(r).values());
        all.sort((a, b) -> str(b, "recordDate").compareTo(str(a, "recordDate")));
        int size = Math.max(1, Integer.parseInt(r.need("pageSize")));
        int page = Math.max(1, Integer.parseInt(r.need("pageNum")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i).deepCopy());
        }
        int total = Math.max(1, (all.size() + size - 1) / size);
        return obj("page", obj("totalPage", total, "currentPage", page), "list", list);
    }

    static JsonObject add(Req r) {
        JsonObject rec = obj("recordId", String.valueOf(nextId++), "medicalRecordPics", new JsonArray());
        fill(rec, r);
        mine(r).put(str(rec, "recordId"), rec);
        return obj("recordId", str(rec, "recordId"));
    }

    /** Changes the date and description; pictures with operateType 1 are added, 2 removed. */
    static JsonObject update(Req r) {
        JsonObject rec = mine(r).get(r.need("recordId"));
        if (rec == null) {
            throw new Fail("404", "no such record");
        }
        fill(rec, r);
        return new JsonObject();
    }

    static JsonObject delete(Req r) {
        String patient = patient(r);
        Map<String, JsonObject> m = records.get(patient);
        if (m == null || m.remove(r.args.get(0)) == null) {
            throw new Fail("404", "no such record");
        }
        return new JsonObject();
    }

    /** The seed's markers: list[] {id, name, units}. */
    static JsonObject flagList(Req r) {
        patient(r);
        return obj("list", Catalog.SEED.getAsJsonArray("cancerFlags").deepCopy());
    }

    /** The case of the date: caseId, caseDate, falg; none gives code 001. */
    static JsonObject caseByDate(Req r) {
        JsonObject c = cases(r).get(r.str("caseDate"));
        if (c == null) {
            throw new Fail("001", "none");
        }
        return c.deepCopy();
    }

    /** Keeps the markers of a date (replacing that date's); a case needs its date. */
    static JsonObject saveCase(Req r) {
        String date = r.str("caseDate");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Fail("400", "caseDate missing");
        }
        TreeMap<String, JsonObject> m = cases(r);
        JsonObject old = m.get(date);
        String id = old != null ? str(old, "caseId") : String.valueOf(nextId++);
        String falg = r.str("falg");
        JsonArray flags = falg.isEmpty() ? new JsonArray() : JsonParser.parseString(falg).getAsJsonArray();
        m.put(date, obj("caseId", id, "caseDate", date, "falg", flags));
        return obj("result", "success", "caseId", id);
    }

    /** Every case of the patient in date order: list[] {caseinfoid, casedate, falg}. */
    static JsonObject flags(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : cases(r).values()) {
            list.add(obj("caseinfoid", str(c, "caseId"), "casedate", str(c, "caseDate"), "falg", c.get("falg").deepCopy()));
        }
        return obj("list", list);
    }

    private static void fill(JsonObject rec, Req r) {
        rec.addProperty("recordDate", r.need("recordDate"));
        rec.addProperty("description", r.str("description"));
        JsonArray pics = rec.getAsJsonArray("medicalRecordPics");
        JsonElement given = r.body.get("medicalRecordPics");
        JsonArray changes = given == null ? new JsonArray()
                : given.isJsonArray() ? given.getAsJsonArray() : JsonParser.parseString(given.getAsString()).getAsJsonArray();
        for (JsonElement e : changes) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "operateType").equals("2")) {
                String picId = str(p, "picId");
                pics.asList().removeIf(q -> str(q.getAsJsonObject(), "picId").equals(picId));
            } else if (!str(p, "picurl").isEmpty()) {
                pics.add(obj("picId", nextId++, "picurl", str(p, "picurl"), "picsize", 0));
            }
        }
    }

    /** The records of the patient whose id is the path's. */
    private static Map<String, JsonObject> mine(Req r) {
        String id = patient(r);
        if (!id.equals(r.args.get(0))) {
            throw new Fail("100", "请重新登录");
        }
        return records.computeIfAbsent(id, k -> new HashMap<>());
    }

    private static TreeMap<String, JsonObject> cases(Req r) {
        return Records.cases.computeIfAbsent(patient(r), k -> new TreeMap<>());
    }

    /** The logged-in patient; the path's or body's patient id, where given, must be his. */
    private static String patient(Req r) {
        String id = Accounts.userId(r.token);
        String named = r.str("patientId");
        if (id == null || !named.isEmpty() && !named.equals(id)) {
            throw new Fail("100", "请重新登录");
        }
        return id;
    }
}
