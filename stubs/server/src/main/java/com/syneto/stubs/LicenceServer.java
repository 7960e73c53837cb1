/*
 * Stands in for the licence server, license/v2/* (LicenseApi, called by LICService through LicenseRepository), and
 * for its branding calls get_branding / get_branding_conf (PBKService). The licence server always refuses: every
 * licence call answers with the "product not found" status 1007 (get_product's "1007" is NOK for LICService), the
 * stolen check with "724" (no credits); a call without a valid token gets 401. Branding answers only what a test or
 * the start command stored with setBranding (a product without branding gets status 1007, so PBKService keeps its
 * defaults).
 */
package com.syneto.stubs;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class LicenceServer {
    private static final String API = "license/v2/";
    private static final int PRODUCT_NOT_FOUND = 1007;

    private final TokenService tokens;
    /** product id -> branding id; branding id -> branding configuration. */
    private final Map<String, String> brandingIds = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> brandings = new ConcurrentHashMap<>();

    LicenceServer(TokenService tokens) {
        this.tokens = tokens;
    }

    void setBranding(String productId, JsonObject brandingConfig) {
        String brandingId = UUID.nameUUIDFromBytes(productId.getBytes()).toString();
        brandingIds.put(productId, brandingId);
        brandings.put(brandingId, brandingConfig);
    }

    Http.Reply handle(Http.Req r) {
        if (!r.path().startsWith(API)) return null;
        String call = r.path().substring(API.length());
        if (r.method().equals("GET")) return branding(call, r);
        if (tokens.verify(r) == null) return Http.Reply.status(401, PRODUCT_NOT_FOUND);
        String productId = Http.str(r.json(), "product_id");
        return switch (call) {
            case "get_product" -> Http.Reply.json(Http.obj("status", String.valueOf(PRODUCT_NOT_FOUND), "product", null,
                    "results", new Object[] {Http.obj("product_id", productId, "message", "No licence for this product")}));
            case "get_features" -> Http.Reply.json(Http.obj("status", PRODUCT_NOT_FOUND, "features", new Object[0]));
            case "create_bundle_allocation", "create_bundle_allocation_operation" -> Http.Reply.json(
                    Http.obj("status", PRODUCT_NOT_FOUND, "operation_cost", -1, "allocation_id", null, "bundle_id", null));
            case "otf_stolen_check" -> Http.Reply.json(Http.obj("status", "724", "results", new Object[0]));
            default -> Http.Reply.status(200, PRODUCT_NOT_FOUND);
        };
    }

    private Http.Reply branding(String call, Http.Req r) {
        if (call.equals("get_branding")) {
            String brandingId = brandingIds.get(String.valueOf(r.param("product_id")));
            if (brandingId == null) return Http.Reply.status(200, PRODUCT_NOT_FOUND);
            return Http.Reply.json(Http.obj("status", 0, "branding_id", brandingId, "pdf_branded", false, "logo_url", ""));
        }
        JsonObject config = call.equals("get_branding_conf") ? brandings.get(String.valueOf(r.param("branding_id"))) : null;
        if (config == null) return Http.Reply.status(404, PRODUCT_NOT_FOUND);
        return Http.Reply.json(Http.obj("status", 0, "picea_one_branding", config));
    }
}
