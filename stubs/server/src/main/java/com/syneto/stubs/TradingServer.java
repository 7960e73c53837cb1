/*
 * Stands in for the trade-in server, trading/v1/* (TradingApi: get_highest_price, get_price, accept_offer,
 * cancel_offer; called by TradeInWorkflowService through TradingRepository). Prices come from the table
 * stubs/prices.json: the model's price for its storage, less the share that each selected answer takes off; the
 * highest offer names the model's tests_required there (diagnostics test case ids, 1000+ box content, 1010+ checks)
 * and those of its tests whose failure stops the run (stop_on_failure).
 * Where the device's names name several models of the table, the highest offer lists them as matching_models; the
 * device's next requests name the chosen one by its inventory_id, and are priced for it. Offers
 * are stored until accepted, cancelled or expired. The request signature sha256(key + vendor id + body) is checked
 * for a vendor whose key was given with setVendorKey. Statuses are TradeInStatus codes.
 */
package com.syneto.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class TradingServer {
    private static final int OK = 0;
    private static final int SIGNATURE_ERROR = 2000;
    private static final int NO_PRICE_FOR_DEVICE = 2006;
    private static final int INVALID_OFFER_ID = 2011;
    private static final int OFFER_EXPIRED = 2012;
    private static final int CURRENCY_NOT_SUPPORTED = 2013;
    private static final int REQUEST_REJECTED = 2022;

    static final JsonObject TABLE = JsonParser.parseReader(new InputStreamReader(
            TradingServer.class.getResourceAsStream("/stubs/prices.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    private final String baseUrl;
    private final Map<String, String> vendorKeys = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> offers = new ConcurrentHashMap<>();

    TradingServer(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    void setVendorKey(String vendorId, String key) {
        vendorKeys.put(vendorId, key);
    }

    Http.Reply handle(Http.Req r) {
        if (!r.method().equals("POST") || !r.path().startsWith("trading/v1/")) return null;
        String key = vendorKeys.get(String.valueOf(r.header("x-syneto-trading-vendor-id")));
        if (key != null && !TokenService.sha256(key + r.header("x-syneto-trading-vendor-id") + r.text())
                .equals(r.header("x-syneto-trading-signature"))) {
            return Http.Reply.status(200, SIGNATURE_ERROR);
        }
        JsonObject body = r.json();
        return switch (r.path().substring("trading/v1/".length())) {
            case "get_highest_price" -> price(body, false);
            case "get_price" -> price(body, true);
            case "accept_offer" -> resolve(body, "accepted");
            case "cancel_offer" -> resolve(body, "cancelled");
            default -> Http.Reply.status(404, 2004);
        };
    }

    private Http.Reply price(JsonObject request, boolean finalOffer) {
        String currency = Http.str(TABLE, "currency_code");
        String asked = Http.str(request, "currency_code");
        if (!asked.isEmpty() && !asked.equalsIgnoreCase(currency)) return Http.Reply.status(200, CURRENCY_NOT_SUPPORTED);
        JsonObject device = Http.child(request, "device");
        String inventoryId = Http.str(device, "inventory_id");
        List<JsonObject> models = models(device);
        if (!inventoryId.isEmpty()) models.removeIf(m -> !inventoryId(m).equals(inventoryId));
        if (models.isEmpty()) return Http.Reply.status(200, NO_PRICE_FOR_DEVICE);
        JsonObject model = models.get(0);
        double storage = Http.num(device, "memory_internal", 0);
        double base = storagePrice(model.getAsJsonObject("prices"), storage);
        String vendorId = Http.str(TABLE, "vendor_id");
        if (!finalOffer) {
            // Models the device's names leave open, or the one it chose, are offered as matching models.
            JsonArray matching = new JsonArray();
            for (JsonObject m : models) {
                double price = storagePrice(m.getAsJsonObject("prices"), storage);
                base = Math.max(base, price);
                matching.add(Http.obj("inventory_id", inventoryId(m), "name", m.getAsJsonArray("names").get(0).getAsString(),
                        "price", price, "vendor_id", vendorId));
            }
            JsonObject questions = Http.obj(vendorId, TABLE.get("questions"));
            return Http.Reply.json(Http.obj("status", OK, "price", base, "currency_code", currency, "is_demo", false,
                    "accept_valueless_devices", false, "tests_required", model.has("tests_required") ? model.get("tests_required") : new JsonArray(),
                    "stop_on_failure", model.has("stop_on_failure") ? model.get("stop_on_failure") : new JsonArray(), "questions", new Object[] {questions}, "matching_models", models.size() > 1 || !inventoryId.isEmpty() ? matching : new JsonArray()));
        }
        JsonArray taken = new JsonArray();
        double share = 0;
        for (String answer : selectedAnswers(request.get("answers"))) {
            JsonElement deduction = TABLE.getAsJsonObject("deductions").get(answer);
            if (deduction != null) {
                share += deduction.getAsDouble();
                taken.add(answer);
            }
        }
        double price = Math.round(base * Math.max(0, 1 - share) * 100) / 100.0;
        String offerId = UUID.randomUUID().toString();
        Instant validUntil = Instant.now().plus(TABLE.get("offer_valid_days").getAsLong(), ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
        offers.put(offerId, Http.obj("offer_id", offerId, "price", price, "valid_until", validUntil.toString(), "offer_status", "open"));
        JsonObject details = Http.obj("price", price, "base_price", base, "deducted_answers", taken, "currency_code", currency,
                "is_demo", false, "offer_id", offerId, "valid_until", validUntil.toString(),
                "shipping_instructions", "Send the phone within " + TABLE.get("offer_valid_days") + " days quoting offer " + offerId,
                "terms_and_conditions_url", baseUrl + "/support/trade_in_terms", "vendor_details", Http.obj("vendor_id", vendorId));
        return Http.Reply.json(Http.obj("status", OK, "price_details", details));
    }

    private Http.Reply resolve(JsonObject request, String outcome) {
        JsonObject offer = offers.get(Http.str(request, "offer_id"));
        if (offer == null) return Http.Reply.status(200, INVALID_OFFER_ID);
        synchronized (offer) {
            if (!Http.str(offer, "offer_status").equals("open")) return Http.Reply.status(200, REQUEST_REJECTED);
            if (Instant.parse(Http.str(offer, "valid_until")).isBefore(Instant.now())) return Http.Reply.status(200, OFFER_EXPIRED);
            offer.addProperty("offer_status", outcome);
            offer.addProperty("report_id", Http.str(request, "report_id"));
        }
        return Http.Reply.json(Http.obj("status", OK, "offer_id", Http.str(offer, "offer_id"), "offer_status", outcome,
                "price", offer.get("price")));
    }

    /** The table's first model that one of the device's names (model name, code, hardware model, aliases) names. */
    static JsonObject model(JsonObject device) {
        List<JsonObject> models = models(device);
        return models.isEmpty() ? null : models.get(0);
    }

    /** The table's models that one of the device's names names, in the table's order. */
    private static List<JsonObject> models(JsonObject device) {
        JsonArray names = new JsonArray();
        for (String field : new String[] {"model_name", "model_code", "hw_model", "model_name_or_code"}) names.add(Http.str(device, field));
        if (device.get("aka") != null && device.get("aka").isJsonArray()) names.addAll(device.getAsJsonArray("aka"));
        List<JsonObject> models = new ArrayList<>();
        for (JsonElement entry : TABLE.getAsJsonArray("models")) {
            search:
            for (JsonElement known : entry.getAsJsonObject().getAsJsonArray("names")) {
                for (JsonElement name : names) {
                    if (!name.isJsonNull() && known.getAsString().equalsIgnoreCase(name.getAsString())) {
                        models.add(entry.getAsJsonObject());
                        break search;
                    }
                }
            }
        }
        return models;
    }

    /** A model's inventory id: a name-based UUID of its manufacturer and first name. */
    private static String inventoryId(JsonObject model) {
        return UUID.nameUUIDFromBytes(("inventory|" + Http.str(model, "manufacturer") + "|"
                + model.getAsJsonArray("names").get(0).getAsString()).toLowerCase().getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The price for the largest storage size (GB) of the table up to the device's; its smallest when none fits. */
    private static double storagePrice(JsonObject prices, double storage) {
        while (storage > 4096) storage /= 1024;
        double price = -1;
        int best = -1;
        int smallest = Integer.MAX_VALUE;
        double smallestPrice = 0;
        for (Map.Entry<String, JsonElement> e : prices.entrySet()) {
            int size = Integer.parseInt(e.getKey());
            if (size <= storage && size > best) {
                best = size;
                price = e.getValue().getAsDouble();
            }
            if (size < smallest) {
                smallest = size;
                smallestPrice = e.getValue().getAsDouble();
            }
        }
        return price >= 0 ? price : smallestPrice;
    }

    /** The answer ids of the request's answers: [{vendor: [{id, answer: [{id}]}]}]. */
    private static List<String> selectedAnswers(JsonElement answers) {
        List<String> ids = new ArrayList<>();
        if (answers == null || !answers.isJsonArray()) return ids;
        for (JsonElement group : answers.getAsJsonArray()) {
            if (!group.isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> vendor : group.getAsJsonObject().entrySet()) {
                if (!vendor.getValue().isJsonArray()) continue;
                for (JsonElement question : vendor.getValue().getAsJsonArray()) {
                    JsonElement chosen = question.isJsonObject() ? question.getAsJsonObject().get("answer") : null;
                    if (chosen == null || !chosen.isJsonArray()) continue;
                    for (JsonElement answer : chosen.getAsJsonArray()) {
                        if (answer.isJsonObject()) ids.add(Http.str(answer.getAsJsonObject(), "id"));
                    }
                }
            }
        }
        return ids;
    }
}
