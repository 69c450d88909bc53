/*
 * Serves the survey page as HTML built from strings: a GET shows a survey or a reply depending on
 * view_type, and a POST stores the form's answers in the reply and sends the browser on to the
 * p2ta address. Replies live only in static maps guarded by the class lock, which issue,
 * historyList, patientOf and page each take. A Fail thrown while answering becomes a 404 page when
 * its code is "404" and a 400 page otherwise.
 */
package replacement.server;

import static replacement.server.TumourServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import replacement.server.TumourServer.Fail;

/**
 * The questionnaire page that the app shows in a web view (sres/survey/issue/issue_phone.htm):
 * view_type=look shows a survey, reply lets the patient fill the reply a doctor issued, and
 * view_reply shows it filled. Surveys come from surveys.json; replies are kept in memory, each for
 * one survey and one patient. A filled reply ends at p2ta://survey?surveyReplyId=..., which the app
 * catches.
 */
public final class Questionnaires {
    /** A reply that a doctor asked one patient for: answers by question id once filled. */
    private static final class Reply {
        final String surveyId;
        final String patientId;
        final Map<String, List<String>> answers = new HashMap<>();
        final long sent = System.currentTimeMillis();
        boolean filled;

        Reply(String surveyId, String patientId) {
            this.surveyId = surveyId;
            this.patientId = patientId;
        }
    }

    static final String PAGE = "/zlyy/sres/survey/issue/issue_phone.htm";
    private static final Map<String, JsonObject> SURVEYS = load();
    private static final Map<String, Reply> replies = new HashMap<>();
    private static int nextReplyId = 1;

    private Questionnaires() {
    }

