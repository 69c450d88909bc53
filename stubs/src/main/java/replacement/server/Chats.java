package replacement.server;

import static replacement.server.TumourServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import replacement.server.TumourServer.Fail;
import replacement.server.TumourServer.Req;

/**
 * The chat records the backend keeps of each patient's chats (with a doctor's voip account or a
 * group id), which the app pages through from the newest back; and the doctor assistant's
 * messages that have reached the patient.
 */
public final class Chats {
    private static final Map<String, List<JsonObject>> RECORDS = new HashMap<>();
    private static final Set<String> ARRIVED = new HashSet<>();

    private Chats() {
    }

    /**
     * Keeps a text message of the chat, as the IM cloud hands it to the backend.
     *
     * @param sender the sender's voip account
     * @param userData the message's user data
     */
    public static void record(String patientId, String chatter, String msgId, String sender, String text,
            String userData, long time) {
        synchronized (TumourServer.STATE) {
            RECORDS.computeIfAbsent(patientId + "|" + chatter, k -> new ArrayList<>()).add(obj("msgId", msgId,
                    "msgType", 1, "msgContent", text, "msgDomain", userData, "dateCreated", time, "msgSender", sender));
        }
    }

    /** Whether the doctor assistant's message was reported as arrived. */
    public static boolean arrived(String msgId) {
        synchronized (TumourServer.STATE) {
            return ARRIVED.contains(msgId);
        }
    }

    /** The page of records older than dateParam (all when 0), newest first; "001" when there are none. */
    static JsonObject records(Req r) {
        String chatter = r.str("receiverFlag").equals("3") ? r.need("groupId") : r.need("receiverId");
        long before = Long.parseLong(r.need("dateParam"));
        int pageSize = Integer.parseInt(r.need("pageSize"));
        List<JsonObject> all = new ArrayList<>(RECORDS.getOrDefault(r.need("senderId") + "|" + chatter, new ArrayList<>()));
        all.sort((a, b) -> Long.compare(b.get("dateCreated").getAsLong(), a.get("dateCreated").getAsLong()));
        JsonArray page = new JsonArray();
        for (JsonObject record : all) {
            if ((before == 0 || record.get("dateCreated").getAsLong() < before) && page.size() < pageSize) {
                page.add(record.deepCopy());
            }
        }
        if (page.size() == 0) {
            throw new Fail("001", "no more records");
        }
        return obj("chatRecordInfo", page);
    }

    static JsonObject arrive(Req r) {
        ARRIVED.add(r.need("msgId"));
        return new JsonObject();
    }
}
