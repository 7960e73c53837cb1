/*
 * Stands in for the device, grading, graph and issue-resolution servers: deviceinfo/v1/{get_model_info,
 * get_update_info, get_security_update_info, register_device_info} and the device image deviceinfo/v1/get_image
 * (DeviceApi, DeviceInformation), grading/v1/{get_grading_url, get_grade} (GradingApi), graph/v1/get_battery_grade
 * (GraphApi, BatteryStressTest) and issueresolution/v1/get_solutions (IssueResolutionApi). Answers are computed from
 * the request, with the models and versions of stubs/prices.json where the model is listed there. A grading URL is a
 * new link (LinkServer) whose content is the assistant's config: the request, with the user and credentials of the
 * workflow config stored for its product.
 */
package com.syneto.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

final class DeviceServer {
    private static final int OK = 0;
    private static final int INVALID_PARAMETERS = 1002;
    private static final int INVALID_REQUEST_CONTENT = 1005;
    private static final int OBJECT_NOT_FOUND = 1007;

    private final TokenService tokens;
    private final LinkServer links;
    private final String baseUrl;
    private final List<JsonObject> registrations = new CopyOnWriteArrayList<>();

    DeviceServer(TokenService tokens, LinkServer links, String baseUrl) {
        this.tokens = tokens;
        this.links = links;
        this.baseUrl = baseUrl;
    }

    List<JsonObject> registrations() {
        return registrations;
    }

    Http.Reply handle(Http.Req r) {
        String call = r.method() + " " + r.path();
        if (call.equals("GET deviceinfo/v1/get_image")) return Http.Reply.png(deviceImage(r.param("manufacturer"), r.param("model_name", "model_code")));
        if (call.equals("GET issueresolution/v1/get_solutions")) return solutions(r);
        if (!r.method().equals("POST") || !r.path().matches("(deviceinfo|grading|graph)/v1/.*")) return null;
        if (tokens.verify(r) == null) return Http.Reply.status(401, 1001);
        JsonObject body = r.json();
        return switch (r.path()) {
            case "deviceinfo/v1/get_model_info" -> modelInfo(body);
            case "deviceinfo/v1/get_update_info" -> versions(body, "sw_versions", "build_ts");
            case "deviceinfo/v1/get_security_update_info" -> versions(body, "security_versions", "security_update_ts");
            case "deviceinfo/v1/register_device_info" -> register(body);
            case "grading/v1/get_grading_url" -> gradingUrl(body);
            case "grading/v1/get_grade" -> grade(body);
            case "graph/v1/get_battery_grade" -> batteryGrade(body);
            default -> Http.Reply.status(404, 1004);
        };
    }

    private Http.Reply modelInfo(JsonObject request) {
        String name = Http.str(request, "model_name_or_code");
        if (name.isEmpty()) name = Http.str(request, "model_code");
        String manufacturer = Http.str(request, "manufacturer");
        if (name.isEmpty() || manufacturer.isEmpty()) return Http.Reply.status(200, INVALID_PARAMETERS);
        return Http.Reply.json(modelJson(manufacturer, name, Http.str(request, "model_code"), (int) Http.num(request, "storage", 0),
                (int) Http.num(request, "battery_size", 0), Http.str(request, "nfc")));
    }

    /** The model info of a phone: the table's names, battery and wireless charging where the model is listed, else the request's. */
    private JsonObject modelJson(String manufacturer, String name, String code, int storage, int battery, String nfc) {
        JsonObject known = TradingServer.model(Http.obj("model_name", name, "model_code", code));
        if (known != null) {
            name = known.getAsJsonArray("names").get(0).getAsString();
            battery = known.get("battery_size").getAsInt();
        }
        String modelUid = UUID.nameUUIDFromBytes((manufacturer + "|" + name).toLowerCase().getBytes()).toString();
        String variantUid = UUID.nameUUIDFromBytes((modelUid + "|" + storage).getBytes()).toString();
        return Http.obj("status", OK, "model_name", name, "manufacturer", manufacturer, "brand_name", manufacturer,
                "model_uid", modelUid, "variant", Http.obj("variant_uid", variantUid), "aca", known == null ? new JsonArray() : known.get("names"),
                "manufacturer_aca", new String[] {manufacturer}, "battery_size", battery, "battery", battery > 0 ? battery + " mAh" : "",
                "wireless_charging", known == null ? null : known.get("wireless_charging"), "memory_card", null, "nfc", nfc.isEmpty() ? null : nfc, "has_gsm", null, "has_euicc", null,
                "image_url", baseUrl + "/deviceinfo/v1/get_image?manufacturer=" + manufacturer + "&model_name=" + name.replace(' ', '+'),
                "alternative_models", new JsonArray(), "is_dual_display", false);
    }

