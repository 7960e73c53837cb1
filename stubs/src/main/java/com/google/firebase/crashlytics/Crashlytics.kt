// Stand-in for the Kotlin extensions of Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served):
// Firebase.crashlytics and recordException with custom keys for that report.
package com.google.firebase.crashlytics

import com.google.firebase.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()

class KeyValueBuilder internal constructor(internal val keys: MutableMap<String, String>) {
    fun key(key: String, value: String) {
        keys[key] = value
    }

    fun key(key: String, value: Boolean) {
        keys[key] = value.toString()
    }
}

fun FirebaseCrashlytics.recordException(throwable: Throwable, init: KeyValueBuilder.() -> Unit) {
    recordException(throwable, KeyValueBuilder(LinkedHashMap()).apply(init).keys)
}
