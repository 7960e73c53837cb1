/*
 * Links the app to a session room over an event socket, answers remote requests for device,
 * verify-check and diagnostics data, and relays local verify and diagnostics events back out.
 * start2 stores the session config and connectSocket2 asks an endpoint provider for a URL;
 * createSocket builds the client and registers the handler fields, and connectListener then calls
 * joinRoom2 with the room id taken from the lowercased session id. Outgoing events pass through
 * emitMessage2, which sends at once only when the queue is empty, and otherwise appends to
 * pendingMessages under cacheLock until emitCachedMessages2 flushes it after the room join. stop
 * leaves the room and releases the socket on a background thread. Commands that start, cancel or
 * feed an operation are handed to the Listener.
 */
package com.syneto.piceaconnector;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import c9.a_2;
import c9.e_2;

import e9.d_2;

import f8.Logger;

import g8.DisplayUtils;

import java.net.URISyntaxException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import m7.DiagnosticsModel;
import m7.DiagnosticsService;

import n7.DiagnosticsOperationConfig;

import n8.ConsentHelper;

import o7.DiagnosticsOperationStatus;
import o7.TestCaseStatus;
import o7.TestSetStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.y_2;

import t8.VerifyCheck;
import t8.VerifyService;

import v8.VerifyOperationConfig;

import w8.VerifyCheckStatus;
import w8.VerifyOperationStatus;


public class OTFService implements DiagnosticsService.DiagnosticsListener, VerifyService.VerifyListener, DisplayUtils.DeviceInfoListener, LifecycleObserver

{

    /**
     * Static, so every OTFService instance shares this one lock even though each has its own
     * pendingMessages list. It guards the add in emitMessage2 and the whole flush in
     * emitCachedMessages2.
     */
    private static final Object cacheLock = new Object();

