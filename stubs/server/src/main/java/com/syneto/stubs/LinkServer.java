/*
 * Stands in for the servers that start a session: the PIN service online/v1/getpindata (PinDataApi), the link
 * content that BaseActivity reads from a link's content_url (online/v1/get_link_content?id=&key=), the deep-link
 * service (the Branch SDK is not served) that DeepLinkActivity asks to resolve a scanned link into the link data
 * MainActivity reads as branch_data (v1/url?url=), the workflow QR endpoint of GradingActivity
 * (online/v1/qrcode?data=), the session service session/v1/get_session_data (SessionApi) and the device
 * notification service ncd/v1/register and ncd/v1/notification (NCDApi; stored, listed by ncd/v1/notifications).
 * It answers from what addLink and addSession were given, and keeps each product's latest workflow config for the
 * grading URL (DeviceServer).
 */
package com.syneto.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class LinkServer {
    /** A link the app recognises as a deep link (BaseActivity sends "https://vendor." links to DeepLinkActivity). */
    private static final String DEEP_LINK = "https://vendor.app.link/";
    private static final int SUCCESS = 0;
    private static final int INVALID = 1002;

    private final TokenService tokens;
    private final String baseUrl;
    /** content id -> {key, data}; PIN -> link data; deep link -> link data; session id -> {key, data}. */
    private final Map<String, JsonObject> contents = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> pins = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> deepLinks = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** room id -> {registration, notifications}. */
    private final Map<String, JsonObject> rooms = new ConcurrentHashMap<>();
    /** product id (lower case) -> the latest workflow config (not an assistant's) stored behind a link. */
    private final Map<String, JsonObject> workflows = new ConcurrentHashMap<>();

    LinkServer(TokenService tokens, String baseUrl) {
        this.tokens = tokens;
        this.baseUrl = baseUrl;
    }

    /** Stores an online config behind a new link, and the PIN for it when one is given; returns the link data. */
    JsonObject addLink(JsonObject onlineConfig, String pin) {
        String id = UUID.randomUUID().toString();
        String key = TokenService.sha256(id + System.nanoTime()).substring(0, 16);
        contents.put(id, Http.obj("key", key, "data", onlineConfig));
        if (!Http.str(onlineConfig, "type").equals("assistant")) {
            workflows.put(Http.str(onlineConfig, "product_id").toLowerCase(Locale.ROOT), onlineConfig);
        }
        JsonObject linkData = linkData(DEEP_LINK + id, baseUrl + "/online/v1/get_link_content", id, key, "", "", "");
        deepLinks.put(DEEP_LINK + id, linkData);
        if (pin != null) pins.put(pin, linkData);
        return linkData;
    }

    /** The latest workflow config stored behind a link for the product, else null. */
    JsonObject workflowConfig(String productId) {
        return workflows.get(productId.toLowerCase(Locale.ROOT));
    }

    /** Stores a session's data under its id and key; returns the room link data that starts it. */
    JsonObject addSession(String sessionId, String key, JsonObject sessionData) {
        sessions.put(sessionId, Http.obj("key", key, "data", sessionData));
        String roomId = UUID.randomUUID().toString();
        JsonObject linkData = linkData(DEEP_LINK + roomId, "", "", "", roomId, sessionId, key);
        deepLinks.put(DEEP_LINK + roomId, linkData);
        return linkData;
    }

    /** Link data with every field of the app's BranchData (Gson leaves a missing one null). */
    private static JsonObject linkData(String link, String contentUrl, String contentId, String contentKey,
                                       String roomId, String sessionId, String key) {
        return Http.obj("+clicked_branch_link", true, "qr", 1, "site_id", "", "~referring_link", link,
                "content_url", contentUrl, "content_id", contentId, "content_key", contentKey,
                "room_id", roomId, "session_id", sessionId, "key", key);
    }

    JsonArray notifications(String roomId) {
        JsonObject room = rooms.get(roomId);
        return room == null ? new JsonArray() : room.getAsJsonArray("notifications");
    }

    Http.Reply handle(Http.Req r) {
        switch (r.method() + " " + r.path()) {
            case "POST online/v1/getpindata": {
                if (tokens.verify(r) == null) return Http.Reply.status(401, INVALID);
                JsonObject linkData = pins.get(Http.str(r.json(), "pin"));
                return linkData == null ? Http.Reply.status(404, INVALID) : Http.Reply.json(Http.obj("status", SUCCESS, "data", linkData));
            }
            case "GET online/v1/get_link_content": {
                JsonObject content = contents.get(String.valueOf(r.param("id")));
                if (content == null || !Http.str(content, "key").equals(r.param("key"))) {
                    return Http.Reply.json(Http.obj("status", INVALID, "message", "No link content for id " + r.param("id")));
                }
                return Http.Reply.json(Http.obj("status", SUCCESS, "data", content.get("data")));
            }
            case "GET v1/url": {
                JsonObject linkData = deepLinks.get(String.valueOf(r.param("url")));
                return linkData == null ? Http.Reply.status(404, INVALID) : Http.Reply.json(Http.obj("status", SUCCESS, "data", linkData));
            }
            case "GET online/v1/qrcode":
                return r.param("data") == null ? Http.Reply.status(400, INVALID) : Http.Reply.png(qrCode(r.param("data")));
            case "POST session/v1/get_session_data": {
                if (tokens.verify(r) == null) return Http.Reply.status(401, INVALID);
                JsonObject body = r.json();
                JsonObject session = sessions.get(Http.str(body, "session_id"));
                if (session == null || !Http.str(session, "key").equals(Http.str(body, "key"))) return Http.Reply.status(200, INVALID);
                return Http.Reply.json(Http.obj("status", SUCCESS, "json_data", session.get("data")));
            }
            case "POST ncd/v1/register": {
                JsonObject body = r.json();
                if (!sessions.containsKey(Http.str(body, "session_id"))) return Http.Reply.status(200, INVALID);
                rooms.put(Http.str(body, "room_id"), Http.obj("registration", body, "notifications", new JsonArray()));
                return Http.Reply.status(200, SUCCESS);
            }
            case "POST ncd/v1/notification": {
                JsonObject body = r.json();
                JsonObject room = rooms.get(Http.str(body, "room_id"));
                if (room == null) return Http.Reply.status(200, INVALID);
                room.getAsJsonArray("notifications").add(body);
                return Http.Reply.status(200, SUCCESS);
            }
            case "GET ncd/v1/notifications":
                return Http.Reply.json(Http.obj("status", SUCCESS, "notifications", notifications(String.valueOf(r.param("room_id")))));
            default:
                return null;
        }
    }

    static byte[] qrCode(String data) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
            return png(image);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
