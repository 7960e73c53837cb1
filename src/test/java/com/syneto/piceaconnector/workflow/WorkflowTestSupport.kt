package com.syneto.piceaconnector.workflow

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.utils.Utilities
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.AppStandIns
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.ui.BaseViewModel
import com.syneto.piceaconnector.ui.shareLog.ShareLogActivity
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineWorkFlowActivity
import com.syneto.stubs.StubServers
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What the workflow tests share: the stand-in servers, a workflow's start as BaseActivity makes it, and waiting. */
object WorkflowTestSupport {
    /** Started before the app is (the tests' @BeforeClass), so the app builds its URLs on the stand-ins. */
    val stubs: StubServers by lazy { AppStandIns.pointAppAtStandIns() }

    /** The activities a test started; the app's services outlive them, so each test closes them (destroyActivities). */
    private val started = ArrayList<ActivityController<*>>()

    /**
     * Recorded before setup(), so an activity whose setup throws is still destroyed afterwards.
     */
    fun <A : Activity> build(activity: Class<A>, intent: Intent?): ActivityController<A> =
        Robolectric.buildActivity(activity, intent).also { started.add(it) }.setup()

    fun destroyActivities() {
        // Newest first: a workflow goes before the base activity that started it.
        started.reversed().forEach { it.pause().stop().destroy() }
        started.clear()
    }

    /**
     * Starts [workflow] as BaseActivity does once the licence is granted: [config] stored through its view model's
     * AppStateManager, then the workflow activity started from it (here a ShareLogActivity, a BaseActivity without
     * the launcher's endless animation).
     */
    fun <A : Activity> startWorkflow(workflow: Class<A>, config: String): ActivityController<A> {
        grantPermissions()
        val base = build(ShareLogActivity::class.java, null).get()
        // ViewModelProvider on base returns the activity's own view model, so the config lands
        // where BaseActivity would put it.
        ViewModelProvider(base)[BaseViewModel::class.java].appStateManager
            .saveOnlineConfigEntity(Utilities.json.decodeFromString<OnlineConfig>(config))
        base.startActivity(Intent(base, workflow))
        // Built from the intent base started, so the workflow gets the same extras.
        return build(workflow, shadowOf(base).nextStartedActivity)
    }

    /**
     * Starts the online workflow as BaseActivity does for a session link: the session saved, the device registered
     * for notifications, then the session's data fetched, stored as the online config and OnlineWorkFlowActivity
     * started.
     */
    fun startOnlineSession(sessionId: String, roomId: String, key: String): Activity {
        grantPermissions()
        val base = build(ShareLogActivity::class.java, null).get()
        ViewModelProvider(base)[BaseViewModel::class.java].apply {
            startSession(sessionId, roomId, key)
            registerDevice("fcm-token", DeviceInformation.getInstance(base).deviceData)
        }
        var started: Intent? = null
        // nextStartedActivity pops, so the intent is kept as it is taken; the first activity base
        // starts is the one used.
        waitFor("the workflow's start") { shadowOf(base).nextStartedActivity?.also { started = it } != null }
        return build(OnlineWorkFlowActivity::class.java, started).get()
    }

    /** The kinds of the reports that the reporting stand-in took for [session], in order. */
    fun reportTypes(session: String) = stubs.reports(session)
        .map { it.asJsonObject["body"].asJsonObject["operation"].asJsonObject["type_string"].asString }

    /** Grants what the analysis asks for, as the user would on the permission screen. */
    private fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.POST_NOTIFICATIONS)

    /** The id of the screen the workflow shows. */
    fun screen(activity: Activity): Int? =
        ((activity as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .findFragmentById(R.id.content_frame_layout) as NavHostFragment).navController.currentDestination?.id

    /** Runs the main looper (the app's work and the stand-ins' answers) until [done], at most 30 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        // Wall-clock deadline: 30 s of real time, however far the looper's clock has moved.
        val until = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < until)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun click(activity: Activity, id: Int) {
        // performClick runs the listener even on a hidden or disabled view, so this wait keeps the
        // click to when a user could make it.
        waitFor("view $id") { activity.findViewById<View>(id)?.let { it.isShown && it.isEnabled } == true }
        activity.findViewById<View>(id).performClick()
        // Runs what the click posted before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the answer [text] of the question on screen (a radio button, which takes touches, not clicks). */
    fun answer(activity: Activity, text: String) {
        // Looked up anew on each call, since the options view can be replaced between questions.
        val options = { activity.findViewById<ViewGroup>(R.id.answer_options_linear_layout) }
        waitFor("answer $text") { (options()?.childCount ?: 0) > 0 }
        (0 until options().childCount).map { options().getChildAt(it).findViewById<RadioButton>(R.id.question_options_radio) }
            .first { it.text == text }.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }
}
