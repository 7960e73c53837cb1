package com.syneto.piceaconnector.ui.main

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.syneto.helpermodule.database.model.MyObjectBox
import com.syneto.helpermodule.database.model.SessionData
import com.syneto.helpermodule.database.model.onlineConfig.OnlineConfigEntity
import com.syneto.helpermodule.database.repository.OnlineConfigDBRepository
import com.syneto.helpermodule.database.repository.SessionDBRepository
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.utils.Utilities
import com.syneto.licenseservice.LICService
import com.syneto.ontheflyservice.QRCodeScannerView
import com.syneto.piceaconnector.AppStandIns
import com.syneto.piceaconnector.AppStandIns.waitFor
import com.syneto.piceaconnector.PiceaFirebaseMessagingService
import com.syneto.piceaconnector.PlayServicesStandIn
import com.syneto.piceaconnector.PlayStoreStandIn
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.ui.AboutActivity
import com.syneto.piceaconnector.ui.ConnectionView
import com.syneto.piceaconnector.ui.DeepLinkActivity
import com.syneto.piceaconnector.ui.NotificationView
import com.syneto.piceaconnector.ui.SourceDependencyActivity
import com.syneto.piceaconnector.ui.shareLog.ShareLogActivity
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineWorkFlowActivity
import com.syneto.piceamobilesdk.common.util.FileLog
import com.syneto.stubs.StubServers
import java.net.URL
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** The launcher: how each kind of session start (PIN, QR code, push, restore) ends, the update check, what its menu opens, and the log share from its version. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayStoreStandIn::class, PlayServicesStandIn::class],
    instrumentedPackages = [PlayStoreStandIn.PACKAGE, PlayServicesStandIn.PACKAGE])
class MainActivityTest {
    companion object {
        private lateinit var stubs: StubServers

        @BeforeClass
        @JvmStatic
        fun pointAppAtStandIns() {
            // The returned StubServers is kept so tests can register data on the same servers the
            // app was pointed at.
            stubs = AppStandIns.pointAppAtStandIns()
        }
    }

    /**
     * Nothing is launched until a test first reads `main` or `controller`, and every state the
     * launcher reads at start must be in place by then.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val main: MainActivity get() = controller.get()
    /**
     * Looked up on each read, so after a newIntent it reflects the current view tree rather than a
     * cached view.
     */
    private val notification: NotificationView get() = main.findViewById(R.id.notification_view)

    /** The launcher's scan animation repeats forever: its frames run only as the clock moves. */
    @Before
    fun holdFramesToTheClock() {
        // Runs before every test, and so before the lazy controller builds the activity, so the
        // first frames are already held.
        ShadowChoreographer.setPaused(true)
    }

