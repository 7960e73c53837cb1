/*
 * Runs two network fetches in the view model's coroutine scope and hands their results to
 * observers, wrapped in Event, through LiveData. downloadBitmap forwards whatever bitmap the
 * general repository returns, null included. getGradingUrl publishes a URL only when the grading
 * repository call succeeds with status 0, and emits nothing otherwise. Both use postValue, so
 * results can be delivered from any thread, and the two calls are independent of each other.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.grading

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.common.Event
import com.syneto.helpermodule.network.data.request.GradingUrlRequest
import com.syneto.helpermodule.network.repository.GeneralRepository
import com.syneto.helpermodule.network.repository.GradingRepository
import javax.inject.Inject
import kotlinx.coroutines.launch

class GradingViewModel @Inject constructor(
    private val generalRepository: GeneralRepository,
    private val gradingRepository: GradingRepository
) : ViewModel() {

    private val _qrCodeImageDownloaded = MutableLiveData<Event<Bitmap?>>()
    private val _gradingUrlEvent = MutableLiveData<Event<String>>()
    val qrCodeImageDownloaded: LiveData<Event<Bitmap?>> get() = _qrCodeImageDownloaded
    val gradingUrlEvent: LiveData<Event<String>> get() = _gradingUrlEvent

    fun downloadBitmap(url: String){
        viewModelScope.launch {
            val result = generalRepository.downloadBitmap(url)
            // Null is posted too, so observers still learn that the download finished without a
            // bitmap.
            _qrCodeImageDownloaded.postValue(Event(result))
        }
    }

    fun getGradingUrl(gradingUrlRequest: GradingUrlRequest) {
        Log.d(this::class.java.name, "fetchModelInformation")
        viewModelScope.launch {
            // getOrNull turns a failed call into null, which skips the block.
            gradingRepository.getGradingUrl(gradingUrlRequest).getOrNull()?.let {
                // Any nonzero status is dropped, so no event is posted.
                if (it.status == 0) {
                    _gradingUrlEvent.postValue(Event(it.url))
                }
            }
        }
    }
}
