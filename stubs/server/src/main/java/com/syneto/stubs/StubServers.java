/*
 * Stands in for every server the app talks to, on one loopback port of this machine: the REST backend (TokenService,
 * LicenceServer, ReportingServer, LinkServer, TradingServer, DeviceServer), the web pages (WebServer) and the two
 * socket.io servers (RetailOperator at /online/ss/socket.io, GradingRoom at /grading/v1/socket.io). start() opens it,
 * applySystemProperties() points the app's settings (picea.*.url) at it, the add/set methods give it the data that a
 * session needs, stop() closes it. main() runs it until the process ends.
 */
package com.syneto.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class StubServers {
    /** The app's settings that point it at the stand-ins (each read where the app builds that URL). */
    public static final String BASE_URL = "picea.base.url";
    public static final String ONLINE_URL = "picea.online.url";
    public static final String WORKFLOW_URL = "picea.workflow.url";
    public static final String SERVICE_URL = "picea.service.url";
    public static final String PLACES_URL = "picea.places.url";
    public static final String DEEP_LINK_URL = "picea.deeplink.url";

    private static final String CONTEXT = "/socket.io";
    /** The socket.io paths of the app, served under CONTEXT with the room kind as a query parameter. */
    private static final String[][] SOCKET_PATHS = {{"/online/ss/socket.io", "online"}, {"/grading/v1/socket.io", "grading"}};

    private final String baseUrl;
    private final SocketIOServer server;
    private final TokenService tokens = new TokenService();
    private final LicenceServer licence = new LicenceServer(tokens);
    private final ReportingServer reporting;
    private final LinkServer links;
    private final TradingServer trading;
    private final DeviceServer devices;
    private final WebServer web = new WebServer();
    private final RetailOperator operator = new RetailOperator();
    private final GradingRoom grading = new GradingRoom();
    private final List<Function<Http.Req, Http.Reply>> handlers;

    private StubServers(int port) {
        baseUrl = "http://127.0.0.1:" + port;
        reporting = new ReportingServer(tokens, baseUrl);
        links = new LinkServer(tokens, baseUrl);
        trading = new TradingServer(baseUrl);
        devices = new DeviceServer(tokens, links, baseUrl);
        handlers = List.of(tokens::handle, licence::handle, reporting::handle, links::handle, trading::handle, devices::handle, web::handle);

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext(CONTEXT);
        config.setWorkerThreads(4);
        config.setMaxHttpContentLength(64 << 20);
        config.setMaxFramePayloadLength(16 << 20);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        Front front = new Front();
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(AUTHORIZE_HANDLER, "stubFront", front);
            }
        });
        server.addEventListener("joinRoom", String.class, (client, room, ack) -> {
            if (inGrading(client)) grading.join(client, room, ack);
            else operator.join(client, room, ack);
        });
        server.addEventListener("leaveRoom", String.class, (client, room, ack) -> {
            if (inGrading(client)) grading.leave(client);
            else operator.leave(client);
            if (ack.isAckRequested()) ack.sendAckData(room);
        });
        server.addEventListener("new message", Object.class, (client, message, ack) -> grading.relay(client, message));
        server.addEventListener("jsonNotification", JsonNode.class, operator::notification);
        server.addEventListener("jsonResponse", JsonNode.class, operator::response);
        server.addDisconnectListener(client -> {
            grading.leave(client);
            operator.leave(client);
        });
    }

    /** Opens the stand-ins on a free loopback port. */
    public static StubServers start() {
        RuntimeException last = null;
        for (int attempt = 0; attempt < 5; attempt++) {
            StubServers stubs = new StubServers(freePort());
            try {
                stubs.server.start();
                return stubs;
            } catch (RuntimeException e) {
                stubs.server.stop();
                last = e;
            }
        }
        throw last;
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Each setting of the app with the stand-in URL it takes. */
    public Map<String, String> urls() {
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put(BASE_URL, baseUrl);
        urls.put(ONLINE_URL, baseUrl);
        urls.put(WORKFLOW_URL, baseUrl);
        urls.put(SERVICE_URL, baseUrl);
        urls.put(PLACES_URL, baseUrl + "/maps/api/place/nearbysearch/json");
        urls.put(DEEP_LINK_URL, baseUrl);
        return urls;
    }

    /** Points the app's settings at these stand-ins (set them before the app reads them). */
    public void applySystemProperties() {
        urls().forEach(System::setProperty);
    }

    /** Stores an online config behind a new link (and a 6-digit PIN when given); returns its link data (branch_data). */
    public JsonObject addLink(JsonObject onlineConfig, String pin) {
        return links.addLink(onlineConfig, pin);
    }

    /** Stores a session's data for its id and key; returns the room link data (room_id, session_id, key) of a push. */
    public JsonObject addSession(String sessionId, String key, JsonObject sessionData) {
        return links.addSession(sessionId, key, sessionData);
    }

    /** The e-mail template URL to put in an online config (email_template_url). */
    public String emailTemplateUrl() {
        return reporting.emailTemplateUrl();
    }

    public void addPlace(String name, double lat, double lng, String... keywords) {
        web.addPlace(name, lat, lng, keywords);
    }

    public void setBranding(String productId, JsonObject brandingConfig) {
        licence.setBranding(productId, brandingConfig);
    }

    /** Makes the trading stand-in check the request signatures of this vendor with this key. */
    public void setVendorKey(String vendorId, String key) {
        trading.setVendorKey(vendorId, key);
    }

    /** The reports stored for a session (all reports when sessionId is null), oldest first. */
    public JsonArray reports(String sessionId) {
        return reporting.reports(sessionId);
    }

    public List<JsonObject> emails() {
        return reporting.emails();
    }

    public JsonArray ncdNotifications(String roomId) {
        return links.notifications(roomId);
    }

    public List<JsonObject> deviceRegistrations() {
        return devices.registrations();
    }

    public RetailOperator operator() {
        return operator;
    }

    public int gradingRoomClients(String room) {
        return grading.clients(room);
    }

    private static boolean inGrading(SocketIOClient client) {
        return "grading".equals(client.getHandshakeData().getSingleUrlParam("stub_room"));
    }

    /** Hands the app's socket.io paths to socket.io and answers every other request from the REST stand-ins. */
    @ChannelHandler.Sharable
    private final class Front extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest request)) {
                ctx.fireChannelRead(msg);
                return;
            }
            QueryStringDecoder query = new QueryStringDecoder(request.uri());
            for (String[] socketPath : SOCKET_PATHS) {
                if (query.path().startsWith(socketPath[0])) {
                    String raw = query.rawQuery();
                    request.setUri(CONTEXT + query.path().substring(socketPath[0].length()) + "?"
                            + (raw.isEmpty() ? "" : raw + "&") + "stub_room=" + socketPath[1]);
                    ctx.fireChannelRead(request);
                    return;
                }
            }
            if (query.path().startsWith(CONTEXT + "/")) {
                ctx.fireChannelRead(request);
                return;
            }
            try {
                Map<String, String> headers = new LinkedHashMap<>();
                request.headers().forEach(h -> headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue()));
                Http.Req req = new Http.Req(request.method().name(), query.path().replaceFirst("^/+", ""), query.parameters(),
                        headers, ByteBufUtil.getBytes(request.content()));
                write(ctx, HttpUtil.isKeepAlive(request), answer(req));
            } finally {
                request.release();
            }
        }

        private Http.Reply answer(Http.Req req) {
            try {
                for (Function<Http.Req, Http.Reply> handler : handlers) {
                    Http.Reply reply = handler.apply(req);
                    if (reply != null) return reply;
                }
                return Http.Reply.json(404, Http.obj("status", 1004, "error_details", "unknown call " + req.path()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                return Http.Reply.json(500, Http.obj("status", -1, "error_details", String.valueOf(e)));
            }
        }

        private void write(ChannelHandlerContext ctx, boolean keepAlive, Http.Reply reply) {
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(reply.code()),
                    Unpooled.wrappedBuffer(reply.body()));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.type());
            HttpUtil.setContentLength(response, reply.body().length);
            if (keepAlive) {
                response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                ctx.writeAndFlush(response);
            } else {
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }

    /** Runs the stand-ins until the process ends, printing the settings that point the app at them. */
    public static void main(String[] args) throws InterruptedException {
        StubServers stubs = start();
        Runtime.getRuntime().addShutdownHook(new Thread(stubs::stop));
        stubs.urls().forEach((name, url) -> System.out.println("-D" + name + "=" + url));
        Thread.currentThread().join();
    }
}
