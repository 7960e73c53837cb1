package com.syneto.piceaconnector

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The provider serves the sessions that reporting stored, as one JSON row; stored text that is no JSON gives none. */
@RunWith(RobolectricTestRunner::class)
class PiceaContentProviderTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun store(sessions: String) =
        context.getSharedPreferences("reporting", Context.MODE_PRIVATE).edit().putString("sessions", sessions).commit()

    @Test
    fun servesTheStoredSessions() {
        store("""{"version":2,"customer":{"product":{"custom":[{"timestamp":"t","session_id":"s-1"}]}}}""")

        val sessions = PiceaContentProvider.getSessionData(context)

        assertEquals("s-1", sessions.getJSONObject("customer").getJSONObject("product").getJSONArray("custom")
            .getJSONObject(0).getString("session_id"))
    }

    @Test
    fun storedTextThatIsNoJsonGivesAnEmptyObject() {
        store("not json")

        assertEquals(0, PiceaContentProvider.getSessionData(context).length())
    }
}
