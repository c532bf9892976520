package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tokens the server has issued. A token is live until it expires (after a week) or a refresh replaces it;
 * after that it is stale and answers TOKEN_EXPIRED.
 */
public final class Sessions {
    static final long LIFETIME_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final Map<String, Session> byToken = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The state kept for one token. userId "-1" is a visitor. */
    public static final class Session {
        public final String token;
        public final String userId;
        /** Free per-session values of the modules (a captcha answer, a verified step, ...). */
        public final Map<String, Object> values = new ConcurrentHashMap<>();
        volatile long expiresAt;
        volatile boolean stale;

        Session(String token, String userId, long expiresAt) {
            this.token = token;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }

        public boolean isVisitor() {
            return Users.VISITOR_ID.equals(userId);
        }
    }

    public Session issue(String userId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        Session session = new Session(token.toString(), userId, System.currentTimeMillis() + LIFETIME_MILLIS);
        byToken.put(session.token, session);
        return session;
    }

    /** A new token for the same user and values; the old one turns stale. */
    public Session refresh(Session old) {
        Session fresh = issue(old.userId);
        fresh.values.putAll(old.values);
        old.stale = true;
        return fresh;
    }

    /** Ends the session: its token is no longer known. */
    public void end(Session session) {
        byToken.remove(session.token);
    }

    /** Makes the token stale at once (as if its lifetime had passed). */
    public void expire(String token) {
        Session session = byToken.get(token);
        if (session != null) session.stale = true;
    }

    /** The live session of the token; a missing or unknown token fails with TOKEN_INVALID, a stale one with TOKEN_EXPIRED. */
    public Session require(String token) {
        Session session = token == null ? null : byToken.get(token);
        if (session == null) throw new Reply.Failure(Reply.fail(Reply.TOKEN_INVALID, "登录信息无效，请重新登录"));
        if (session.stale || System.currentTimeMillis() > session.expiresAt) {
            throw new Reply.Failure(Reply.fail(Reply.TOKEN_EXPIRED, "登录已过期，请重新登录"));
        }
        return session;
    }
}
