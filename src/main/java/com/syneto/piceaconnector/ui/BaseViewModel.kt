/*
 * Backs the UI with session and network state. startSession checks three identifiers and stores
 * them through AppStateManager. Three fire-and-forget methods launch repository calls in
 * viewModelScope and post each Result, wrapped in Event, to its own LiveData. generateAndSaveUrls
 * writes the base and device-model URL prefixes into default shared preferences. Callers get
 * outcomes only by observing the public LiveData, since the launching methods return nothing.
 */
package com.syneto.piceaconnector.ui

import android.content.Context
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.database.model.SessionData
import com.syneto.helpermodule.network.common.Event
import com.syneto.helpermodule.network.data.request.DeviceData
import com.syneto.helpermodule.network.repository.GeneralRepository
import com.syneto.helpermodule.network.repository.NCDRepository
import com.syneto.helpermodule.network.repository.SessionRepository
import com.syneto.helpermodule.utils.AppStateManager
import com.syneto.piceaconnector.onlineflow.Constants.BASE_URL
import com.syneto.piceaconnector.onlineflow.Constants.DEVICE_MODEL_URL
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONObject

class BaseViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val ncdRepository: NCDRepository,
    private val generalRepository: GeneralRepository,
    val appStateManager: AppStateManager
) : ViewModel() {

    /**
     * Each private mutable holder has a read-only public view, so only this class posts results.
     */
    private val _getSessionDataEvent = MutableLiveData<Event<Result<JSONObject>>>()
    val getSessionDataEvent: LiveData<Event<Result<JSONObject>>> get() = _getSessionDataEvent

    private val _registerDeviceEvent = MutableLiveData<Event<Result<Boolean>>>()
    val registerDeviceEvent: LiveData<Event<Result<Boolean>>> get() = _registerDeviceEvent

    private val _getDynamicLinkContentEvent = MutableLiveData<Event<Result<JSONObject?>>>()
    val getDynamicLinkContentEvent: LiveData<Event<Result<JSONObject?>>> get() = _getDynamicLinkContentEvent

    fun startSession(sessionId: String?, roomId: String?, key: String?): Boolean {
        Log.d(javaClass.name, "startSession()", "Starting session")

        // Checks run in the order sessionId, roomId, key, and the first null or empty value
        // returns false with nothing saved. For example, a valid sessionId with an empty roomId
        // logs the room message and stops.
        if (sessionId.isNullOrEmpty()) {
            Log.d(javaClass.name, "startSession()", "session ID is empty")
            return false
        }

        if (roomId.isNullOrEmpty()) {
            Log.d(javaClass.name, "startSession()", "Room Id is empty")
            return false
        }

        if (key.isNullOrEmpty()) {
            Log.d(javaClass.name, "startSession()", "key Id is empty")
            return false
        }

        // After the checks, smart casts make all three values non-null Strings for SessionData.
        appStateManager.saveSessionData(
            data = SessionData(
                sessionId,
                roomId,
                key
            )
        )
        return true
    }

    fun getSessionData() {
        // The coroutine is cancelled with the view model, and then nothing is posted. postValue
        // hands the value to the main thread, so two quick posts may deliver only the second.
        viewModelScope.launch {
            val response = sessionRepository.getSessionData()
            _getSessionDataEvent.postValue(Event(response))
        }
    }

    fun registerDevice(fmcToken: String, device: DeviceData) {
        viewModelScope.launch {
            val response = ncdRepository.registerDevice(fmcToken, device)
            _registerDeviceEvent.postValue(Event(response))
        }
    }

    fun getDynamicLinkContent(url: String) {
        viewModelScope.launch {
            val response = generalRepository.getUrlContent(url)
            _getDynamicLinkContentEvent.postValue(Event(response))
        }
    }

    fun generateAndSaveUrls(context: Context) {
        // The setting picea.base.url (a system property) points both at another server.
        val devicePrefix = (System.getProperty("picea.base.url") ?: "https://api.vendor.example") + "/deviceinfo/v1/"
        val basePrefix = System.getProperty("picea.base.url") ?: "https://api.vendor.example"
        saveToPref(DEVICE_MODEL_URL, devicePrefix, context)
        saveToPref(BASE_URL, basePrefix, context)
    }

    private fun saveToPref(key: String, value: String, appContext: Context) {
        // The core-ktx edit block uses apply by default, so the change is visible in memory at
        // once while the disk write happens in the background.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit {
            putString(key, value)
        }
    }

    fun clearCachedWorkflow() {
        appStateManager.clearState()
    }
}