    /**
     * Set by connectSocket2 before the endpoint lookup. Null means joinRoom2 does nothing. It is
     * reset to null when a 'leaveRoom' event goes to socket.a through emitMessage2 or the cache
     * flush, but not by the direct call in leaveRoom2.
     */
    private String roomId = null;
    /**
     * Set by start2 and cleared at the end of releaseSocket. servicesEnabled decides both which
     * handlers are registered and which are removed, so the same config must still be in place
     * when the socket is released.
     */
    private n8.SessionConfig config;
    /**
     * Events held back in arrival order. While this list is non-empty, emitMessage2 queues every
     * new event instead of sending it, so a later event can't overtake an earlier one.
     */
    private final List<QueuedMessage> pendingMessages = new ArrayList<>();
    private final Context context;
    /**
     * Stays null until createSocket runs from the endpoint callback. While it is null,
     * emitMessage2 drops events without queuing them, so anything emitted before the URL arrives
     * is lost.
     */
    private e_2 socket;
    private final Listener listener;
    private final VerifyService verifyService;
    private final DiagnosticsService diagnosticsService;
    private final DisplayUtils deviceInfoService;
    /**
     * Passed to socket.a together with 'joinRoom' and the room id. When it runs, it first reports
     * the join to the listener and only then flushes the queue, so held events follow the join. It
     * reads args[0], so it needs at least one argument.
     */
    private final a_2 joinRoomAck = new a_2() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Socket joined room. Received event 'onSocketJoinedRoom' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Socket joined room. Received event 'onSocketJoinedRoom' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            listener.onRoomJoined();
            emitCachedMessages2();
        }
    };

    /**
     * Registered on socket.F() under 'transport', not on socket itself. Each time it fires, it
     * hands args[0] to attachResponseHeaderListener, which hooks the response headers of that
     * object.
     */
    private final d9.a_2.a_3 transportListener = args -> attachResponseHeaderListener(args);
    /**
     * The order is fixed: the listener hears onConnected first, then joinRoom2 requests the room.
     * The queue is flushed later in joinRoomAck, not here.
     */
    private final d9.a_2.a_3 connectListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args)
        {
            Logger.verbose("OTFService", "call()", "Socket connected. Received event 'connect'");
            Logger.debug("OTFService", "call()", "Socket connected. Received event 'connect'");
            listener.onConnected();
            joinRoom2();
        }
    };



    /**
     * Only notifies the listener. Unlike connectListener, this handler doesn't call joinRoom2.
     */
    private final d9.a_2.a_3 reconnectListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Socket reconnected. Received event 'reconnect'");
            Logger.debug("OTFService", "call()", "Socket reconnected. Received event 'reconnect'");
            listener.onConnected();
        }
    };
    /**
     * 'reconnecting' also reports onConnected rather than onDisconnected, so the listener keeps a
     * connected state while retries are under way.
     */
    private final d9.a_2.a_3 reconnectingListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Socket reconnecting. Received event 'reconnecting'");
            Logger.debug("OTFService", "call()", "Socket reconnecting. Received event 'reconnecting'");
            listener.onConnected();
        }
    };
    /**
     * Only 'reconnect_failed' and 'disconnect' map to onDisconnected. No socket or queue state
     * changes here.
     */
    private final d9.a_2.a_3 reconnectFailedListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Socket reconnect failed. Received event 'reconnect_failed'");
            Logger.debug("OTFService", "call()", "Socket reconnect failed. Received event 'reconnect_failed'");
            listener.onDisconnected();
        }
    };
    private final d9.a_2.a_3 disconnectListener = new d9.a_2.a_3() {

        @Override
        public void a(Object... args)

        {
            Logger.verbose("OTFService", "call()", "Socket disconnected. Received event 'disconnect'");
            Logger.debug("OTFService", "call()", "Socket disconnected. Received event 'disconnect'");
            listener.onDisconnected();
        }
    };




    /**
     * Errors are only logged through onSocketError. No field changes and the listener is not told.
     */
    private final d9.a_2.a_3 errorListener = args -> onSocketError(args);


    /**
     * Answers from the DisplayUtils instance fetched in the constructor. updateDeviceInfoListener
     * asks the listener for a model instead, and both reply with 'onDeviceIdentified'.
     */
    private final d9.a_2.a_3 getDeviceInfoListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get device information. Received event 'getDeviceInfo'");
            Logger.debug("OTFService", "call()", "Get device information. Received event 'getDeviceInfo'");
            emitMessage2("onDeviceIdentified", deviceInfoService.toJson());
        }
    };
    private final d9.a_2.a_3 updateDeviceInfoListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Update device information. Received event 'updateDeviceInfo'");
            Logger.debug("OTFService", "call()", "Update device information. Received event 'updateDeviceInfo'");
            DisplayUtils deviceInfo = listener.getDeviceInfo();
            emitMessage2("onDeviceIdentified", deviceInfo.toJson());
        }
    };
    /**
     * The payload must be a JSON object string holding a 'manual_device_identifiers' array. For
     * example, {"manual_device_identifiers":["a","b"]} reaches the listener as the list [a, b] in
     * the same order. If the key is missing or not an array, a JSONException is printed and the
     * listener isn't called.
     */
    private final d9.a_2.a_3 requestDeviceInfoInputListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Request device info input. Received event 'requestDeviceInformationInput' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Request device info input. Received event 'requestDeviceInformationInput' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] != null) {
                try {
                    JSONObject arguments = new JSONObject(args[0].toString());
                    JSONArray deviceIdentifiers = arguments.getJSONArray("manual_device_identifiers");
                    ArrayList<String> deviceIdentifiersList = new ArrayList<>();
                    for (int i = 0; i < deviceIdentifiers.length(); i++) {
                        deviceIdentifiersList.add(deviceIdentifiers.getString(i));
                    }
                    listener.requestDeviceInformation(deviceIdentifiersList);
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Each key/value pair is passed separately. For example, {"k1":"v1","k2":"v2"} gives two
     * setDeviceIdentifier calls, in the order keys() yields them. If a later value throws, the
     * earlier pairs have already been applied.
     */
    private final d9.a_2.a_3 setDeviceIdentifierListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Set device identifier. Received event 'setDeviceIdentifier' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Set device identifier. Received event 'setDeviceIdentifier' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] != null) {
                try {
                    JSONObject arguments = new JSONObject(args[0].toString());
                    Iterator<String> keys = arguments.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = arguments.getString(key);
                        listener.setDeviceIdentifier(key, value);
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Requires a 'reason' string in the payload. Only JSONException is caught here; the
     * neighbouring handlers also catch IllegalArgumentException.
     */
    private final d9.a_2.a_3 closeSessionListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Close OnTheFly session. Received event 'closeOnTheFlySession' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Close OnTheFly session. Received event 'closeOnTheFlySession' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] != null) {
                try {
                    JSONObject arguments = new JSONObject(args[0].toString());
                    String reason = arguments.getString("reason");
                    listener.closeSession(reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * The whole payload becomes a VerifyOperationConfig. A parse or constructor error of either
     * caught type is printed, and no operation is started.
     */
    private final d9.a_2.a_3 verifyStartListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Start verify operation. Received event 'verifyStartOperation' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Start verify operation. Received event 'verifyStartOperation' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] != null) {
                try {
                    JSONObject config = new JSONObject(args[0].toString());
                    VerifyOperationConfig verifyOperationConfig = new VerifyOperationConfig(config);
                    listener.startVerify(verifyOperationConfig);
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * The payload must be a UUID in standard string form, such as
     * 123e4567-e89b-12d3-a456-426614174000. That id selects which verify operation the listener
     * cancels.
     */
    private final d9.a_2.a_3 verifyCancelListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Cancel verify operation by id. Received event 'verifyCancelOperation' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Cancel verify operation by id. Received event 'verifyCancelOperation' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] != null) {
                // The payload is parsed from its string form into a UUID.
                UUID serviceId = UUID.fromString(args[0].toString());
                listener.cancelVerify(serviceId);
            }
        }
    };
    /**
     * Passing null instead of an id is how this class asks the listener to cancel the ongoing
     * verify operation rather than a specific one.
     */
    private final d9.a_2.a_3 verifyCancelOngoingListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Cancel ongoing verify operation. Received event 'verifyCancelOngoingOperation'");
            Logger.debug("OTFService", "call()", "Cancel ongoing verify operation. Received event 'verifyCancelOngoingOperation'");
            listener.cancelVerify(null);
        }
    };
    /**
     * Takes either a JSONArray of check ids or a single Integer, and replies in both cases with an
     * object keyed by the id as text. For example, [3,7] gives {"3":name,"7":name}. An array
     * element that getInt rejects is skipped and the rest are still sent; any other payload type
     * gets no reply.
     */
    private final d9.a_2.a_3 verifyGetCheckNameListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get check name by id. Received event 'verifyGetCheckName'");
            Logger.debug("OTFService", "call()", "Get check name by id. Received event 'verifyGetCheckName'");

            if (args[0] instanceof JSONArray) {
                Logger.verbose("OTFService", "call() verifyGetCheckName", "Received JSONArray");
                JSONArray checkId = (JSONArray) args[0];
                JSONObject checkNames = new JSONObject();
                for (int i = 0; i < checkId.length(); i++) {
                    try {
                        int id = checkId.getInt(i);
                        String name = ConsentHelper.getCheckName(context, VerifyCheck.fromId(id));
                        checkNames.put(String.valueOf(id), name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emitMessage2("verifyOnCheckName", checkNames);
            } else if (args[0] instanceof Integer) {
                Logger.verbose("OTFService", "call() verifyGetCheckName", "Received Integer");
                int id = (int) args[0];
                JSONObject checkNames = new JSONObject();
                try {
                    String name = ConsentHelper.getCheckName(context, VerifyCheck.fromId(id));
                    checkNames.put(String.valueOf(id), name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                emitMessage2("verifyOnCheckName", checkNames);
            }
        }
    };
    /**
     * Follows the same array-or-single pattern as verifyGetCheckNameListener, but resolves
     * descriptions through ConsentHelper and replies with 'verifyOnCheckDescription'.
     */
    private final d9.a_2.a_3 verifyGetCheckDescriptionListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get check description by id. Received event 'verifyGetCheckDescription' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Get check description by id. Received event 'verifyGetCheckDescription' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));

            if (args[0] instanceof JSONArray) {
                Logger.verbose("OTFService", "call() verifyGetCheckDescription", "Received JSONArray");
                JSONArray checkId = (JSONArray) args[0];
                JSONObject checkDescriptions = new JSONObject();
                for (int i = 0; i < checkId.length(); i++) {
                    try {
                        int id = checkId.getInt(i);
                        String description = ConsentHelper.getCheckDescription(context, VerifyCheck.fromId(id));
                        checkDescriptions.put(String.valueOf(id), description);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emitMessage2("verifyOnCheckDescription", checkDescriptions);
            } else if (args[0] instanceof Integer) {
                Logger.verbose("OTFService", "call() verifyGetCheckDescription", "Received Integer");
                int id = (int) args[0];
                JSONObject checkDescriptions = new JSONObject();
                try {
                    String description = ConsentHelper.getCheckDescription(context, VerifyCheck.fromId(id));
                    checkDescriptions.put(String.valueOf(id), description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                emitMessage2("verifyOnCheckDescription", checkDescriptions);
            }
        }
    };
    /**
     * Ignores any payload. It replies with a JSONArray of numeric ids from VerifyCheck.toId, in
     * the order getSupportedChecks returns them.
     */
    private final d9.a_2.a_3 verifyGetSupportedChecksListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get supported checks. Received event 'verifyGetCheckDescription'");
            Logger.debug("OTFService", "call()", "Get supported checks. Received event 'verifyGetCheckDescription'");
            JSONArray checks = new JSONArray();
            for (VerifyCheck check : verifyService.getSupportedChecks()) {
                checks.put(VerifyCheck.toId(check));
            }
            emitMessage2("verifyOnSupportedChecks", checks);
        }
    };
    /**
     * No payload is read; the request is simply forwarded to the listener.
     */
    private final d9.a_2.a_3 verifyRetryListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Retry requested. Received event 'verifyOnRetryRequested'");
            Logger.debug("OTFService", "call()", "Retry requested. Received event 'verifyOnRetryRequested'");
            listener.onRetryRequested();
        }
    };
    /**
     * The whole payload becomes a DiagnosticsOperationConfig. A JSON or argument error is printed
     * and no diagnostics run starts.
     */
    private final d9.a_2.a_3 dgsStartListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Start diagnostics operation. Received event 'dgsStartOperation' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Start diagnostics operation. Received event 'dgsStartOperation' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] != null) {
                try {
                    JSONObject config = new JSONObject(args[0].toString());
                    DiagnosticsOperationConfig diagnosticsOperationConfig = new DiagnosticsOperationConfig(config);
                    listener.startDiagnostics(diagnosticsOperationConfig);
                } catch (JSONException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Like verifyCancelListener, the payload must be a UUID string, and it names the diagnostics
     * operation to cancel.
     */
    private final d9.a_2.a_3 dgsCancelListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Cancel diagnostics operation by id. Received event 'dgsCancelOperation' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Cancel diagnostics operation by id. Received event 'dgsCancelOperation' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] != null) {
                UUID serviceId = UUID.fromString(args[0].toString());
                listener.cancelDiagnostics(serviceId);
            }
        }
    };
    /**
     * A null id asks the listener to cancel the ongoing diagnostics operation rather than a
     * specific one.
     */
    private final d9.a_2.a_3 dgsCancelOngoingListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Cancel ongoing diagnostics operation. Received event 'dgsCancelOngoingOperation'");
            Logger.debug("OTFService", "call()", "Cancel ongoing diagnostics operation. Received event 'dgsCancelOngoingOperation'");
            listener.cancelDiagnostics(null);
        }
    };
    /**
     * Ignores the payload and replies with the id of each supported test set, mapped with
     * TestSet.toId, in service order.
     */
    private final d9.a_2.a_3 dgsGetSupportedTestSetsListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get supported test sets. Received event 'dgsGetSupportedTestSets'");
            Logger.debug("OTFService", "call()", "Get supported test sets. Received event 'dgsGetSupportedTestSets'");
            JSONArray testSets = new JSONArray();
            for (DiagnosticsModel.TestSet testSet : diagnosticsService.getSupportedTestSets()) {
                testSets.put(DiagnosticsModel.TestSet.toId(testSet));
            }
            emitMessage2("dgsOnSupportedTestSets", testSets);
        }
    };
    /**
     * Flattens the cases of every supported set into one array, set after set. A case listed under
     * two sets appears twice, because nothing removes duplicates.
     */
    private final d9.a_2.a_3 dgsGetSupportedTestCasesListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get supported test cases. Received event 'dgsGetSupportedTestCases'");
            Logger.debug("OTFService", "call()", "Get supported test cases. Received event 'dgsGetSupportedTestCases'");
            JSONArray testCases = new JSONArray();
            for (DiagnosticsModel.TestSet testSet : diagnosticsService.getSupportedTestSets()) {
                for (DiagnosticsModel.TestCase testCase : diagnosticsService.getTestCases(testSet)) {
                    testCases.put(DiagnosticsModel.TestCase.toId(testCase));
                }
            }
            emitMessage2("dgsOnSupportedTestCases", testCases);
        }
    };
    /**
     * Only an Integer payload gets a reply. For example, 2 becomes TestSet.fromId(2) and the reply
     * lists that set's case ids. An array or string payload gets no reply.
     */
    private final d9.a_2.a_3 dgsGetSupportedTestCasesBySetIdListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get supported test cases by set id. Received event 'dgsGetSupportedTestCasesBySetId' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Get supported test cases by set id. Received event 'dgsGetSupportedTestCasesBySetId' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] instanceof Integer) {
                int setId = (int) args[0];
                JSONArray testCases = new JSONArray();
                for (DiagnosticsModel.TestCase testCase : diagnosticsService.getTestCases(DiagnosticsModel.TestSet.fromId(setId))) {
                    testCases.put(DiagnosticsModel.TestCase.toId(testCase));
                }
                emitMessage2("dgsOnSupportedTestCasesBySetId", testCases);
            }
        }
    };
    /**
     * Uses the array-or-single pattern of the verify lookups: ids go through TestSet.fromId, and
     * the reply object is keyed by the id as text. Bad array elements are skipped.
     */
    private final d9.a_2.a_3 dgsGetTestSetNameListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get test set name by id. Received event 'dgsGetTestSetName' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Get test set name by id. Received event 'dgsGetTestSetName' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] instanceof JSONArray) {
                Logger.verbose("OTFService", "call() dgsGetTestSetName", "Received JSONArray");
                JSONArray testSetId = (JSONArray) args[0];
                JSONObject testSetNames = new JSONObject();
                for (int i = 0; i < testSetId.length(); i++) {
                    try {
                        int testId = testSetId.getInt(i);
                        String testSetName = diagnosticsService.getTestSetName(DiagnosticsModel.TestSet.fromId(testId));
                        testSetNames.put(String.valueOf(testId), testSetName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emitMessage2("dgsOnTestSetName", testSetNames);
            } else if (args[0] instanceof Integer) {
                Logger.verbose("OTFService", "call() dgsGetTestSetName", "Received Integer");
                int testId = (int) args[0];
                JSONObject testSetNames = new JSONObject();
                try {
                    String testSetName = diagnosticsService.getTestSetName(DiagnosticsModel.TestSet.fromId(testId));
                    testSetNames.put(String.valueOf(testId), testSetName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                emitMessage2("dgsOnTestSetName", testSetNames);
            }
        }
    };
    /**
     * Same shape as dgsGetTestSetNameListener, but ids are mapped with TestCase.fromId and the
     * names come from getTestCaseName.
     */
    private final d9.a_2.a_3 dgsGetTestCaseNameListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get test case name by id. Received event 'dgsGetTestCaseName' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Get test case name by id. Received event 'dgsGetTestCaseName' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] instanceof JSONArray) {
                Logger.verbose("OTFService", "call() dgsGetTestCaseName", "Received JSONArray");
                JSONArray testCaseId = (JSONArray) args[0];
                JSONObject testCaseNames = new JSONObject();
                for (int i = 0; i < testCaseId.length(); i++) {
                    try {
                        int testId = testCaseId.getInt(i);
                        String testSetName = diagnosticsService.getTestCaseName(DiagnosticsModel.TestCase.fromId(testId));
                        testCaseNames.put(String.valueOf(testId), testSetName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emitMessage2("dgsOnTestCaseName", testCaseNames);
            } else if (args[0] instanceof Integer) {
                Logger.verbose("OTFService", "call() dgsGetTestCaseName", "Received Integer");
                int testId = (int) args[0];
                JSONObject testCaseNames = new JSONObject();
                try {
                    String testSetName = diagnosticsService.getTestCaseName(DiagnosticsModel.TestCase.fromId(testId));
                    testCaseNames.put(String.valueOf(testId), testSetName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                emitMessage2("dgsOnTestCaseName", testCaseNames);
            }
        }
    };
    /**
     * Resolves set descriptions instead of names. The reply keys are still the set ids as text,
     * and it goes out as 'dgsOnTestSetDescription'.
     */
    private final d9.a_2.a_3 dgsGetTestSetDescriptionListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get test set description by id. Received event 'dgsGetTestSetDescription' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Get test set description by id. Received event 'dgsGetTestSetDescription' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] instanceof JSONArray) {
                Logger.verbose("OTFService", "call() dgsGetTestSetDescription", "Received JSONArray");
                JSONArray testSetId = (JSONArray) args[0];
                JSONObject testSetNames = new JSONObject();
                for (int i = 0; i < testSetId.length(); i++) {
                    try {
                        int testId = testSetId.getInt(i);
                        String testSetName = diagnosticsService.getTestSetDescription(DiagnosticsModel.TestSet.fromId(testId));
                        testSetNames.put(String.valueOf(testId), testSetName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emitMessage2("dgsOnTestSetDescription", testSetNames);
            } else if (args[0] instanceof Integer) {
                Logger.verbose("OTFService", "call() dgsGetTestSetDescription", "Received Integer");
                int testId = (int) args[0];
                JSONObject testSetNames = new JSONObject();
                try {
                    String testSetName = diagnosticsService.getTestSetDescription(DiagnosticsModel.TestSet.fromId(testId));
                    testSetNames.put(String.valueOf(testId), testSetName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                emitMessage2("dgsOnTestSetDescription", testSetNames);
            }
        }
    };
    /**
     * Resolves case descriptions through TestCase.fromId, with the same reply layout keyed by id
     * text.
     */
    private final d9.a_2.a_3 dgsGetTestCaseDescriptionListener = new d9.a_2.a_3() {
        @Override
        public void a(Object... args) {
            Logger.verbose("OTFService", "call()", "Get test case description by id. Received event 'dgsGetTestCaseDescription' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            Logger.debug("OTFService", "call()", "Get test case description by id. Received event 'dgsGetTestCaseDescription' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
            if (args[0] instanceof JSONArray) {
                Logger.verbose("OTFService", "call() dgsGetTestCaseDescription", "Received JSONArray");
                JSONArray testCaseId = (JSONArray) args[0];
                JSONObject testCaseNames = new JSONObject();
                for (int i = 0; i < testCaseId.length(); i++) {
                    try {
                        int testId = testCaseId.getInt(i);
                        String testSetName = diagnosticsService.getTestCaseDescription(DiagnosticsModel.TestCase.fromId(testId));
                        testCaseNames.put(String.valueOf(testId), testSetName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                emitMessage2("dgsOnTestCaseDescription", testCaseNames);
            } else if (args[0] instanceof Integer) {
                Logger.verbose("OTFService", "call() dgsGetTestCaseDescription", "Received Integer");
                int testId = (int) args[0];
                JSONObject testCaseNames = new JSONObject();
                try {
                    String testSetName = diagnosticsService.getTestCaseDescription(DiagnosticsModel.TestCase.fromId(testId));
                    testCaseNames.put(String.valueOf(testId), testSetName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                emitMessage2("dgsOnTestCaseDescription", testCaseNames);
            }
        }
    };

    /**
     * Only stores references and fetches the three service instances with this context. No socket
     * exists until start2 is called.
     */
    public OTFService(Context context, Listener listener) {
        this.context = context;
        this.verifyService = VerifyService.getInstance(context);
        this.diagnosticsService = DiagnosticsService.getInstance(context);
        this.deviceInfoService = DisplayUtils.getInstance(context);
        this.listener = listener;
    }

   /**
    * Requires config, which start2 sets. The room id is computed before the endpoint lookup so
    * joinRoom2 has it once connected. createSocket receives the resolved URL, or null, through the
    * callback.
    */
   private void connectSocket2() {
        Logger.verbose("OTFService", "connectSocket()", "Starting connection");
        roomId = config.sessionId.toString().toLowerCase();
        k7.EndpointProvider.getEndpoint(context, "socket_io", this::createSocket);

    }

    /**
     * Nothing happens when no socket was ever created. leaveRoom2 runs on the caller's thread,
     * then releaseSocket runs on a new thread.
     */
    private void disconnectSocket2() {
        Logger.verbose("OTFService", "disconnectSocket()", "Ending connection");
        if (socket != null) {
            leaveRoom2();
            new Thread(this::releaseSocket).start();
        }
    }


    /**
     * Walks the queue in order and passes each message to socket.a whenever socket.z() is true;
     * z() is checked separately for each message. Sent messages are collected and removed after
     * the loop, because removing inside the for-each would throw ConcurrentModificationException.
     * It needs a non-null socket.
     */
    private void emitCachedMessages2() {
        Logger.verbose("OTFService", "emitCachedMessages()", "Emitting cached messages");
        synchronized (cacheLock) {
            List<QueuedMessage> emittedMessages = new ArrayList<>();
            for (QueuedMessage message : pendingMessages) {
                if (socket.z()) {
                    // The five progress events are left out of debug logging only. They are still
                    // sent like any other event.
                    if (!message.eventName.equals("dgsOnTestCaseProgress") && !message.eventName.equals("dgsOnTestSetProgress") && !message.eventName.equals("dgsOnOperationProgress") && !message.eventName.equals("verifyOnCheckProgress") && !message.eventName.equals("verifyOnOperationProgress")) {
                        Logger.debug("OTFService", "emitCachedMessages()", "Emitting cached message event '" + message.eventName + "' to socket");
                    }
                    socket.a(message.eventName, message.arguments.toArray(new Object[0]));
                    emittedMessages.add(message);
                    if (message.eventName.equals("leaveRoom")) {
                        roomId = null;
                    }
                }
            }
            // Only the messages sent in this pass are removed; any skipped ones stay queued for
            // the next flush.
            pendingMessages.removeAll(emittedMessages);
        }
    }


    /**
     * Sends directly only when socket.z() is true and the queue is empty, so a new event never
     * overtakes queued ones. Otherwise it queues. If socket is still null, the event is dropped
     * without being queued.
     */
    private void emitMessage2(String eventName, Object... args) {

        if (socket == null) {
            return;
        }

        Logger.verbose("OTFService", "emitMessage()", "Emitting message event: " + eventName);

        if (socket.z() && pendingMessages.isEmpty()) {
            if (!eventName.equals("dgsOnTestCaseProgress") && !eventName.equals("dgsOnTestSetProgress") && !eventName.equals("dgsOnOperationProgress") && !eventName.equals("verifyOnCheckProgress") && !eventName.equals("verifyOnOperationProgress")) {
                Logger.debug("OTFService", "emitMessage()", "Emitting message event '" + eventName + "' to socket");
            }
            socket.a(eventName, args);
            if (eventName.equals("leaveRoom")) {
                roomId = null;
            }
        } else {
            Logger.verbose("OTFService", "emitMessage()", (!socket.z() ? ": Socket not connected, " : ": Messages in queue, ") + "adding message to queue");
            synchronized (cacheLock) {
                pendingMessages.add(new QueuedMessage(eventName, args));
            }
        }
    }

    /**
     * Does nothing when roomId is null or socket.z() is false. This call goes straight to socket.a
     * and bypasses the queue, so 'joinRoom' itself is never queued.
     */
    private void joinRoom2() {
        if (roomId != null) {
            Logger.verbose("OTFService", "joinRoom()", "Room ID: " + roomId);
            if (socket.z()) {
                Logger.verbose("OTFService", "joinRoom()", "Socket connected, joining room");
                Logger.debug("OTFService", "joinRoom()", "Emitting message event 'joinRoom' to socket");
                socket.a("joinRoom", roomId, joinRoomAck);
            } else {
                Logger.verbose("OTFService", "joinRoom()", "Socket not connect");
            }
        }
    }

    /**
     * This is an exact, case-sensitive string comparison, and the certificate of the SSL session
     * must also match the host.
     */
    private static boolean verifyHostname(String configurationHost, String host, SSLSession session) {
        return host.equals(configurationHost) && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }

    private void createSocket(URL baseURL) {
        if (baseURL == null) {
            Logger.error("OTFService", "connectSocket()", "URL is null");
            return;
        }
        try {
            c9.b_2.a_2 options = new c9.b_2.a_2();
            options.b = "/otfss/socket.io";
            String url = baseURL.toString();
            // With an empty path the URL is left unchanged.
            url = url.replace(baseURL.getPath(), "");
            // Captured by the hostname verifier below, so a name is accepted only if it equals the
            // host of the endpoint URL.
            String configurationHost = baseURL.getHost();

            HostnameVerifier verifier = (hostname, session) -> verifyHostname(configurationHost, hostname, session);
            // Certificate checks are delegated to the platform trust store. SSLContext.getDefault
            // can throw NoSuchAlgorithmException, which is caught below.
            PlatformTrustManager trustManager = new PlatformTrustManager(this);
            SSLContext sslContext = SSLContext.getDefault();
            y_2 client = new y_2.a_2()
                    .H(verifier)
                   .R(sslContext.getSocketFactory(), trustManager)
                    .a();

            // The same client instance is passed to both static calls on c9.b_2 and stored in both
            // options.k and options.j.
            c9.b_2.b(client);
            c9.b_2.a(client);
            options.k = client;
            options.j = client;

            socket = c9.b_2.c(url, options);
            // All handlers are registered on the new socket before the final socket.y() call.
            registerSocketListeners();
            // servicesEnabled gates the verify and diagnostics handlers here.
            // registerSocketListeners checks it again for the device and session events.
            if (config.servicesEnabled) {
                registerVerifyListeners();
                registerDgsListeners();
            }
        } catch (URISyntaxException | NoSuchAlgorithmException e) {
            Logger.error("OTFService", "connectSocket()", "Failed to connect socket.io client! Error: " + e.toString());
        }
        socket.y();
    }


    /**
     * Runs on its own thread from disconnectSocket2 and waits 2000 ms after leaveRoom2 before
     * calling socket.B(). An interrupt only shortens the wait. Handler removal needs config,
     * because removeSocketListeners reads servicesEnabled.
     */
    private void releaseSocket() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ignore) {
        }
        if (socket != null) {

            socket.B();
            if (config != null) {
                removeSocketListeners();
                if (config.servicesEnabled) {
                    removeVerifyListeners();
                    removeDgsListeners();
                }
            }
        }

        // Clearing config means start2 must be called again before the next connection.
        config = null;
    }

    /**
     * args[0] must be a mutable Map from header name to values. Any existing 'Cookie' entry is
     * replaced with a one-element list, not appended to.
     */
    private  static void addCookieHeader (String cookieValue, Object[] args)  {
        Map<String, List<String>> headerList = (Map<String, List<String>>) args[0];

        List<String> cookieHeader = new ArrayList<>();
        cookieHeader.add(cookieValue);
        headerList.put("Cookie", cookieHeader);
    }



    // Sends the load balancer stickiness cookie back on later requests
    private static void onResponseHeaders(d_2 manager, Object[] args) {
        // Scans every Set-Cookie value. If several contain 'AWSALB', the last one wins. The whole
        // Set-Cookie string, attributes included, is what later goes into the Cookie header.
        Map<String, List<String>> headerList = (Map<String, List<String>>) args[0];
        String cookieToSend = null;
        if (headerList.containsKey("Set-Cookie")) {
            List<String> cookies = headerList.get("Set-Cookie");
            if (cookies != null) {
                for (String cookie: cookies) {
                    if (cookie.contains("AWSALB")) {
                        cookieToSend = cookie;
                    }
                }
            }
        }
        if (cookieToSend != null) {
            String finalCookieToSend = cookieToSend;
            // A fresh handler is passed to manager.e under 'requestHeaders' for each response that
            // carries a matching cookie.
            manager.e("requestHeaders", new d9.a_2.a_3() {
                @Override
                public void a(Object... args) {
                    addCookieHeader(finalCookieToSend, args);
                }
            });
        }
    }

    /**
     * transportArgs[0] must be a d_2. The handler registered under 'responseHeaders' passes each
     * set of headers, with the same manager, to onResponseHeaders.
     */
    private static void attachResponseHeaderListener(Object[] transportArgs) {
        d_2 manager = (d_2) transportArgs[0];
        manager.e("responseHeaders", new d9.a_2.a_3() {
            @Override
            public void a(Object... args) {
                onResponseHeaders(manager, args);
            }
        });

    }



    private static void onSocketError(Object[] args) {
        Logger.verbose("OTFService", "call()", "Socket error. Received event 'error' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
        Logger.debug("OTFService", "call()", "Socket error. Received event 'error' with arguments: " + ((args[0] == null) ? "null" : args[0].toString()));
    }




    /**
     * Posts registerLifecycleObserver to the main looper, so it runs later on the main thread,
     * even when this method is called from the main thread.
     */
    public void registerLifecycleAsync() {
        new Handler(context.getMainLooper()).post(this::registerLifecycleObserver);
    }

    private void registerLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().a(this);
    }

    /**
     * Posted the same way as registration, so a register and unregister pair runs in posting order
     * on the main thread.
     */
    public void unregisterLifecycleAsync() {
        new Handler(context.getMainLooper()).post(this::unregisterLifecycleObserver);
    }


    private void unregisterLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().c(this);
    }

    /**
     * Flushes the queue first so held events go out before 'leaveRoom'. This direct call doesn't
     * reset roomId, unlike a 'leaveRoom' sent through emitMessage2.
     */
    private void leaveRoom2() {
        if (socket != null) {
            Logger.verbose("OTFService", "leaveRoom()", "Leaving room: " + roomId);
            emitCachedMessages2();
            if (socket != null) {
                Logger.debug("OTFService", "leaveRoom()", "Emitting message event 'leaveRoom' to socket");
                socket.a("leaveRoom", roomId);
            }
        }
    }

    /**
     * Each dgs event is paired with its final handler field. removeDgsListeners passes the same
     * instances with the same names.
     */
    private void registerDgsListeners() {
        socket.d("dgsStartOperation", dgsStartListener);
        socket.d("dgsCancelOperation", dgsCancelListener);
        socket.d("dgsCancelOngoingOperation", dgsCancelOngoingListener);
        socket.d("dgsGetSupportedTestSets", dgsGetSupportedTestSetsListener);
        socket.d("dgsGetSupportedTestCases", dgsGetSupportedTestCasesListener);
        socket.d("dgsGetSupportedTestCasesBySetId", dgsGetSupportedTestCasesBySetIdListener);
        socket.d("dgsGetTestSetName", dgsGetTestSetNameListener);
        socket.d("dgsGetTestCaseName", dgsGetTestCaseNameListener);
        socket.d("dgsGetTestSetDescription", dgsGetTestSetDescriptionListener);
        socket.d("dgsGetTestCaseDescription", dgsGetTestCaseDescriptionListener);
    }

    /**
     * Needs a non-null socket and config. The five device and session events are added only when
     * servicesEnabled is true, matching the check in removeSocketListeners.
     */
    private void registerSocketListeners() {
        socket.F().d("transport", transportListener);
        socket.d("connect", connectListener);
        socket.d("reconnect", reconnectListener);
        socket.d("reconnecting", reconnectingListener);
        socket.d("reconnect_failed", reconnectFailedListener);
        socket.d("disconnect", disconnectListener);
        socket.d("error", errorListener);

        if (config.servicesEnabled) {
            socket.d("getDeviceInfo", getDeviceInfoListener);
            socket.d("updateDeviceInfo", updateDeviceInfoListener);
            socket.d("requestDeviceInformationInput", requestDeviceInfoInputListener);
            socket.d("setDeviceIdentifier", setDeviceIdentifierListener);
            socket.d("closeOnTheFlySession", closeSessionListener);

        }
    }

    /**
     * Pairs seven verify events with their handlers. Keep this list in step with
     * removeVerifyListeners so no handler stays attached after release.
     */
    private void registerVerifyListeners() {
        socket.d("verifyStartOperation", verifyStartListener);
        socket.d("verifyCancelOperation", verifyCancelListener);
        socket.d("verifyCancelOngoingOperation", verifyCancelOngoingListener);
        socket.d("verifyGetCheckName", verifyGetCheckNameListener);
        socket.d("verifyGetCheckDescription", verifyGetCheckDescriptionListener);
        socket.d("verifyGetSupportedChecks", verifyGetSupportedChecksListener);
        socket.d("verifyOnRetryRequested", verifyRetryListener);
    }

    private void removeDgsListeners() {
        socket.e("dgsStartOperation", dgsStartListener);
        socket.e("dgsCancelOperation", dgsCancelListener);
        socket.e("dgsCancelOngoingOperation", dgsCancelOngoingListener);
        socket.e("dgsGetSupportedTestSets", dgsGetSupportedTestSetsListener);
        socket.e("dgsGetSupportedTestCases", dgsGetSupportedTestCasesListener);
        socket.e("dgsGetSupportedTestCasesBySetId", dgsGetSupportedTestCasesBySetIdListener);
        socket.e("dgsGetTestSetName", dgsGetTestSetNameListener);
        socket.e("dgsGetTestCaseName", dgsGetTestCaseNameListener);
        socket.e("dgsGetTestSetDescription", dgsGetTestSetDescriptionListener);
        socket.e("dgsGetTestCaseDescription", dgsGetTestCaseDescriptionListener);
    }

    /**
     * Reads config.servicesEnabled, so it must run before releaseSocket clears config.
     */
    private void removeSocketListeners() {
        socket.F().e("transport", transportListener);
        socket.e("connect", connectListener);
        socket.e("reconnect", reconnectListener);
        socket.e("reconnecting", reconnectingListener);
        socket.e("reconnect_failed", reconnectFailedListener);
        socket.e("disconnect", disconnectListener);
        socket.e("error", errorListener);
        if (config.servicesEnabled) {
            socket.e("getDeviceInfo", getDeviceInfoListener);
            socket.e("updateDeviceInfo", updateDeviceInfoListener);
            socket.e("requestDeviceInformationInput", requestDeviceInfoInputListener);
            socket.e("setDeviceIdentifier", setDeviceIdentifierListener);
            socket.e("closeOnTheFlySession", closeSessionListener);
        }
    }

    private void removeVerifyListeners() {
        socket.e("verifyStartOperation", verifyStartListener);
        socket.e("verifyCancelOperation", verifyCancelListener);
        socket.e("verifyCancelOngoingOperation", verifyCancelOngoingListener);
        socket.e("verifyGetCheckName", verifyGetCheckNameListener);
        socket.e("verifyGetCheckDescription", verifyGetCheckDescriptionListener);
        socket.e("verifyGetSupportedChecks", verifyGetSupportedChecksListener);
        socket.e("verifyOnRetryRequested", verifyRetryListener);
    }

    // publics
    @Override
    public void onPermissionsNeeded(String[] strings, DisplayUtils.PermissionCallback callback) {

    }

    /**
     * Uses the same 'onDeviceIdentified' event as onDeviceInfoChanged and getDeviceInfoListener,
     * and like them it is queued or dropped by emitMessage2.
     */
    public void emitDeviceIdentified(DisplayUtils deviceInfoModel) {
        emitMessage2("onDeviceIdentified", deviceInfoModel.toJson());
    }

    /**
     * For example, [a] is sent as {"manual_device_identifiers":["a"]}. If building the JSON
     * throws, nothing is emitted and the error is printed.
     */
    public void emitDeviceInformationInputStarted(ArrayList<String> requestedIdentifiers) {
        try {
            emitMessage2("onDeviceInformationInputStarted", new JSONObject().put("manual_device_identifiers", new JSONArray(requestedIdentifiers)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, status 1 with id r1 is sent as {"status":1,"id":"r1"}.
     */
    public void emitReportingDataSent(int status, String id) {
        try {
            emitMessage2("onReportingDataSent", new JSONObject().put("status", status).put("id", id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * This DeviceInfoListener callback applies once registerDeviceInfoObserver2 has attached this
     * object to deviceInfoService.
     */
    @Override
    public void onDeviceInfoChanged(DisplayUtils deviceInfoModel) {
        emitMessage2("onDeviceIdentified", deviceInfoModel.toJson());
    }

    public void registerDeviceInfoObserver2() {
        deviceInfoService.addListener(this);
    }
    public void unregisterDeviceInfoObserver2() {
        deviceInfoService.removeListener(this);
    }

    /**
     * Passes the operation id together with this object. Unregister with the same id.
     */
    public void registerDiagnosticsListener(UUID id) {
        diagnosticsService.addListener(id, this);
    }

    public void unregisterDiagnosticsListener(UUID id) {
        diagnosticsService.removeListener(id, this);
    }

    public void registerVerifyListener(UUID id) {
        verifyService.addListener(id, this);
    }

    public void unregisterVerifyListener(UUID id) {
        verifyService.removeListener(id, this);
    }

    /**
     * Must be called before anything else: connectSocket2, createSocket and the register methods
     * all read config.
     */
    public void start2(n8.SessionConfig config) {
        this.config = config;
        connectSocket2();
    }

    /**
     * Only ends the socket. The lifecycle, device-info, verify and diagnostics registrations need
     * their own unregister calls.
     */
    public void stop() {
        disconnectSocket2();
    }


    /**
     * Process start sends state 1 and stop sends state 0. Both go through emitMessage2, so they
     * queue or drop like any other event.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onActivityStarted() {
        Logger.verbose("OTFService", "onActivityStart()", "Emitting message event 'onApplicationStateChanged' to socket");
        Logger.debug("OTFService", "onActivityStart()", "Emitting message event 'onApplicationStateChanged' to socket");
        JSONObject arguments = new JSONObject();
        try {
            arguments.put("state", 1);
            emitMessage2("onApplicationStateChanged", arguments);
        } catch (JSONException ignore) {}
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onActivityStopped() {
        Logger.verbose("OTFService", "onActivityStop()", "Emitting message event 'onApplicationStateChanged' to socket");
        Logger.debug("OTFService", "onActivityStop()", "Emitting message event 'onApplicationStateChanged' to socket");
        JSONObject arguments = new JSONObject();

        try {
            arguments.put("state", 0);
            emitMessage2("onApplicationStateChanged", arguments);
        } catch (JSONException ignore) {}
    }

    @Override
    public void onCheckFinished(UUID id, VerifyCheckStatus checkStatus) {
        emitMessage2("verifyOnCheckFinished", checkStatus.toJson());
    }

    @Override
    public void onCheckStarted(UUID id, VerifyCheckStatus checkStatus) {
        emitMessage2("verifyOnCheckStarted", checkStatus.toJson());
    }

    /**
     * This overload takes a diagnostics status and uses a 'dgs' event name. The one taking
     * VerifyOperationStatus uses a 'verify' name.
     */
    @Override
    public void onOperationFinished(UUID id, DiagnosticsOperationStatus operationStatus) {
        emitMessage2("dgsOnOperationFinished", operationStatus.toJson());
    }

    @Override
    public void onOperationStarted(UUID id, DiagnosticsOperationStatus operationStatus) {
        emitMessage2("dgsOnOperationStarted", operationStatus.toJson());
    }

    @Override
    public void onPermissionsNeeded(String[] strings, DiagnosticsService.PermissionCallback callback) {

    }

    @Override
    public void onTestCaseFinished(UUID id, TestCaseStatus testCaseStatus) {
        emitMessage2("dgsOnTestCaseFinished", testCaseStatus.toJson());
    }

    @Override
    public void onTestCaseProgress(UUID id, TestCaseStatus testCaseStatus) {
        // Progress events skip debug logging in emitMessage2 but are queued and sent like the
        // others.
        emitMessage2("dgsOnTestCaseProgress", testCaseStatus.toJson());
    }

    @Override
    public void onTestCaseStarted(UUID id, TestCaseStatus testCaseStatus) {
        emitMessage2("dgsOnTestCaseStarted", testCaseStatus.toJson());
    }

    @Override
    public void onTestSetFinished(UUID id, TestSetStatus testSetStatus) {
        emitMessage2("dgsOnTestSetFinished", testSetStatus.toJson());
    }

    @Override
    public void onTestSetProgress(UUID id, TestSetStatus testSetStatus) {
        emitMessage2("dgsOnTestSetProgress", testSetStatus.toJson());
    }

    @Override
    public void onTestSetStarted(UUID id, TestSetStatus testSetStatus) {
        emitMessage2("dgsOnTestSetStarted", testSetStatus.toJson());
    }

    @Override
    public void onOperationFinished(UUID id, VerifyOperationStatus verifyOperationStatus) {
        emitMessage2("verifyOnOperationFinished", verifyOperationStatus.toJson());
    }

    @Override
    public void onOperationStarted(UUID id, VerifyOperationStatus verifyOperationStatus) {
        emitMessage2("verifyOnOperationStarted", verifyOperationStatus.toJson());
    }

    @Override
    public void onPermissionsNeeded(String[] strings, VerifyService.VerifyPermissionCallback callback) {

    }


    /**
     * Receives the commands and connection changes that this class doesn't handle itself. A null
     * id in cancelDiagnostics or cancelVerify means the ongoing operation.
     */
    public interface Listener {

        void startDiagnostics(DiagnosticsOperationConfig config);

        void cancelDiagnostics(UUID id);

        DisplayUtils getDeviceInfo();

        void startVerify(VerifyOperationConfig verifyOperationConfig);

        void closeSession(String reason);

        void onConnected();

        void onRetryRequested();

        void cancelVerify(UUID serviceId);

        void requestDeviceInformation (ArrayList<String> identifier);

        void onRoomJoined();

        void setDeviceIdentifier(String key, String value);

        void onDisconnected();
    }

    /**
     * Copies the varargs into its own list, so later changes to the caller's array don't alter the
     * queued event. emitCachedMessages2 turns the list back into an array.
     */
    private static class QueuedMessage {
        private final String eventName;
        private final ArrayList<Object> arguments = new ArrayList<>();

        private QueuedMessage(String eventName, Object... arguments) {
            this.eventName = eventName;
            this.arguments.addAll(Arrays.asList(arguments));
        }
    }
}
