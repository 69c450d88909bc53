package replacement.server;

import static replacement.server.TumourServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import replacement.server.TumourServer.Fail;
import replacement.server.TumourServer.Req;

/**
 * Each patient's hospital arrangements (remind.spr) on the replacement server, kept in memory. The patient
 * asks a doctor or work group for a stay (state 1, waiting); the doctor's side, which the app lacks, answers
 * through arrange (2 waiting for the notice, 3 a day to confirm); the patient confirms a day (4).
 */
final class Reminds {
    private static final class Remind {
        final int id = ++lastId;
        final String patientId;
        final String doctorId;
        final String groupId;
        final String content;
        final String startDate = LocalDate.now().toString();
        String date;
        String dayTime = "";
        int stateId = 1;

        Remind(String patientId, String doctorId, String groupId, String date, String content) {
            this.patientId = patientId;
            this.doctorId = doctorId;
            this.groupId = groupId;
            this.date = date;
            this.content = content;
        }
    }

    private static int lastId;
    private static final List<Remind> reminds = new ArrayList<>();

    private Reminds() {
    }

    /** The doctor's answer to the patient's latest request: state 2 or 3, with the day and its period; its remindId, -1 when there is none. */
    static int arrange(String patientId, int stateId, String date, String dayTime) {
        for (int i = reminds.size() - 1; i >= 0; i--) {
            Remind m = reminds.get(i);
            if (m.patientId.equals(patientId)) {
                m.stateId = stateId;
                m.date = date;
                m.dayTime = dayTime;
                return m.id;
            }
        }
        return -1;
    }

    /** A request for a stay with one of the patient's doctors or work groups. */
    static JsonObject add(Req r) {
        String patient = patient(r, r.need("patientId"));
        String doctorId = r.str("doctorId");
        String groupId = r.str("groupId");
        boolean mine = groupId.isEmpty() ? Doctors.has(patient, false, doctorId) : Doctors.has(patient, true, groupId);
        if (!mine) {
            throw new Fail("2000", "no such doctor or work group");
        }
        LocalDate.parse(r.need("date"));
        reminds.add(new Remind(patient, doctorId, groupId, r.need("date"), r.need("content")));
        return new JsonObject();
    }

    /** The patient's arrangement due next (of that doctor when one is named): the earliest from today on; 001 when none. */
    static JsonObject next(Req r) {
        String patient = patient(r, null);
        String today = LocalDate.now().toString();
        Remind next = null;
        for (Remind m : reminds) {
            if (m.patientId.equals(patient) && m.date.compareTo(today) >= 0
                    && (r.str("doctorId").isEmpty() || r.str("doctorId").equals(m.doctorId))
                    && (next == null || m.date.compareTo(next.date) <= 0)) {
                next = m;
            }
        }
        if (next == null) {
            throw new Fail("001", "none");
        }
        return obj("remindId", next.id, "date", next.date, "stateId", next.stateId, "dayTime", next.dayTime);
    }

    /** The patient confirms (operation 4) a day that the doctor arranged (state 3). */
    static JsonObject update(Req r) {
        String patient = patient(r, null);
        for (Remind m : reminds) {
            if (String.valueOf(m.id).equals(r.str("remindId")) && m.patientId.equals(patient)) {
                if (!"4".equals(r.str("operationId")) || m.stateId != 3) {
                    throw new Fail("1001", "not to be confirmed");
                }
                m.stateId = 4;
                if (!r.str("date").isEmpty()) {
                    m.date = r.str("date");
                }
                if (!r.str("dayTime").isEmpty()) {
                    m.dayTime = r.str("dayTime");
                }
                return new JsonObject();
            }
        }
        throw new Fail("2000", "no such arrangement");
    }

    /** The patient's arrangements in state operationId (all when none), latest day first, a page of them; 001 when the page is empty. */
    static JsonObject list(Req r) {
        String patient = patient(r, r.need("patientId"));
        List<Remind> mine = new ArrayList<>();
        for (Remind m : reminds) {
            if (m.patientId.equals(patient) && (r.str("operationId").isEmpty() || r.str("operationId").equals(String.valueOf(m.stateId)))) {
                mine.add(m);
            }
        }
        mine.sort((a, b) -> b.date.compareTo(a.date));
        int size = Integer.parseInt(r.need("pageSize"));
        int from = (Integer.parseInt(r.need("pageNo")) - 1) * size;
        if (from >= mine.size()) {
            throw new Fail("001", "none");
        }
        JsonArray list = new JsonArray();
        for (Remind m : mine.subList(from, Math.min(mine.size(), from + size))) {
            list.add(obj("remindId", m.id, "patientId", m.patientId, "stateId", m.stateId, "content", m.content,
                    "date", m.date, "dayTime", m.dayTime, "startDate", m.startDate, "countMsg", 0));
        }
        return obj("remindList", list);
    }

    /** The patient the token holds, who must be the one asked about when one is named. */
    private static String patient(Req r, String asked) {
        String id = Accounts.userId(r.token);
        if (id == null || asked != null && !asked.equals(id)) {
            throw new Fail("100", "请重新登录");
        }
        return id;
    }
}
