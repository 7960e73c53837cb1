/*
 * Receives camera picture results and passes each one to its own BodyDetector, which reports back
 * through the two constructor callbacks, one for valid frames and one for discard reasons. The
 * handler keeps no state beyond that detector and returns nothing itself.
 */
package com.syneto.gradingservice.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF

import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.syneto.gradingservice.BodyDetector
import com.syneto.helpermodule.Log

class HighQualityPictureHandler(context: Context, validFrameCallback: (Bitmap, IntArray, RectF) -> Unit, invalidFrameCallback: (BodyDetector.FrameDiscardReason) -> Unit) : CameraListener() {

    private val CLASS_NAME = "HighQualityPictureHandler"

    /**
     * Both callbacks are set during construction, so they are in place before any picture can
     * arrive.
     */
    private val highQualityBodyDetector: BodyDetector = BodyDetector(context).apply {
        validHqFrameFound = validFrameCallback
        invalidFrame = invalidFrameCallback
    }

    override fun onPictureTaken(result: PictureResult) {
        Log.d(CLASS_NAME, "onPictureTaken", "New high quality picture, size: ${result.size}")
        Log.d(CLASS_NAME, "onPictureTaken", "New high quality picture, format: ${result.format}")
        // The whole PictureResult is handed over unchanged; only its size and format are logged
        // here.
        highQualityBodyDetector.processJPEGFrame(result)
    }

}
