// Part of the stand-in for the app's backend server (see BackendServer).
package cn.obranor.backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One endpoint of the backend stand-in: request parameters (form fields and query) and the state in, the whole reply
 * object out (usually built with {@link Reply}). Groups register their endpoints in BackendServer's registry.
 */
@FunctionalInterface
public interface Endpoint {
    JsonObject handle(Map<String, String> p, BackendState s);

    /** An endpoint that runs only for the partner named by the request's {@code id} and {@code token}. */
    @FunctionalInterface
    interface ForPartner {
        JsonObject handle(JsonObject me, Map<String, String> p, BackendState s);
    }

    /** Wraps a {@link ForPartner}: answers "000012" (forced re-login) when id/token match no partner. */
    static Endpoint authed(ForPartner e) {
        return (p, s) -> {
            JsonObject me = s.partnerByIdToken(p.get("id"), p.get("token"));
            return me == null ? Reply.relogin() : e.handle(me, p, s);
        };
    }
}
