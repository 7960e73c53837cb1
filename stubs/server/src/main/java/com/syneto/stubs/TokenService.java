/*
 * Stands in for the token (sign-in) service, validation/v2/create_jwt_token, which ValidationRepository asks for a
 * token before each backend call. A plain stand-in: it signs the request's api_id and validation_token with a key of
 * its own (HMAC-SHA256, JWT form) and checks that signature on the calls that carry "Authorization: Bearer <token>".
 */
package com.syneto.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class TokenService {
    private static final long LIFETIME_SECONDS = 3600;
    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

    private final byte[] key = new byte[32];

    TokenService() {
        new SecureRandom().nextBytes(key);
    }

    Http.Reply handle(Http.Req r) {
        if (!r.is("GET", "validation/v2/create_jwt_token")) return null;
        String apiId = r.param("api_id");
        String validationToken = r.param("validation_token");
        if (apiId == null || apiId.isEmpty() || validationToken == null || validationToken.isEmpty()) {
            return Http.Reply.json(Http.obj("status", 1, "token", null, "valid_until", null));
        }
        long validUntil = System.currentTimeMillis() / 1000 + LIFETIME_SECONDS;
        JsonObject claims = Http.obj("api_id", apiId, "client", sha256(validationToken), "exp", validUntil);
        return Http.Reply.json(Http.obj("status", 0, "token", sign(claims), "valid_until", validUntil));
    }

    /** The claims of a "Bearer" token this service signed and that has not expired, else null. */
    JsonObject verify(Http.Req r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        String[] parts = auth.substring(7).split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(parts[2].getBytes(), mac(parts[0] + "." + parts[1]).getBytes())) {
            return null;
        }
        try {
            JsonObject claims = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            return claims.get("exp").getAsLong() >= System.currentTimeMillis() / 1000 ? claims : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String sign(JsonObject claims) {
        String head = B64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + B64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + mac(head);
    }

    private String mac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return B64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
