/*
 * Writes a sessions string into the "reporting" shared preferences, then queries the provider's
 * sessions URI through the content resolver. The first test parses column 0 of the first row back
 * into JSON; the second checks that a stored string that is not JSON yields an empty cursor rather
 * than null.
 */
package com.syneto.piceaconnector

import android.content.Context
import android.net.Uri
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Another app's query on the provider's sessions URI gives the sessions that reporting stored, as one JSON row; stored
 * text that is no JSON gives no row.
 */
@RunWith(RobolectricTestRunner::class)
class PiceaContentProviderTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * commit writes synchronously, so the value is in place before the provider is queried.
     */
    private fun store(sessions: String) =
        context.getSharedPreferences("reporting", Context.MODE_PRIVATE).edit().putString("sessions", sessions).commit()

    /**
     * The !! asserts that a cursor is returned even when it holds no rows.
     */
    private fun query() = context.contentResolver.query(
        Uri.parse("content://com.syneto.piceaconnector.store.provider/sessions"), null, null, null, null)!!

    @Test
    fun queryOnTheSessionsUriGivesTheStoredSessions() {
        // Minimal JSON, nested just deeply enough to reach one session_id.
        store("""{"version":2,"customer":{"product":{"custom":[{"timestamp":"t","session_id":"s-1"}]}}}""")

        query().use { cursor ->
            assertTrue(cursor.moveToFirst())
            // The row's first column holds the whole stored JSON, which is parsed here and walked
            // down to the session id.
            assertEquals("s-1", JSONObject(cursor.getString(0)).getJSONObject("customer").getJSONObject("product")
                .getJSONArray("custom").getJSONObject(0).getString("session_id"))
        }
    }

    @Test
    fun storedTextThatIsNoJsonGivesNoRow() {
        store("not json")

        // The cursor exists but has zero rows.
        query().use { assertEquals(0, it.count) }
    }
}
