package com.syneto.gradingservice

/**
 * Companion base for classes with one instance per process: the first getInstance call creates it
 * with the argument given, later calls return that instance and ignore their argument.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        // This fast path takes no lock; @Volatile makes a finished instance visible to other
        // threads.
        instance?.let { return it }

        return synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                // The creator is dropped after its single use so anything it captured can be
                // collected.
                creator = null
            }
        }
    }
}
