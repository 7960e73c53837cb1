/*
 * Request and reply of the stand-in servers (no real server behind it): what StubServers' front handler reads from
 * each HTTP request and what a stand-in answers.
 */
package com.syneto.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class Http {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Http() {
    }

    /** One request: method, path without the leading slash, decoded query, lower-cased headers, raw body. */
    record Req(String method, String path, Map<String, List<String>> query, Map<String, String> headers, byte[] body) {
        boolean is(String m, String p) {
            return method.equals(m) && path.equals(p);
        }

        /** The first query value of the first of the names given that the request carries, else null. */
        String param(String... names) {
            for (String name : names) {
                List<String> values = query.get(name);
                if (values != null && !values.isEmpty()) return values.get(0);
            }
            return null;
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty or non-object body gives an empty object. */
        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(text());
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    record Reply(int code, String type, byte[] body) {
        static Reply json(int code, JsonElement json) {
            return new Reply(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement json) {
            return json(200, json);
        }

        static Reply status(int code, Object status) {
            return json(code, obj("status", status));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply png(byte[] png) {
            return new Reply(200, "image/png", png);
        }
    }

    /** A JSON object from name/value pairs: strings, numbers, booleans, JSON elements, or null. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static JsonObject child(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static double num(JsonObject o, String name, double fallback) {
        try {
            return Double.parseDouble(str(o, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
