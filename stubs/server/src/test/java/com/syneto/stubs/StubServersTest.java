package com.syneto.stubs;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Answers computed from the request come back over HTTP: a price, a session's data, a stored report. */
public class StubServersTest {
    private static StubServers stubs;
    private static String auth;

    @BeforeClass
    public static void start() throws Exception {
        stubs = StubServers.start();
        auth = "Bearer " + call("GET", "/validation/v2/create_jwt_token?api_id=SESSION&validation_token=key", null).get("token").getAsString();
    }

    @AfterClass
    public static void stop() {
        stubs.stop();
    }

    @Test
    public void priceOfTheModelLessTheSelectedAnswers() throws Exception {
        String device = "{\"device\":{\"model_name\":\"Pixel 7\",\"memory_internal\":128}";
        assertEquals(280.0, call("POST", "/trading/v1/get_highest_price", device + "}").get("price").getAsDouble(), 0);
        JsonObject offer = call("POST", "/trading/v1/get_price",
                device + ",\"answers\":[{\"vendor\":[{\"id\":\"screen\",\"answer\":[{\"id\":\"screen_cracked\"}]}]}]}");
        assertEquals(140.0, offer.getAsJsonObject("price_details").get("price").getAsDouble(), 0);
    }

    @Test
    public void sessionDataForItsIdAndKey() throws Exception {
        stubs.addSession("session-1", "key-1", JsonParser.parseString("{\"type\":\"online_flow\",\"sets\":[3]}").getAsJsonObject());
        JsonObject answer = call("POST", "/session/v1/get_session_data", "{\"session_id\":\"session-1\",\"key\":\"key-1\"}");
        assertEquals("{\"type\":\"online_flow\",\"sets\":[3]}", answer.get("json_data").toString());
        assertEquals(1002, call("POST", "/session/v1/get_session_data", "{\"session_id\":\"session-1\",\"key\":\"other\"}").get("status").getAsInt());
    }

    @Test
    public void reportIsStoredAndListedForItsSession() throws Exception {
        call("POST", "/reporting/v2/report", "{\"uid\":\"r-1\",\"operation\":{\"session_id\":\"s-1\",\"type\":3}}");
        call("POST", "/reporting/v2/report", "{\"uid\":\"r-2\",\"operation\":{\"session_id\":\"s-2\",\"type\":4}}");
        JsonObject listed = call("GET", "/reporting/v2/reports?session_id=s-1", null);
        assertEquals(1, listed.getAsJsonArray("reports").size());
        assertEquals("r-1", listed.getAsJsonArray("reports").get(0).getAsJsonObject().get("id").getAsString());
    }

    private static JsonObject call(String method, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(stubs.baseUrl() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (auth != null) request.header("Authorization", auth);
        String answer = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(answer).getAsJsonObject();
    }
}
