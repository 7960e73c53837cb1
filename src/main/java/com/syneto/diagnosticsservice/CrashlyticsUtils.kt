/*
 * Reports a caught exception to Firebase Crashlytics as a non-fatal event, attaching every map
 * entry as a custom key only when the map is not empty.
 */
package com.syneto.diagnosticsservice

import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.crashlytics.recordException

object CrashlyticsUtils {
    @JvmStatic
    fun recordException(
        stringValues: HashMap<String, String>, e: Exception
    ) {
        if(stringValues.isNotEmpty()) {
            Firebase.crashlytics.recordException(e) {
                stringValues.forEach {
                    key(it.key, it.value)
                }
            }
        } else {
            Firebase.crashlytics.recordException(e)
        }

    }

}
