package com.syneto.piceaconnector.workflow

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import java.time.Duration
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.utils.Utilities
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.ui.BaseViewModel
import com.syneto.piceaconnector.ui.shareLog.ShareLogActivity
import com.syneto.stubs.StubServers
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.keystore.AndroidKeyStoreStandIn

/** What the workflow tests share: the stand-in servers, a workflow's start as BaseActivity makes it, and waiting. */
object WorkflowTestSupport {
    /** Started before the app is (the tests' @BeforeClass), so the app builds its URLs on the stand-ins. */
    val stubs: StubServers by lazy {
        AndroidKeyStoreStandIn.install()
        org.robolectric.shadows.ShadowLog.stream = System.out // DEBUG-H8
        StubServers.start().apply { applySystemProperties() }
    }

    /**
     * Starts [workflow] as BaseActivity does once the licence is granted: [config] stored through its view model's
     * AppStateManager, then the workflow activity started from it (here a ShareLogActivity, a BaseActivity without
     * the launcher's endless animation).
     */
    fun <A : Activity> startWorkflow(workflow: Class<A>, config: String): ActivityController<A> {
        val base = Robolectric.buildActivity(ShareLogActivity::class.java).create().get()
        ViewModelProvider(base)[BaseViewModel::class.java].appStateManager
            .saveOnlineConfigEntity(Utilities.json.decodeFromString<OnlineConfig>(config))
        base.startActivity(Intent(base, workflow))
        return Robolectric.buildActivity(workflow, shadowOf(base).nextStartedActivity).setup()
    }

    /** The id of the screen the workflow shows. */
    fun screen(activity: Activity): Int? =
        ((activity as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .findFragmentById(R.id.content_frame_layout) as NavHostFragment).navController.currentDestination?.id

    /** Runs the main looper (the app's work and the stand-ins' answers) until [done], at most 30 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < until)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun click(activity: Activity, id: Int) {
        waitFor("view $id") { activity.findViewById<View>(id)?.let { it.isShown && it.isEnabled } == true }
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
