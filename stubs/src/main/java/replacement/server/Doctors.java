package replacement.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Who each patient's doctors are and which work groups the patient is in, by id. */
final class Doctors {
    private static final Map<String, Set<String>> FRIENDS = new HashMap<>();
    private static final Map<String, Set<String>> GROUPS = new HashMap<>();

    private Doctors() {
    }

    /** Makes the doctor one of the patient's doctors; false when he was already. */
    static boolean befriend(String patientId, String doctorId) {
        return FRIENDS.computeIfAbsent(patientId, k -> new HashSet<>()).add(doctorId);
    }

    /** Puts the patient in the work group; false when he was already in it. */
    static boolean joinGroup(String patientId, String groupId) {
        return GROUPS.computeIfAbsent(patientId, k -> new HashSet<>()).add(groupId);
    }
}
