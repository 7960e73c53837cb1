/*
 * Stands in for the grading room, the socket.io server at /grading/v1/socket.io that pairs the phone under test
 * (OnlineService in GRADING mode) with the assistant phone (GradingService). A plain relay: "joinRoom" puts a phone
 * in the named room and tells everyone there how many phones it holds ("onSocketJoinedRoom" {clients}); "new message"
 * goes to the other phones of the room; a phone that leaves is announced with "onSocketDisconnected".
 */
package com.syneto.stubs;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class GradingRoom {
    private final Map<String, Map<UUID, SocketIOClient>> rooms = new ConcurrentHashMap<>();
    private final Map<UUID, String> roomOf = new ConcurrentHashMap<>();

    void join(SocketIOClient client, String room, AckRequest ack) {
        leave(client);
        Map<UUID, SocketIOClient> members = rooms.computeIfAbsent(room, r -> new ConcurrentHashMap<>());
        members.put(client.getSessionId(), client);
        roomOf.put(client.getSessionId(), room);
        if (ack.isAckRequested()) ack.sendAckData(room);
        for (SocketIOClient member : members.values()) member.sendEvent("onSocketJoinedRoom", Map.of("clients", members.size()));
    }

    void relay(SocketIOClient from, Object message) {
        String room = roomOf.get(from.getSessionId());
        if (room == null) return;
        for (SocketIOClient member : rooms.get(room).values()) {
            if (!member.getSessionId().equals(from.getSessionId())) member.sendEvent("new message", message);
        }
    }

    void leave(SocketIOClient client) {
        String room = roomOf.remove(client.getSessionId());
        if (room == null) return;
        Map<UUID, SocketIOClient> members = rooms.get(room);
        members.remove(client.getSessionId());
        for (SocketIOClient member : members.values()) member.sendEvent("onSocketDisconnected", Map.of("clients", members.size()));
    }

    int clients(String room) {
        Map<UUID, SocketIOClient> members = rooms.get(room);
        return members == null ? 0 : members.size();
    }
}
