/*
 * Stands in for the remote retail operator: the program behind the socket.io server at /online/ss/socket.io that
 * commands the phone in the retail workflow (OnlineService, ONLINE mode). A plain stand-in: a test or the start
 * command gives it jsonCommands for a room (send); once the phone has joined that room and announced itself
 * (on_device_added) they go out one at a time, each after the phone's jsonResponse to the one before. It acknowledges
 * and records every jsonNotification and jsonResponse of the phone.
 */
package com.syneto.stubs;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RetailOperator {
    private static final String SENDER = "retail-operator";
    private static final ObjectMapper JACKSON = new ObjectMapper();

    private static final class Room {
        SocketIOClient device;
        boolean deviceAdded;
        final Deque<JsonObject> queue = new ArrayDeque<>();
        final Map<String, CompletableFuture<JsonObject>> pending = new ConcurrentHashMap<>();
        JsonObject inFlight;
        final List<JsonObject> notifications = new CopyOnWriteArrayList<>();
        final List<JsonObject> responses = new CopyOnWriteArrayList<>();
    }

    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Map<UUID, String> roomOf = new ConcurrentHashMap<>();

    /** Queues a command for the phone in the room; the future gets the phone's jsonResponse to it. */
    public CompletableFuture<JsonObject> send(String room, String command, JsonObject data) {
        String transactionId = UUID.randomUUID().toString();
        JsonObject message = Http.obj("command", command, "sender", SENDER, "transaction_id", transactionId,
                "data", data == null ? new JsonObject() : data);
        CompletableFuture<JsonObject> response = new CompletableFuture<>();
        Room r = room(room);
        synchronized (r) {
            r.pending.put(transactionId, response);
            r.queue.add(message);
            sendNext(r);
        }
        return response;
    }

    /** The phone's notifications in the room (on_device_added, verify_*, diagnostics_*, ...), oldest first. */
    public List<JsonObject> notifications(String room) {
        return room(room).notifications;
    }

    public List<JsonObject> responses(String room) {
        return room(room).responses;
    }

    /** Whether a phone is in the room and has announced itself. */
    public boolean deviceAdded(String room) {
        return room(room).deviceAdded;
    }

    void join(SocketIOClient client, String room, AckRequest ack) {
        Room r = room(room);
        synchronized (r) {
            r.device = client;
            roomOf.put(client.getSessionId(), room);
        }
        if (ack.isAckRequested()) ack.sendAckData(room);
    }

    void notification(SocketIOClient client, JsonNode node, AckRequest ack) {
        Room r = roomOf(client);
        JsonObject notification = gson(node);
        if (ack.isAckRequested()) ack.sendAckData(Map.of("status", 0));
        if (r == null) return;
        r.notifications.add(notification);
        synchronized (r) {
            String name = Http.str(notification, "notification");
            if (name.equals("on_device_added")) r.deviceAdded = true;
            if (name.equals("on_device_removed")) r.deviceAdded = false;
            sendNext(r);
        }
    }

    void response(SocketIOClient client, JsonNode node, AckRequest ack) {
        Room r = roomOf(client);
        JsonObject response = gson(node);
        if (ack.isAckRequested()) ack.sendAckData(Map.of("status", 0));
        if (r == null) return;
        r.responses.add(response);
        CompletableFuture<JsonObject> future = r.pending.remove(Http.str(response, "transaction_id"));
        synchronized (r) {
            if (r.inFlight != null && Http.str(r.inFlight, "transaction_id").equals(Http.str(response, "transaction_id"))) r.inFlight = null;
            sendNext(r);
        }
        if (future != null) future.complete(response);
    }

    void leave(SocketIOClient client) {
        Room r = roomOf(client);
        roomOf.remove(client.getSessionId());
        if (r == null) return;
        synchronized (r) {
            if (r.device != null && r.device.getSessionId().equals(client.getSessionId())) {
                r.device = null;
                r.deviceAdded = false;
            }
        }
    }

    private void sendNext(Room r) {
        if (r.device == null || !r.deviceAdded || r.inFlight != null || r.queue.isEmpty()) return;
        r.inFlight = r.queue.poll();
        r.inFlight.addProperty("receiver", r.device.getSessionId().toString());
        try {
            r.device.sendEvent("jsonCommand", JACKSON.readTree(r.inFlight.toString()));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Room room(String room) {
        return rooms.computeIfAbsent(room, k -> new Room());
    }

    private Room roomOf(SocketIOClient client) {
        String room = roomOf.get(client.getSessionId());
        return room == null ? null : rooms.get(room);
    }

    private static JsonObject gson(JsonNode node) {
        return node != null && node.isObject() ? JsonParser.parseString(node.toString()).getAsJsonObject() : new JsonObject();
    }
}
