/*
 * Tracks the fold posture of the device by reading the hinge-angle sensor and passes changes to
 * registered FoldableListener objects. Callers get the shared instance from getInstance, add
 * listeners, then call startListening with an activity. Each sensor reading is sorted into Folded,
 * Flat or HalfOpened, and listeners hear only transitions, not repeats. foldingState starts as
 * Unknown and then holds the last posture seen. The companion also offers a model-based
 * foldability check and a one-shot read of the current WindowLayoutInfo on the main thread.
 */
package com.syneto.diagnosticsservice.util

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import com.syneto.helpermodule.CommonDataManager
import com.syneto.helpermodule.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class FoldableController {

        /**
         * This is a plain ArrayList, so adding the same listener twice delivers every change
         * twice, and remove drops only one copy.
         */
        private val listeners = ArrayList<FoldableListener>()
        /**
         * This is public and mutable; setting it from outside changes which sensor reading counts
         * as a transition.
         */
        var foldingState: FoldState = FoldState.Unknown
        fun addListener(listener: FoldableListener) {
                listeners.add(listener)
        }

        fun removeListener(listener: FoldableListener) {
                listeners.remove(listener)
        }

        /**
         * Listens to the hinge angle sensor and notifies listeners on folding state changes
         *
         * angle == 0 means fully closed
         * angle == 180 means fully open
         * any other angle means partially open
         */
        fun startListening(activity: Activity) {
                val mSensorManager = activity.getSystemService(
                        Context.SENSOR_SERVICE
                ) as SensorManager
                val mHingeAngleSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE)
                // With no hinge-angle sensor nothing is registered, and foldingState keeps its
                // value, which is Unknown on a fresh instance.
                if (mHingeAngleSensor != null) {
                        mSensorManager.registerListener(
                                object : SensorEventListener {
                                        override fun onSensorChanged(event: SensorEvent) {
                                                var stateChange =  false
                                                val angle = event.values[0]
                                                // Only an exact 0 or 180 counts as an end state; for
                                                // example, 179.5 maps to HalfOpened.
                                                if (angle == 0f) {
                                                        Log.d(TAG, "onSensorChanged", "Fully closed")
                                                        if (foldingState != FoldState.Folded) {
                                                                stateChange =  true
                                                                foldingState = FoldState.Folded
                                                        }
                                                } else if (angle == 180f) {
                                                        Log.d(TAG, "onSensorChanged", "Fully open")
                                                        if (foldingState != FoldState.Flat) {
                                                                stateChange =  true
                                                                foldingState = FoldState.Flat
                                                        }

                                                } else {
                                                        Log.d(TAG, "onSensorChanged", "Partially open: " + angle + "°")
                                                        if (foldingState != FoldState.HalfOpened) {
                                                                stateChange =  true
                                                                foldingState = FoldState.HalfOpened
                                                        }
                                                }
                                                // Listeners are told only when the posture changes:
                                                // readings of 45 and then 90 degrees notify once,
                                                // because both are HalfOpened.
                                                if (stateChange) {
                                                        Log.d(TAG, "onSensorChanged", "stateChanged state : $foldingState")
                                                        for (listener in listeners) {
                                                                listener.onDeviceStateChanged(foldingState)
                                                        }
                                                }
                                        }

                                        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
                                },
                                mHingeAngleSensor, SensorManager.SENSOR_DELAY_NORMAL
                        )
                }
        }

        companion object {
                private const val TAG = "FoldableController"

                private var isFoldableReportSent = false
                private var instance : FoldableController ?= null
                /**
                 * Creates the instance on the first call and returns that same object on every
                 * later call, so all callers share its listeners and foldingState.
                 */
                @JvmStatic
                fun getInstance(): FoldableController {
                        if (instance == null) {
                                instance = FoldableController()
                        }
                        return instance!!
                }

                /**
                 * Reports whether the device model is a dual-display one
                 */
                fun isDeviceFoldable(context: Context): Boolean {
                        // A null modelInfo or isDualDisplay does not equal true, so the result is
                        // false. The hinge-sensor check below only feeds the log line and does not
                        // affect the result.
                        val isFoldable = CommonDataManager.modelInfo?.isDualDisplay == true
                        Log.d(TAG, "isDeviceFoldable", "isDualDisplay: $isFoldable, hasHingeAngleSensor: ${hasHingeAngleSensor(context)}")
                        return isFoldable
                }

                private fun hasHingeAngleSensor(context: Context): Boolean {
                        val sm = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                        val sensor = sm.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE)
                        return (sensor != null)
                }

                /**
                 * Returns at once; onResult runs later on the main thread through
                 * Dispatchers.Main.
                 */
                fun collectSingleWindowLayout(
                    context: Context,
                    onResult: (WindowLayoutInfo) -> Unit
                ) {
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val windowInfoTracker = WindowInfoTracker.getOrCreate(
                                context
                            )
                            // first() suspends until the tracker emits one layout and then stops
                            // collecting, so onResult runs at most once. The context must be an
                            // Activity. Any other context makes the cast throw, the catch below
                            // absorbs the error, and onResult is never called.
                            val newLayoutInfo = windowInfoTracker.windowLayoutInfo(context as Activity).first()
                            Log.d(TAG, "collectSingleWindowLayout", "layoutInfo: $newLayoutInfo")
                            onResult(newLayoutInfo)
                        } catch (e: Exception) {
                            // errors are ignored
                        }
                    }
                }
        }
}