    /** The table's versions of the model that are newer than the device's (dates compared as yyyy-MM-dd). */
    private Http.Reply versions(JsonObject request, String table, String deviceDateField) {
        JsonObject device = Http.child(request, "device");
        JsonObject model = Http.child(request, "model");
        JsonObject known = TradingServer.model(Http.obj("model_name", Http.str(model, "model_name"),
                "model_code", Http.str(Http.child(request, "variant"), "model_code")));
        if (known == null) return Http.Reply.json(Http.obj("status", OBJECT_NOT_FOUND, "versions", new JsonArray(), "update_available", false));
        String deviceDate = Http.str(device, deviceDateField);
        deviceDate = deviceDate.length() >= 10 ? deviceDate.substring(0, 10) : "";
        JsonArray newer = new JsonArray();
        for (JsonElement v : known.getAsJsonArray(table)) {
            String date = Http.str(v.getAsJsonObject(), "date");
            if (date.compareTo(deviceDate) > 0) {
                newer.add(Http.obj("manufacturer", known.get("manufacturer"), "model_code", last(known.getAsJsonArray("names")),
                        "product_code", Http.str(device, "product_code"), "hw_id", Http.str(device, "hw_id"),
                        "sw_version", v.getAsJsonObject().get("sw_version"), "date", date, "count", 1));
            }
        }
        return Http.Reply.json(Http.obj("status", OK, "versions", newer, "update_available", newer.size() > 0));
    }

    private static JsonElement last(JsonArray array) {
        return array.get(array.size() - 1);
    }

    private Http.Reply register(JsonObject request) {
        JsonObject device = Http.child(request, "device");
        JsonObject model = Http.child(request, "model");
        String identity = Http.str(device, "imei") + "|" + Http.str(device, "serial") + "|" + Http.str(device, "public_id");
        if (identity.equals("||") || Http.str(model, "manufacturer").isEmpty()) {
            return Http.Reply.json(Http.obj("status", INVALID_PARAMETERS, "error_details", "device identity or model missing", "device_info", null));
        }
        JsonObject modelInfo = modelJson(Http.str(model, "manufacturer"), Http.str(model, "model_name"), Http.str(device, "model_code"),
                (int) Http.num(device, "memory_size", 0), 0, "");
        JsonObject info = Http.obj("device", Http.obj("device_id", UUID.nameUUIDFromBytes(identity.getBytes()).toString()),
                "model", modelInfo, "variant", Http.obj("wireless_charging", null, "memory_card", null, "nfc", null));
        registrations.add(Http.obj("request", request, "device_info", info));
        return Http.Reply.json(Http.obj("status", OK, "error_details", "", "device_info", info));
    }

