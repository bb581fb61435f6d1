package stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Members' access tokens: issued at login, checked on each call that carries one, revoked at
 * logout. A token lasts "token_ttl_seconds" of the server settings.
 */
public class Tokens {

    private static final Map<String, String> MEMBERS = new HashMap<>();
    private static final Map<String, Long> ISSUED = new HashMap<>();

    public static synchronized String issue(String memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        MEMBERS.put(token, memberId);
        ISSUED.put(token, System.currentTimeMillis());
        return token;
    }

    /** The member the token belongs to, or null when it is unknown, revoked or expired. */
    public static synchronized String check(String token) {
        if (token == null || !MEMBERS.containsKey(token)) {
            return null;
        }
        long ttl = FoundationHandler.settings().get("token_ttl_seconds").getAsLong() * 1000;
        if (System.currentTimeMillis() - ISSUED.get(token) > ttl) {
            revoke(token);
            return null;
        }
        return MEMBERS.get(token);
    }

    public static synchronized void revoke(String token) {
        MEMBERS.remove(token);
        ISSUED.remove(token);
    }
}
