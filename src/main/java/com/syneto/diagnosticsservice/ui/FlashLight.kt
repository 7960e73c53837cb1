/*
 * Turns the device torch on or off through the camera2 CameraManager, and only acts when the
 * package manager reports a camera flash feature. toggleFlash is the entry point. It sends the
 * flag to enableFlash or disableFlash, and each of those checks the feature again before passing
 * the flag to setTorchMode. setTorchMode switches the torch on the first listed camera id. It
 * catches four camera exceptions, so none of them reaches the caller; each one is logged and then
 * recorded in Crashlytics with the requested state attached.
 */
package com.syneto.diagnosticsservice.ui

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.crashlytics.recordException
import com.syneto.helpermodule.Log

object FlashLight {
    const val CLASS_NAME = "FlashLight"

    @JvmStatic
    fun toggleFlash(context: Context, enabled: Boolean) {
        if (hasFlash(context)) {
            if (enabled) {
                enableFlash(context, enabled)
            } else {
                disableFlash(context, enabled)
            }
        }
    }

    private fun enableFlash(context: Context, state: Boolean) {
        if (hasFlash(context)) {
            setTorchMode(context, state)
        }
    }

    private fun disableFlash(context: Context, state: Boolean) {
        if (hasFlash(context)) {
            setTorchMode(context, state)
        }
    }

    private fun hasFlash(context: Context): Boolean {
        return context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    private fun getCameraManager(context: Context): CameraManager {
        return context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    private fun setTorchMode(context: Context, state: Boolean) {
        try {
            val cameraManager = getCameraManager(context)
            cameraManager.setTorchMode(cameraManager.cameraIdList[0], state)
        } catch (e: CameraAccessException) {
            Log.e(CLASS_NAME, "CameraAccessException Error: $e")
            // The flashEnabled custom key shows whether the failed call was trying to switch the
            // torch on or off.
            Firebase.crashlytics.recordException(e) {
                key("flashEnabled", state)
            }
        } catch (e: IllegalArgumentException) {
            Log.e(CLASS_NAME, "IllegalArgumentException Error: $e")
            Firebase.crashlytics.recordException(e) {
                key("flashEnabled", state)
            }
        } catch (e: SecurityException) {
            Log.e(CLASS_NAME, "SecurityException Error: $e")
            Firebase.crashlytics.recordException(e) {
                key("flashEnabled", state)
            }
        } catch (e: UnsupportedOperationException) {
            Log.e(CLASS_NAME, "UnsupportedOperationException Error: $e")
            Firebase.crashlytics.recordException(e) {
                key("flashEnabled", state)
            }
        }
    }

}