    /**
     * A new link whose content is the assistant's config: the request (its language, target device and the grading
     * operations, whose connection_id is the room) with type "assistant", and the user, customer and credentials of
     * the workflow config stored for the request's product (LinkServer), which the assistant's app needs to start.
     */
    private Http.Reply gradingUrl(JsonObject request) {
        JsonObject config = request.deepCopy();
        config.addProperty("type", "assistant");
        JsonElement operations = config.get("operations");
        if (operations == null || !operations.isJsonArray() || operations.getAsJsonArray().isEmpty()) {
            return Http.Reply.json(Http.obj("status", INVALID_PARAMETERS, "url", null));
        }
        for (JsonElement op : operations.getAsJsonArray()) {
            JsonObject o = op.getAsJsonObject();
            if (Http.str(o, "type").isEmpty()) o.addProperty("type", Http.str(o, "operation").isEmpty() ? "grading" : Http.str(o, "operation"));
            if (Http.str(o, "connection_id").isEmpty()) return Http.Reply.json(Http.obj("status", INVALID_PARAMETERS, "url", null));
        }
        JsonObject workflow = links.workflowConfig(Http.str(request, "product_id"));
        if (workflow == null) return Http.Reply.json(Http.obj("status", OBJECT_NOT_FOUND, "url", null));
        for (String name : workflow.keySet()) {
            if (name.equals("user") || name.equals("customer_id") || name.endsWith("_credentials")) config.add(name, workflow.get(name).deepCopy());
        }
        String url = Http.str(links.addLink(config, null), "~referring_link");
        return Http.Reply.json(Http.obj("status", OK, "url", url));
    }

