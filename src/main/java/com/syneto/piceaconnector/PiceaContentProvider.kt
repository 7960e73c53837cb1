/*
 * Exposes one JSON string of reporting sessions through a read-only content provider, and also
 * collects that string from other apps. The companion registers a sessions path under each of
 * three authorities in a shared UriMatcher. query answers any matching URI from the private
 * "reporting" preferences. getSessionData queries each authority's sessions URI in turn through
 * the ContentResolver and keeps the last JSON that parses, so its result depends on which apps
 * expose these authorities.
 */
package com.syneto.piceaconnector

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.json.JSONException
import org.json.JSONObject

class PiceaContentProvider : ContentProvider() {

    companion object {

        /**
         * Match code for every registered sessions path; query serves only URIs that map to it.
         */
        private const val ID = 1

        private val matcher = UriMatcher(UriMatcher.NO_MATCH)

        /**
         * Each authority expands to com.syneto.piceaconnector.<project>.provider, e.g.
         * com.syneto.piceaconnector.alpha.provider.
         */
        private val AUTHORITY_ALPHA = getAuthority("alpha")

        private val AUTHORITY_BETA = getAuthority("beta")

        private val AUTHORITY_STORE = getAuthority("store")

        private fun getAuthority(project: String): String {
            return String.format("com.syneto.piceaconnector.%s.provider", project)
        }

        private fun getURI(project: String): Uri {
            return Uri.parse("content://${getAuthority(project)}/sessions")
        }

        /**
         * Passes no projection, selection or sort order; callers skip a null cursor.
         */
        private fun queryResolver(context: Context, project: String): Cursor? {
            return context.contentResolver.query(getURI(project), null, null, null, null)
        }

        @JvmStatic
        fun getSessionData(context: Context): JSONObject {

            // Starts empty, so the method returns {} when no provider answers or none holds JSON
            // that parses.
            var json = JSONObject()

            // Only the first column of the first row is read. Each later success overwrites json,
            // so store wins over beta and beta over alpha, while a parse failure keeps the earlier
            // value.
            queryResolver(context, "alpha")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    try {
                        json = JSONObject(cursor.getString(0))
                    } catch (ignored: JSONException) {
                    }
                }
            }

            queryResolver(context, "beta")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    try {
                        json = JSONObject(cursor.getString(0))
                    } catch (ignored: JSONException) {
                    }
                }
            }
            queryResolver(context, "store")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    try {
                        json = JSONObject(cursor.getString(0))
                    } catch (ignored: JSONException) {
                    }
                }
            }

            return json
        }

        /**
         * Companion properties are initialized in declaration order, so this block stays below the
         * matcher and authority properties it uses.
         */
        init {
            matcher.addURI(AUTHORITY_ALPHA, "sessions", ID)
            matcher.addURI(AUTHORITY_BETA, "sessions", ID)
            matcher.addURI(AUTHORITY_STORE, "sessions", ID)
        }
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? {
        // The cursor has one column, named by an empty JSONObject's text "{}", so readers use
        // index 0. An unmatched URI gets this cursor back with no rows.
        val cursor = MatrixCursor(arrayOf(JSONObject().toString()))
        when (matcher.match(uri)) {
            ID -> {
                val prefs = context?.getSharedPreferences("reporting", Context.MODE_PRIVATE)
                // Falls back to "{}" when nothing is stored, so a matched URI still yields one
                // row.
                val sessions = prefs?.getString("sessions", JSONObject().toString())

                if (sessions != null) {
                    try {
                        // Parsing and re-serializing checks the stored text; if it is not a JSON
                        // object, the exception is swallowed and the cursor stays empty.
                        JSONObject(sessions).toString().let { cursor.newRow().add(it) }
                    } catch (ignored: JSONException) {
                    }
                }
            }
        }
        return cursor
    }

    override fun getType(uri: Uri): String? {
        // Tests substrings in this order, so an authority containing both "alpha" and "store" gets
        // the alpha type. Anything else, including a null authority, gets the enterprise type.
        return when {
            uri.authority.orEmpty().contains("alpha") -> "vnd.android.cursor.item/vnd.${getAuthority("alpha")}.item"
            uri.authority.orEmpty().contains("beta") -> "vnd.android.cursor.item/vnd.${getAuthority("beta")}.item"
            uri.authority.orEmpty().contains("store") -> "vnd.android.cursor.item/vnd.${getAuthority("store")}.item"
            else -> "vnd.android.cursor.item/vnd.${getAuthority("enterprise")}.item"
        }
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
