/*
 * Stands in for two web services: the support pages that VerifyInstructionsWebView loads (support/<page>?lang=&os=)
 * and the Places nearby search of the trade-in completion map (maps/api/place/nearbysearch/json?keyword=&location=
 * &radius=), which answers the places given with addPlace that lie within the radius and match a keyword.
 */
package com.syneto.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

final class WebServer {
    private record Place(String name, double lat, double lng, List<String> keywords) {
    }

    private final List<Place> places = new CopyOnWriteArrayList<>();

    void addPlace(String name, double lat, double lng, String... keywords) {
        places.add(new Place(name, lat, lng, List.of(keywords)));
    }

    Http.Reply handle(Http.Req r) {
        if (r.method().equals("GET") && (r.path().equals("support") || r.path().startsWith("support/"))) {
            String page = r.path().length() > 8 ? r.path().substring(8) : "";
            String title = page.isEmpty() ? "Support" : Character.toUpperCase(page.charAt(0)) + page.substring(1).replace('_', ' ');
            return Http.Reply.html("<html lang=\"" + r.param("lang") + "\"><body><h1>" + title + "</h1><p>Steps for "
                    + r.param("os") + ", language " + r.param("lang") + ".</p></body></html>");
        }
        // The stub asks for no key parameter, unlike the Places search, which answers
        // REQUEST_DENIED when the key is missing.
        if (!r.is("GET", "maps/api/place/nearbysearch/json")) return null;
        String[] location = String.valueOf(r.param("location")).split(",");
        double radius;
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(location[0]);
            lng = Double.parseDouble(location[1]);
            radius = Double.parseDouble(String.valueOf(r.param("radius")));
        } catch (RuntimeException e) {
            return Http.Reply.json(Http.obj("status", "INVALID_REQUEST", "results", new JsonArray()));
        }
        // Quotes mark a phrase, as in the Places search: "repair shop" matches that phrase.
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").replace("\"", "").toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            boolean matches = keyword.isEmpty();
            for (String word : keyword.split("\\|")) {
                for (String known : place.keywords()) matches |= !word.isEmpty() && known.toLowerCase(Locale.ROOT).contains(word);
                matches |= !word.isEmpty() && place.name().toLowerCase(Locale.ROOT).contains(word);
            }
            if (matches && metres(lat, lng, place.lat(), place.lng()) <= radius) found.add(place);
        }
        // Results come nearest first here, but the Places nearby search ranks by prominence unless
        // rankby=distance is given, and this stub reads no rankby.
        found.sort(Comparator.comparingDouble(p -> metres(lat, lng, p.lat(), p.lng())));
        JsonArray results = new JsonArray();
        for (Place p : found) {
            JsonObject geometry = Http.obj("location", Http.obj("lat", p.lat(), "lng", p.lng()));
            // Here vicinity holds the distance in metres and types holds the place's keywords,
            // where the Places search gives an address and place types.
            results.add(Http.obj("name", p.name(), "geometry", geometry, "types", p.keywords(),
                    "vicinity", String.format(Locale.ROOT, "%.0f m away", metres(lat, lng, p.lat(), p.lng()))));
        }
        return Http.Reply.json(Http.obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results));
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(a));
    }
}
