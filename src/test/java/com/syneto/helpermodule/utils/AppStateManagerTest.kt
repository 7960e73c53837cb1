/*
 * Simulates app restarts over one ObjectBox store. Each start() builds a fresh AppStateManager
 * from repositories on that store, and the assertions read its restored state right after
 * construction. runWorkflow saves a config, a session, a running operation and one test status.
 * One test checks that a new manager restores them; the other backdates the saved config past a
 * day and checks that everything is cleared.
 */
package com.syneto.helpermodule.utils

import android.app.Application
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.database.ObjectBoxModule
import com.syneto.helpermodule.database.model.SessionData
import com.syneto.helpermodule.database.model.onlineConfig.OnlineConfigEntity
import com.syneto.helpermodule.database.repository.BranchDBRepository
import com.syneto.helpermodule.database.repository.OnlineConfigDBRepository
import com.syneto.helpermodule.database.repository.OperationDBRepository
import com.syneto.helpermodule.database.repository.SessionDBRepository
import com.syneto.helpermodule.database.repository.TestCaseItemRowDBRepository
import com.syneto.helpermodule.database.repository.TestCaseStatusDBRepository
import com.syneto.helpermodule.database.repository.TestSetItemRowDBRepository
import com.syneto.helpermodule.database.repository.TestSetStatusDBRepository
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/** The workflow state is saved in the app's store and restored by the next start, unless it is more than a day old. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppStateManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Every start() in a test shares this store, so what one manager saves is what the next one
     * reads.
     */
    private val store = ObjectBoxModule.provideBoxStore(context)

    /** The state manager as the app's component builds it when the app starts. */
    private fun start() = AppStateManager(
        SessionDBRepository(ObjectBoxModule.provideSessionBox(store)),
        BranchDBRepository(ObjectBoxModule.provideBranchBox(store)),
        OnlineConfigDBRepository(ObjectBoxModule.provideOnlineConfigBox(store)),
        OperationDBRepository(ObjectBoxModule.provideOperationConfigurationDetailsBox(store)),
        TestCaseStatusDBRepository(ObjectBoxModule.provideTestCaseStatusBox(store)),
        TestSetStatusDBRepository(ObjectBoxModule.provideTestSetStatusBox(store)),
        TestCaseItemRowDBRepository(ObjectBoxModule.provideTestCaseItemRowBox(store)),
        TestSetItemRowDBRepository(ObjectBoxModule.provideTestSetItemRowBox(store)))

    /** A workflow in progress: its config, session, running diagnostics operation and one test result. */
    private fun runWorkflow(): AppStateManager = start().apply {
        saveSessionData(SessionData("session-1", "room-1", "key-1"))
        // A minimal config with one diagnostics operation holding case id 2. It has to be saved
        // before the next call, which reads the operation config back from it.
        saveOnlineConfigEntity(Utilities.json.decodeFromString<OnlineConfig>("""{"type":"api","workflow_id":"wf-1",
            "user":{"user_id":""},"operations":[{"type":"diagnostics","configuration":{"cases":[{"id":2}]}}]}"""))
        startOperation(getDiagnosticsOperationConfig()!!)
        // One stored test status gives the restore and clear checks something to find.
        setTestCaseStatus(TestCase.TC_ROOTED_CHECK, TestCaseStatus(TestCase.TC_ROOTED_CHECK))
    }

    @Test
    fun interruptedWorkflowIsRestoredByTheNextStart() {
        // The operation is captured before the restart so its uuid and testSets can be compared
        // with the restored one.
        val operation = runWorkflow().getCurrentOperation()!!

        val restarted = start()

        assertTrue(restarted.isRestoredWorkflow)
        assertEquals("wf-1", restarted.getOnlineConfigEntity()!!.workflowId)
        assertEquals("session-1", restarted.sessionData!!.sessionId)
        assertEquals(operation.uuid, restarted.getCurrentOperation()!!.uuid)
        // The non-null check keeps the next equality from passing as null == null.
        assertNotEquals(null, operation.testSets)
        assertEquals(operation.testSets, restarted.getCurrentOperation()!!.testSets)
        assertNotNull(restarted.getTestCaseStatus(TestCase.TC_ROOTED_CHECK))
    }

    @Test
    fun workflowSavedMoreThanADayAgoIsCleared() {
        runWorkflow()
        // single() also asserts that exactly one config entity was stored.
        val saved = ObjectBoxModule.provideOnlineConfigBox(store).all.single()
        // cacheDate is private, so it is set by reflection to one second past a day old: now minus
        // 86401 * 1000 = 86,401,000 ms.
        OnlineConfigEntity::class.java.getDeclaredField("cacheDate").apply { isAccessible = true }
            .setLong(saved, System.currentTimeMillis() - (24 * 3600 + 1) * 1000L)
        // The entity is put back so that the next start reads the aged date.
        ObjectBoxModule.provideOnlineConfigBox(store).put(saved)

        val restarted = start()

        assertFalse(restarted.isRestoredWorkflow)
        assertNull(restarted.getOnlineConfigEntity())
        assertNull(restarted.sessionData)
        assertFalse(restarted.hasCurrentOperation())
        assertNull(restarted.getTestCaseStatus(TestCase.TC_ROOTED_CHECK))
        // A further start still finds no session, which shows the clearing was written to the
        // store and not only held in memory.
        assertNull(start().sessionData)
    }
}