    /**
     * Depth-first search that checks the view itself first, then each child in order, and returns
     * the first view that is an instance of [type]; a leaf that doesn't match gives null.
     */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this) else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(type) }

    /**
     * Fails with an exception if the text is not a JSON object.
     */
    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /** An online config (API type) whose licence the stand-in refuses. */
    private fun apiConfig() = json("""{"type":"api","product_id":"${UUID.randomUUID()}","customer_id":"${UUID.randomUUID()}",
        "language":"en","user":{"user_id":"${UUID.randomUUID()}"},"lic_api_credentials":{"key":"key-1","client_id":"client-1"}}""")

    /** Taps scan and shows the camera a 640x480 NV21 frame of a QR code holding [text]. */
    private fun scan(text: String) {
        // Granted up front, so tapping scan opens the scanner dialog without a permission request
        // in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        main.findViewById<View>(R.id.scan_qr_code_button).performClick()
        val scanner = ShadowDialog.getLatestDialog().window!!.decorView.find(QRCodeScannerView::class.java)!!
        // The scanner only gets a preview size from the surface callback; 640x480 here must match
        // the frame layout built below.
        shadowOf(scanner).fakeSurfaceHolder.emitSurfaceChanged(0, 640, 480)
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        // NV21 is a full-size luma plane (640*480 = 307200 bytes) followed by interleaved chroma
        // at quarter size (153600 bytes), 460800 in all; 128 leaves the chroma neutral, so only
        // the luma written below carries the image.
        val frame = ByteArray(640 * 480 * 3 / 2) { 128.toByte() }
        for (y in 0 until 480) for (x in 0 until 640) {
            // The 400x400 code is centred: (640-400)/2 = 120 and (480-400)/2 = 40, so pixel
            // (120,40) reads code[0,0] and (519,439) reads code[399,399]. Dark modules get luma 0,
            // and everything else, including the margin, gets 255.
            frame[y * 640 + x] = if (x in 120 until 520 && y in 40 until 440 && code[x - 120, y - 40]) 0 else 255.toByte()
        }
        shadowOf(scanner.camera).invokePreviewCallback(frame)
    }

    /** The licence session started and the product was refused: the link's (QR) invalid notice, and no workflow. */
    private fun assertEndsAtTheLicenceRefusal() {
        // The notice title is empty until the outcome arrives, so waiting on it means the session
        // attempt has finished one way or another.
        waitFor { notification.title.isNotEmpty() }
        assertTrue(LICService.isSessionStarted)
        assertEquals(main.getString(R.string.error_invalid_qr_code), notification.title)
        // nextStartedActivity pops the queue; null means the launcher started no activity, so no
        // workflow was opened.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun launcherShowsScanAndPinButtonsAndVersion() {
        assertTrue(main.findViewById<View>(R.id.scan_qr_code_button).isShown)
        assertTrue(main.findViewById<View>(R.id.enter_pin_code_button).isShown)
        assertEquals(main.getString(R.string.title_version) + " 2025.10.1 (6994)",
            main.findViewById<TextView>(R.id.version_text_view).text.toString())
    }

    @Test
    fun fiveTapsOnTheVersionWithinTwoSecondsShareTheLog() {
        val version = main.findViewById<View>(R.id.version_text_view)
        // All five down events carry event time 0 and are sent with no clock advance between them,
        // so they fall inside the two-second window.
        repeat(5) { version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)) }

        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // Only the URI's last segment is compared with the log file's name; the authority of the
        // shared URI is not checked.
        assertEquals(FileLog.getLogFilePath()!!.name, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
    }

    @Test
    fun pinReachesTheLicenceCheckAndEndsAtItsRefusal() {
        // The PIN typed below must equal the one registered here, or the stub has no link to
        // return.
        stubs.addLink(apiConfig(), "246810")

        main.findViewById<View>(R.id.enter_pin_code_button).performClick()
        val pinDialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's EditText is found by type, so this relies on it having a single text field
        // (find returns the first).
        pinDialog.window!!.decorView.find(EditText::class.java)!!.setText("246810")
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEndsAtTheLicenceRefusal()
    }

    @Test
    fun qrCodeThatIsNoLinkGivesTheInvalidCodeNotice() {
        // No stub data is added: the scanned text is not a link at all.
        scan("just some text")

        waitFor { notification.title.isNotEmpty() }
        assertEquals(main.getString(R.string.error_invalid_qr_code), notification.title)
    }

    @Test
    fun qrCodeWithADeepLinkIsResolvedAndReachesTheLicenceCheck() {
        // Passing null registers the link without a PIN; the scanned text is the link URL that the
        // stub returns under ~referring_link.
        scanDeepLink(stubs.addLink(apiConfig(), null)["~referring_link"].asString)

        assertEndsAtTheLicenceRefusal()
    }

    @Test
    fun qrCodeWithARoomLinkRegistersWithNcdAndReachesTheOnlineWorkflow() {
        scanDeepLink(stubs.addSession(UUID.randomUUID().toString(), "key-3", json("""{"language":"en"}"""))["~referring_link"].asString)

        // Peeking leaves the intent queued so the next line can pop it and check its target.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(OnlineWorkFlowActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Scans a deep link; DeepLinkActivity resolves it and hands the launcher the link's data. */
    private fun scanDeepLink(link: String) {
        scan(link)
        // Other intents may be queued first; the wait ends only when the head of the queue targets
        // DeepLinkActivity.
        waitFor { shadowOf(main).peekNextStartedActivity()?.component?.className == DeepLinkActivity::class.java.name }
        // The launcher's intent is popped and handed to DeepLinkActivity, so it carries whatever
        // the scan put into it.
        val deepLink = Robolectric.buildActivity(DeepLinkActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Its started intents are only read once it finishes, so both of them are queued by then.
        waitFor { deepLink.isFinishing }
        // The launcher gets the connecting state, then the link's data (the last started comes first here).
        val (linkData, connecting) = List(2) { shadowOf(deepLink).nextStartedActivity }
        // Delivered connecting first and link data second, the order in which DeepLinkActivity
        // started them.
        controller.newIntent(connecting).newIntent(linkData)
    }

    /** A link scanned in the app: the launcher's clear-top start ends DeepLinkActivity at once, and the link is still resolved. */
    @Test
    fun deepLinkEndedByTheLauncherStartIsStillResolved() {
        val link = stubs.addLink(apiConfig(), null)["~referring_link"].asString
        val deepLink = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent().putExtra("branch", link)).setup()
        // Destroyed right after setup, before any response can be handled, as happens when the
        // launcher's clear-top start ends it.
        deepLink.pause().stop().destroy()

        // Passes only if DeepLinkActivity still starts an intent carrying branch_data after it is
        // destroyed; peek leaves that intent queued.
        waitFor { shadowOf(deepLink.get()).peekNextStartedActivity()?.hasExtra("branch_data") == true }
    }

    /** After the update check, an intent without a link brings the launcher back to its buttons, not to a connecting state. */
    @Test
    fun intentWithoutALinkAfterTheUpdateCheckLeavesNoConnectingState() {
        // A static field, hence the null receiver; it is set before `main` first builds the
        // launcher, so the launcher starts with the update check already done.
        MainActivity::class.java.getDeclaredField("mUpdateChecked").apply { isAccessible = true }.setBoolean(null, true)
        controller.newIntent(Intent(main, MainActivity::class.java))

        // Searches the whole decor tree, so a ConnectionView anywhere on screen fails the test.
        assertNull(main.window.decorView.find(ConnectionView::class.java))
    }

    @Test
    fun pushOfARoomLinkReachesTheOnlineWorkflow() {
        val sessionId = UUID.randomUUID().toString()
        val link = stubs.addSession(sessionId, "key-2", json("""{"language":"en"}"""))
        // Read only to launch the launcher, so it is running when the push arrives.
        main

        // The bundle uses the same session id, room id and key that addSession registered, so the
        // stub can serve that session's data.
        Robolectric.buildService(PiceaFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage(bundleOf("session_id" to sessionId, "room_id" to link["room_id"].asString, "key" to "key-2")))

        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(OnlineWorkFlowActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun interruptedOnlineWorkflowIsOfferedAndRestoredOnTheNextStart() {
        // What the interrupted run left in the app's store: its session and online config.
        val sessionId = UUID.randomUUID().toString()
        val link = stubs.addSession(sessionId, "key-4", json("""{"language":"en"}"""))
        // A second handle on the app's ObjectBox store, opened with the application context before
        // the launcher starts.
        val store = MyObjectBox.builder().androidContext(RuntimeEnvironment.getApplication()).build()
        // Session id, room id and key match the stub's session, so restoring it can fetch its
        // data.
        SessionDBRepository(store.boxFor(SessionData::class.java)).saveSession(SessionData(sessionId, link["room_id"].asString, "key-4"))
        OnlineConfigDBRepository(store.boxFor(OnlineConfigEntity::class.java)).saveOnlineConfig(
            OnlineConfigEntity(Utilities.json.decodeFromString(OnlineConfig.serializer(), """{"type":"online_flow","language":"en"}""")))

        // Launching with the saved session and config in the store raises the continue offer at
        // once, so the latest dialog is read without waiting.
        main
        val offer = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(main.getString(R.string.continue_last_workflow), offer.findViewById<TextView>(android.R.id.message)!!.text)
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(OnlineWorkFlowActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun newerVersionInTheStoreIsOfferedAndCanBeSkipped() {
        // A new process: the launcher asks the store once per process.
        MainActivity::class.java.getDeclaredField("mUpdateChecked").apply { isAccessible = true }.setBoolean(null, false)
        // This is the same FakeAppUpdateManager the shadowed factory hands to the app; its version
        // code is above the 6994 shown in the version text. The shadow's resetter clears it
        // between tests.
        PlayStoreStandIn.store(RuntimeEnvironment.getApplication()).setUpdateAvailable(56995, AppUpdateType.IMMEDIATE)

        main
        // Waits for the update dialog itself, checked by its update button, rather than for any
        // dialog.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.update_button) != null }
        val updateDialog = ShadowDialog.getLatestDialog()
        updateDialog.findViewById<View>(R.id.skip_button).performClick()

        // Skipping must dismiss the dialog; a skip that left it showing would never meet this
        // condition.
        waitFor { !updateDialog.isShowing }
    }

    @Test
    fun aboutOpensFromTheMenuWithTheSupportPagesAndLicences() {
        // Clicks the menu item with id 1 through the shadow, which queues the intent that opened
        // AboutActivity.
        shadowOf(main).clickMenuItem(1)
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(about.findViewById<TextView>(R.id.version_text_view).text.contains("2025.10.1"))

        about.findViewById<View>(R.id.privacy_policy_text_view).performClick()
        val page = shadowOf(about).nextStartedActivity.dataString!!
        assertEquals(stubs.baseUrl() + "/support/privacy-policy?type=html&heading=t", page)
        assertTrue(URL(page).readText().isNotEmpty())

        about.findViewById<View>(R.id.show_dependencies).performClick()
        val licences = Robolectric.buildActivity(SourceDependencyActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        val list = licences.findViewById<LinearLayout>(R.id.dependency_list)
        // Seven entries in the dependency list, each with a non-empty licence text.
        assertEquals(7, list.childCount)
        assertTrue(list.children.all { it.findViewById<TextView>(R.id.license_text).text.isNotEmpty() })
    }

    @Test
    fun shareLogOpensFromTheMenuAndSendsTheReport() {
        shadowOf(main).clickMenuItem(2)
        val shareLog = Robolectric.buildActivity(ShareLogActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shareLog.findViewById<EditText>(R.id.title_edit_text).setText("Scanner freezes")
        shareLog.findViewById<EditText>(R.id.details_edit_text).setText(
            "The camera preview stops after the first scan and the app has to be restarted before scanning again.")
        shareLog.findViewById<EditText>(R.id.email_edit_text).setText("tester@example.com")

        // Sending asks for confirmation first; the positive button on the latest dialog confirms
        // it.
        shadowOf(shareLog).clickMenuItem(R.id.send)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Matches on the title line in the report text; reports(null) is not filtered to one
        // session.
        waitFor { stubs.reports(null).any { it.toString().contains("Title: Scanner freezes") } }
        waitFor { ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text == shareLog.getString(R.string.send_report_success) }
        // The progress bar must be hidden again once the success message is showing.
        assertFalse(shareLog.findViewById<View>(R.id.progress_bar).isShown)
    }
}