    private static Map<String, JsonObject> load() {
        try (Reader in = new InputStreamReader(Questionnaires.class.getResourceAsStream("surveys.json"), StandardCharsets.UTF_8)) {
            Map<String, JsonObject> m = new LinkedHashMap<>();
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("surveys")) {
                m.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            }
            return m;
        } catch (Exception e) {
            throw new IllegalStateException("surveys.json", e);
        }
    }

    /**
     * A doctor sends the survey to the patient: a new, unfilled reply; its id goes into the chat
     * message. The doctor's side is not in the app, so this is how a run or a test issues one.
     */
    public static synchronized String issue(String surveyId, String patientId) {
        if (!SURVEYS.containsKey(surveyId)) {
            throw new IllegalArgumentException("no survey " + surveyId);
        }
        String id = String.valueOf(nextReplyId++);
        replies.put(id, new Reply(surveyId, patientId));
        return id;
    }

    /** The caller's issued surveys, newest first, a page of them: surveyId, replyId, surveyName, surveyStatus (1 filled). */
    static synchronized JsonObject historyList(TumourServer.Req r) {
        String patient = Accounts.userId(r.token);
        if (patient == null || !patient.equals(r.str("patientId"))) {
            throw new Fail("100", "请重新登录");
        }
        List<String> ids = new ArrayList<>();
        replies.forEach((id, reply) -> {
            if (reply.patientId.equals(patient)) {
                ids.add(id);
            }
        });
        ids.sort((a, b) -> Integer.parseInt(b) - Integer.parseInt(a));
        int size = Integer.parseInt(r.need("pageSize"));
        int from = Math.min(ids.size(), (Integer.parseInt(r.need("pageNum")) - 1) * size);
        JsonArray list = new JsonArray();
        for (String id : ids.subList(from, Math.min(ids.size(), from + size))) {
            Reply reply = replies.get(id);
            list.add(TumourServer.obj("surveyId", reply.surveyId, "replyId", id, "surveyName", str(SURVEYS.get(reply.surveyId), "name"),
                    "surveyStatus", reply.filled ? "1" : "0", "sendTime", reply.sent));
        }
        return TumourServer.obj("list", list, "total", ids.size());
    }

    /** The patient a reply was issued to, or null for an unknown reply. */
    public static synchronized String patientOf(String replyId) {
        Reply r = replies.get(replyId);
        return r == null ? null : r.patientId;
    }

    static void page(HttpExchange ex) throws IOException {
        int status = 200;
        String html;
        try {
            synchronized (Questionnaires.class) {
                html = answer(ex);
            }
        } catch (Fail f) {
            status = f.code.equals("404") ? 404 : 400;
            html = document("问卷", "<p class=\"note\">" + esc(f.getMessage()) + "</p>");
        }
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String answer(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals(PAGE)) {
            throw new Fail("404", "没有这个页面");
        }
        if (ex.getRequestMethod().equals("POST")) {
            return submit(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        Map<String, List<String>> q = form(ex.getRequestURI().getRawQuery());
        JsonObject survey = survey(first(q, "surveyId"));
        String viewType = first(q, "view_type");
        if (viewType.equals("look")) {
            return render(survey, null, null, false);
        }
        String replyId = first(q, "replyId");
        Reply reply = reply(survey, replyId);
        if (viewType.equals("reply")) {
            return render(survey, replyId, reply, true);
        }
        if (viewType.equals("view_reply")) {
            if (!reply.filled) {
                throw new Fail("400", "这份问卷还没有填写");
            }
            return render(survey, replyId, reply, false);
        }
        throw new Fail("400", "view_type 不对: " + viewType);
    }

    /** Keeps the answers of a filled form, then hands the reply id back to the app. */
    private static String submit(Map<String, List<String>> f) {
        JsonObject survey = survey(first(f, "surveyId"));
        String replyId = first(f, "replyId");
        Reply reply = reply(survey, replyId);
        reply.answers.clear();
        for (JsonElement e : survey.getAsJsonArray("questions")) {
            String qid = str(e.getAsJsonObject(), "id");
            List<String> given = f.getOrDefault("q_" + qid, List.of());
            List<String> kept = new ArrayList<>();
            for (String v : given) {
                if (!v.isBlank()) {
                    kept.add(v.trim());
                }
            }
            reply.answers.put(qid, kept);
        }
        reply.filled = true;
        String done = "p2ta://survey?surveyReplyId=" + replyId;
        return document(str(survey, "name"), "<p class=\"note\">已提交</p><p><a class=\"button\" href=\"" + esc(done)
                + "\">完成</a></p><script>location.replace(\"" + done + "\");</script>");
    }

    private static JsonObject survey(String id) {
        JsonObject s = SURVEYS.get(id);
        if (s == null) {
            throw new Fail("404", "问卷不存在");
        }
        return s;
    }

    private static Reply reply(JsonObject survey, String replyId) {
        Reply r = replies.get(replyId);
        if (r == null || !r.surveyId.equals(str(survey, "id"))) {
            throw new Fail("404", "没有这份问卷的回答");
        }
        return r;
    }

    /** The survey's questions: a form to fill when editable, else shown with the reply's answers (if any). */
    private static String render(JsonObject survey, String replyId, Reply reply, boolean editable) {
        StringBuilder b = new StringBuilder();
        if (editable) {
            b.append("<form method=\"post\" action=\"issue_phone.htm\" accept-charset=\"UTF-8\">")
                    .append("<input type=\"hidden\" name=\"surveyId\" value=\"").append(esc(str(survey, "id"))).append("\">")
                    .append("<input type=\"hidden\" name=\"replyId\" value=\"").append(esc(replyId)).append("\">");
        }
        String off = editable ? "" : " disabled";
        int n = 1;
        for (JsonElement e : survey.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String name = "q_" + str(q, "id");
            List<String> given = reply == null ? List.of() : reply.answers.getOrDefault(str(q, "id"), List.of());
            b.append("<div class=\"q\"><p class=\"title\">").append(n++).append(". ").append(esc(str(q, "title"))).append("</p>");
            String type = str(q, "type");
            if (type.equals("text")) {
                b.append("<textarea name=\"").append(name).append("\" rows=\"3\"").append(off).append(">")
                        .append(esc(given.isEmpty() ? "" : given.get(0))).append("</textarea>");
            } else {
                String input = type.equals("multi") ? "checkbox" : "radio";
                JsonArray options = q.getAsJsonArray("options");
                for (JsonElement o : options) {
                    String v = o.getAsString();
                    b.append("<label><input type=\"").append(input).append("\" name=\"").append(name).append("\" value=\"")
                            .append(esc(v)).append("\"").append(given.contains(v) ? " checked" : "")
                            .append(editable && input.equals("radio") ? " required" : "").append(off).append("> ")
                            .append(esc(v)).append("</label>");
                }
            }
            b.append("</div>");
        }
        if (editable) {
            b.append("<button class=\"button\" type=\"submit\">提交</button></form>");
        }
        return document(str(survey, "name"), b.toString());
    }

    private static String document(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:0;padding:12px;background:#F2F4F5;color:#333333}"
                + "h1{font-size:18px}.q{background:#FFFFFF;padding:10px 12px;margin-bottom:10px;border-radius:4px}"
                + ".title{margin:0 0 8px}label{display:block;padding:6px 0}textarea{width:100%;box-sizing:border-box}"
                + ".button{display:block;width:100%;padding:12px;border:0;border-radius:4px;background:#2BB5A7;color:#FFFFFF;"
                + "font-size:16px;text-align:center;text-decoration:none}.note{color:#999999}</style></head><body>"
                + "<h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** Fields of a query or of a url-encoded form body; a field may come more than once. */
    private static Map<String, List<String>> form(String raw) {
        Map<String, List<String>> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String first(Map<String, List<String>> m, String key) {
        List<String> v = m.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
