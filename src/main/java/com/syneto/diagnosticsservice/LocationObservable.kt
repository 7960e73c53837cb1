/*
 * Holds one process-wide location-found flag in LiveData, so observers see changes and callers can
 * also read it directly.
 */
package com.syneto.diagnosticsservice

import androidx.lifecycle.MutableLiveData

object LocationObservable {
    var locationFoundLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    fun getLocationFound(): Boolean {
        // Reads false until a value has been delivered.
        locationFoundLiveData.value?.let {
            return it
        }
        return false
    }

    fun setLocationFound(value: Boolean) {
        // postValue applies the value later on the main thread, so an immediate read may still
        // return the old value.
        locationFoundLiveData.postValue(value)
    }

    class Location(val lat: Double, val lon: Double)
}
