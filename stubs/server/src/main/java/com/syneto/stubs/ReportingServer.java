/*
 * Stands in for the reporting server, reporting/v2/* (ReportApi: report, add_mobile_report, send_email; called by
 * Reporter, ShareLogViewModel and PiceaApplication), for the e-mail template that WorkflowBaseActivity reads from the
 * online config's email_template_url, and for the report PDF link it puts in the e-mail
 * (<base>/reporting/<product id>get_pdf_for_session_id?session_id=...). Reports and e-mails are stored and listed
 * (GET reporting/v2/reports[?session_id=], reporting/v2/reports/<id>, reporting/v2/emails).
 */
package com.syneto.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class ReportingServer {
    private static final String API = "reporting/v2/";
    /** Reporter.ReportingStatus codes. */
    private static final int SUCCESS = 0;
    private static final int INVALID_PARAMETERS = 1002;
    private static final int INVALID_REQUEST_CONTENT = 1005;
    private static final int OBJECT_NOT_FOUND = 1007;

    private final TokenService tokens;
    private final String baseUrl;
    private final Map<String, JsonObject> reports = new ConcurrentHashMap<>();
    private final List<String> order = new CopyOnWriteArrayList<>();
    private final List<JsonObject> emails = new CopyOnWriteArrayList<>();

    ReportingServer(TokenService tokens, String baseUrl) {
        this.tokens = tokens;
        this.baseUrl = baseUrl;
    }

    /** The URL to give as email_template_url in an online config. */
    String emailTemplateUrl() {
        return baseUrl + "/" + API + "email_template";
    }

    /** The stored reports, oldest first, whose session id is the one given (all when it is null). */
    JsonArray reports(String sessionId) {
        JsonArray list = new JsonArray();
        for (String id : order) {
            JsonObject report = reports.get(id);
            if (sessionId == null || sessionId.equals(sessionOf(report))) list.add(report);
        }
        return list;
    }

    List<JsonObject> emails() {
        return emails;
    }

    Http.Reply handle(Http.Req r) {
        if (r.path().endsWith("get_pdf_for_session_id")) return pdfPage(r.param("session_id"));
        if (!r.path().startsWith(API)) return null;
        String call = r.path().substring(API.length());
        if (r.method().equals("GET")) {
            if (call.equals("reports")) return Http.Reply.json(Http.obj("status", SUCCESS, "reports", reports(r.param("session_id"))));
            if (call.startsWith("reports/") && reports.containsKey(call.substring(8))) return Http.Reply.json(reports.get(call.substring(8)));
            if (call.equals("emails")) return Http.Reply.json(Http.obj("status", SUCCESS, "emails", emails));
            if (call.equals("email_template")) return emailTemplate(r);
            return Http.Reply.status(404, OBJECT_NOT_FOUND);
        }
        if (tokens.verify(r) == null) return Http.Reply.status(401, 1001);
        JsonObject body = r.json();
        switch (call) {
            case "report": {
                // A report of an operation names it in "operation" (ReportDataRequest).
                if (!body.has("operation")) return reply(INVALID_REQUEST_CONTENT, "report without operation");
                store(Http.str(body, "uid"), "report", body);
                return reply(SUCCESS, "");
            }
            case "add_mobile_report": {
                if (!body.has("data")) return reply(INVALID_REQUEST_CONTENT, "report without data");
                String id = store(null, Http.str(body, "report_type"), body);
                return Http.Reply.json(Http.obj("status", SUCCESS, "report_id", id, "link", baseUrl + "/" + API + "reports/" + id));
            }
            case "send_email": {
                String to = Http.str(body, "to");
                if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(INVALID_PARAMETERS, "invalid recipient: " + to);
                body.addProperty("sent_at", Instant.now().toString());
                emails.add(body);
                return reply(SUCCESS, "");
            }
            default:
                return reply(INVALID_REQUEST_CONTENT, "unknown call " + call);
        }
    }

    private String store(String uid, String kind, JsonObject body) {
        String id = uid == null || uid.isEmpty() ? UUID.randomUUID().toString() : uid;
        JsonObject report = Http.obj("id", id, "kind", kind, "received_at", Instant.now().toString(), "body", body);
        if (reports.put(id, report) == null) order.add(id);
        return id;
    }

    private static String sessionOf(JsonObject report) {
        JsonObject body = Http.child(report, "body");
        String session = Http.str(Http.child(body, "operation"), "session_id");
        return session.isEmpty() ? Http.str(body, "session_id") : session;
    }

    private static Http.Reply reply(int status, String details) {
        return Http.Reply.json(Http.obj("status", status, "error_details", details));
    }

    /** The template named in the request, filled with the request's trade-in value and report link. */
    private Http.Reply emailTemplate(Http.Req r) {
        String name = r.param("name");
        if (name == null || name.isEmpty()) return reply(INVALID_PARAMETERS, "template name missing");
        String title = Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('_', ' ');
        StringBuilder body = new StringBuilder("<p>").append(title).append(" (").append(r.param("language")).append(")</p>");
        if (r.param("trade_in_value") != null) body.append("<p>Trade-in value: ").append(r.param("trade_in_value")).append("</p>");
        if (r.param("report_pdf_link") != null) body.append("<p>Report: ").append(r.param("report_pdf_link")).append("</p>");
        JsonObject data = Http.obj("from_name", "Product " + r.param("product_id"), "from_email",
                "no-reply@stand-in.invalid", "subject", title, "body", body.toString());
        return Http.Reply.json(Http.obj("status", SUCCESS, "data", data));
    }

    /** The page behind the e-mail's report link: the stored reports of that session. */
    private Http.Reply pdfPage(String sessionId) {
        JsonArray list = reports(sessionId == null ? "" : sessionId);
        StringBuilder html = new StringBuilder("<html><body><h1>Session ").append(sessionId).append("</h1><ul>");
        list.forEach(report -> html.append("<li>").append(Http.str(report.getAsJsonObject(), "id")).append(' ')
                .append(Http.str(Http.child(Http.child(report.getAsJsonObject(), "body"), "operation"), "type_string"))
                .append("</li>"));
        return Http.Reply.html(html.append("</ul></body></html>").toString());
    }
}
