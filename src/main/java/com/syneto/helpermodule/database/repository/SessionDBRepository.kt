/*
 * Keeps at most one SessionData in an ObjectBox box: each save deletes all stored sessions first,
 * and reads return that single entity or null.
 */
package com.syneto.helpermodule.database.repository

import com.syneto.helpermodule.database.model.SessionData
import io.objectbox.Box
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SessionDBRepository @Inject constructor(
    private val sessionBox: Box<SessionData>
) {

    fun saveSession(session: SessionData) {
        deleteSession()
        sessionBox.put(session)
    }

    fun getSession(): SessionData? = sessionBox.all.firstOrNull()

    fun deleteSession() {
        sessionBox.removeAll()
    }
}