    /**
     * Grades the picture of the phone: the share of pixels on thin lines (cracks) inside the crop, the QR code left
     * out. A crack pixel stands out from its neighbours a few pixels away on both sides, which match each other; at
     * an outline (the body against the table, the screen against the bezel) the two sides differ, so it is no
     * crack. Many crack pixels read as cracked (result 1), few as an intact screen (result 0).
     */
    private Http.Reply grade(JsonObject request) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(Http.str(request, "image_data"))));
        } catch (IOException | IllegalArgumentException e) {
            image = null;
        }
        if (image == null) {
            return Http.Reply.json(Http.obj("status", INVALID_REQUEST_CONTENT, "results", new JsonArray(), "image_grade", 0, "image_data", new JsonArray()));
        }
        Rectangle screen = bounds(Http.child(request, "cropped_coordinates"), new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        Rectangle qr = bounds(Http.child(request, "qr_corners"), new Rectangle());
        int lines = 0;
        int counted = 0;
        for (int y = Math.max(LINE_REACH, screen.y); y < Math.min(image.getHeight() - LINE_REACH, screen.y + screen.height); y++) {
            for (int x = Math.max(LINE_REACH, screen.x); x < Math.min(image.getWidth() - LINE_REACH, screen.x + screen.width); x++) {
                if (qr.contains(x, y)) continue;
                if (onThinLine(image, x, y)) lines++;
                counted++;
            }
        }
        double ratio = counted == 0 ? 0 : (double) lines / counted;
        int cracked = ratio > 0.005 ? 1 : 0;
        int imageGrade = 1 + Math.min(4, (int) (ratio * 200));
        return Http.Reply.json(Http.obj("status", OK, "results", new Object[] {Http.obj("result_type", 1, "result", cracked)},
                "image_grade", imageGrade, "image_data", new Object[] {Http.obj("width", image.getWidth(), "height", image.getHeight(),
                        "line_ratio", ratio, "operation_id", Http.str(request, "operation_id"))}));
    }

    /** How far (pixels) on each side of a crack pixel its surroundings are read: wider lines are outlines. */
    private static final int LINE_REACH = 3;

    /** Whether the pixel lies on a thin line in one of the four directions (across, down, the two diagonals). */
    private static boolean onThinLine(BufferedImage image, int x, int y) {
        int g = grey(image.getRGB(x, y));
        for (int[] d : new int[][] {{1, 0}, {0, 1}, {1, 1}, {1, -1}}) {
            int a = grey(image.getRGB(x - LINE_REACH * d[0], y - LINE_REACH * d[1]));
            int b = grey(image.getRGB(x + LINE_REACH * d[0], y + LINE_REACH * d[1]));
            if (Math.abs(a - b) < 32 && Math.abs(2 * g - a - b) > 96) return true;
        }
        return false;
    }

    private static int grey(int rgb) {
        return (((rgb >> 16) & 0xFF) * 3 + ((rgb >> 8) & 0xFF) * 6 + (rgb & 0xFF)) / 10;
    }

    /** The box around the corners given ({top_left: {x, y}, ...}), or the fallback when there are none. */
    private static Rectangle bounds(JsonObject corners, Rectangle fallback) {
        Rectangle box = null;
        for (String corner : new String[] {"top_left", "top_right", "bottom_left", "bottom_right"}) {
            JsonObject p = Http.child(corners, corner);
            if (!p.has("x") || !p.has("y") || p.get("x").isJsonNull() || p.get("y").isJsonNull()) continue;
            Rectangle point = new Rectangle(p.get("x").getAsInt(), p.get("y").getAsInt(), 1, 1);
            box = box == null ? point : box.union(point);
        }
        return box == null ? fallback : box;
    }

    /** The battery's grade from how far its charge fell during the stress test against the drop allowed. */
    private Http.Reply batteryGrade(JsonObject request) {
        JsonObject data = Http.child(request, "test_data");
        JsonObject start = Http.child(data, "start_info");
        JsonObject end = Http.child(data, "end_info");
        if (!start.has("charge_level") || !end.has("charge_level")) {
            return Http.Reply.json(Http.obj("status", INVALID_REQUEST_CONTENT, "result", null, "error_details", "charge levels missing"));
        }
        double drop = Http.num(start, "charge_level", 0) - Http.num(end, "charge_level", 0);
        double allowed = Http.num(start, "charge_level_drop", 0) > 0 ? Http.num(start, "charge_level_drop", 0) : 10;
        int percentage = (int) Math.round(100 * allowed / Math.max(drop, allowed));
        int grade = percentage >= 80 ? 1 : percentage >= 60 ? 2 : percentage >= 40 ? 3 : 4;
        StringBuilder curve = new StringBuilder();
        JsonElement values = data.get("battery_values");
        if (values != null && values.isJsonArray()) {
            for (JsonElement v : values.getAsJsonArray()) {
                if (v.isJsonObject()) curve.append(curve.length() > 0 ? "," : "").append(Http.str(v.getAsJsonObject(), "charge_level"));
            }
        }
        JsonObject result = Http.obj("grade", grade, "grade_accuracy", Math.min(100, 10 * curve.toString().split(",").length),
                "grade_algorithm", 1, "grade_percentage", percentage,
                "comment", String.format("Charge fell %.0f%% where %.0f%% is allowed", drop, allowed),
                "graph", Http.obj("format", "csv", "value", curve.toString()),
                "issues", percentage < 80 ? new Object[] {Http.obj("id", 1, "severity", grade)} : new Object[0]);
        return Http.Reply.json(Http.obj("status", OK, "result", result, "error_details", ""));
    }

    private Http.Reply solutions(Http.Req r) {
        String language = r.param("language");
        String testCase = r.param("test_case_id");
        List<String> issues = r.query().get("issue_ids");
        if (language == null || testCase == null || issues == null) return Http.Reply.status(400, INVALID_PARAMETERS);
        JsonArray list = new JsonArray();
        for (String joined : issues) {
            for (String issue : joined.split(",")) {
                list.add(Http.obj("issue_id", Integer.parseInt(issue.trim()), "test_case_id", Integer.parseInt(testCase),
                        "description", "Issue " + issue.trim() + " found by test case " + testCase,
                        "solution", "Follow the help page, then run test case " + testCase + " again",
                        "manufacturer", "", "platform", "android", "app_id", "", "creator_id", 0, "localization", language,
                        "http_link", baseUrl + "/support/issue_" + testCase + "_" + issue.trim() + "?lang=" + language,
                        "created_at", Instant.now().toString()));
            }
        }
        return Http.Reply.json(list);
    }

    /** A phone drawn in a colour of its own model: body, screen and button. */
    private static byte[] deviceImage(String manufacturer, String model) {
        BufferedImage image = new BufferedImage(120, 240, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((Math.abs((manufacturer + "|" + model).hashCode()) % 360) / 360f, 0.5f, 0.6f)));
        g.fillRoundRect(0, 0, 120, 240, 24, 24);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(8, 20, 104, 190);
        g.setColor(Color.LIGHT_GRAY);
        g.fillOval(52, 216, 16, 16);
        g.dispose();
        return LinkServer.png(image);
    }
}
