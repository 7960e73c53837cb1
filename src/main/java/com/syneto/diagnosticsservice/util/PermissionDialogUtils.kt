/*
 * Works out which Android runtime permissions each diagnostics test case needs, finds the first
 * one not yet granted, and shows a single non-cancelable dialog that sends the user to this app's
 * settings page. A caller typically passes a test case to getMissingPermission and, if a
 * permission name comes back, hands it to displayPermissionDialog. The dialog and its builder live
 * in this singleton across calls, so only one dialog is tracked at a time.
 * dismissIfNoMissingPermissions closes that dialog once every permission for the test case is
 * granted, but only for the activity that owns it.
 */
package com.syneto.diagnosticsservice.util

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.syneto.diagnosticsservice.R
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase

import java.util.ArrayList

import kotlin.jvm.JvmStatic

object PermissionDialogUtils {
    const val CLASS_NAME = "PermissionDialogUtils"

    /**
     * A non-null value means a dialog has been built and is treated as still shown, so later
     * display calls do nothing until this is cleared.
     */
    private var alertDialogBuilder: AlertDialog.Builder? = null
    /**
     * Kept so the dialog can be dismissed from outside, and so its owner activity can be checked
     * to detect a dialog left over from a finished or destroyed activity.
     */
    private var alertDialog: AlertDialog? = null


    @JvmStatic
    fun displayPermissionDialog(
        askedPermission: String, packageName: String, activity: Activity
    ) {
        Log.d(
            CLASS_NAME, "displayPermissionDialog() askedPermission = $askedPermission "
                    + "alertDialogBuilder: $alertDialogBuilder"
        )
        // With an empty name there is nothing to ask for, so no dialog is built.
        if (askedPermission.isEmpty()) return
        // The builder doubles as a "dialog already shown" flag. It is cleared by the Open Settings
        // button, by dismissIfNoMissingPermissions, or here when its activity is finishing or gone.
        val owner = alertDialog?.ownerActivity
        if (alertDialogBuilder != null && (owner == null || owner.isFinishing || owner.isDestroyed)) {
            alertDialog = null
            alertDialogBuilder = null
        }
        // While a dialog is tracked, the call changes nothing, even when a different permission is
        // asked for.
        if (alertDialogBuilder == null) {
            alertDialogBuilder = AlertDialog.Builder(activity)
            val context = activity.applicationContext
            // Unmapped permissions such as NFC or READ_MEDIA_IMAGES give an empty string here,
            // which is then put into the message.
            val permissionHeader =
                getPermissionString(askedPermission, context)
            alertDialogBuilder?.setTitle(R.string.error_message_general_no_permissions)
            alertDialogBuilder?.setMessage(
                activity.getString(
                    R.string.specific_permission_needed, permissionHeader
                )
            )
            // Back presses and taps outside do not close the dialog, so it goes away only through
            // the button below or dismissIfNoMissingPermissions.
            alertDialogBuilder?.setCancelable(false)
            alertDialogBuilder?.setPositiveButton(R.string.open_setting) { _, _ ->
                //Open the specific App Info page:
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
                activity.startActivity(intent)
                if (alertDialog != null) {
                    alertDialog?.dismiss()
                }
                // Clearing the builder lets a later call show a new dialog, for example once the
                // user comes back from settings with the permission still denied.
                alertDialogBuilder = null
            }
            alertDialog = alertDialogBuilder?.create()
            // The owner is what the stale check above and dismissIfNoMissingPermissions compare
            // against.
            alertDialog?.setOwnerActivity(activity)
            alertDialog?.show()
        } else return
    }

    /**
     * Turns a permission name into a user-facing label, so several Bluetooth or storage
     * permissions share one label. Any permission not listed falls through to an empty string.
     */
    private fun getPermissionString(permission: String, context: Context): String {
        when (permission) {
            Manifest.permission.ACCESS_FINE_LOCATION -> return context.getString(R.string.general_location)
            Manifest.permission.BLUETOOTH -> return context.getString(R.string.general_bluetooth)
            Manifest.permission.BLUETOOTH_CONNECT -> return context.getString(R.string.general_bluetooth)
            Manifest.permission.BLUETOOTH_ADMIN -> return context.getString(R.string.general_bluetooth)
            Manifest.permission.READ_EXTERNAL_STORAGE -> return context.getString(R.string.general_photos_and_videos)
            Manifest.permission.READ_PHONE_STATE -> return context.getString(R.string.general_phone)
            Manifest.permission.CALL_PHONE -> return context.getString(R.string.general_phone)
            Manifest.permission.CAMERA -> return context.getString(R.string.general_camera)
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> return context.getString(R.string.general_photos_and_videos)
            Manifest.permission.RECORD_AUDIO -> return context.getString(R.string.general_microphone)
            Manifest.permission.BLUETOOTH_SCAN -> return context.getString(R.string.general_bluetooth)
        }
        return ""
    }

    @JvmStatic
    fun getPermissionList(testCaseId: TestCase): ArrayList<String> {
        val permissionList = ArrayList<String>()
        when (testCaseId) {
            TestCase.TC_GPS -> {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            TestCase.TC_BLUETOOTH -> {
                // On API 31 and above, TC_BLUETOOTH gives ACCESS_FINE_LOCATION, BLUETOOTH_SCAN and
                // BLUETOOTH_CONNECT. Below API 31 it gives ACCESS_FINE_LOCATION, BLUETOOTH and
                // BLUETOOTH_ADMIN.
                if(Build.VERSION.SDK_INT>=31){
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
                    permissionList.add(Manifest.permission.BLUETOOTH_SCAN)
                    permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
                }else{
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
                    permissionList.add(Manifest.permission.BLUETOOTH)
                    permissionList.add(Manifest.permission.BLUETOOTH_ADMIN)
                }

            }
            TestCase.TC_NFC,
            TestCase.TC_CHIPSET_NFC-> {
                permissionList.add(Manifest.permission.NFC)
            }
            TestCase.TC_ESIM,
            TestCase.TC_SIM -> {
                permissionList.add(Manifest.permission.READ_PHONE_STATE)
            }
            TestCase.TC_WIFI,
                TestCase.TC_MOBILE_DATA-> {
                permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE)
            }
            TestCase.TC_SDCARD->{
                // On API 33 and above, the three media read permissions take the place of the old
                // storage permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionList.add(Manifest.permission.READ_MEDIA_IMAGES)
                    permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
                    permissionList.add(Manifest.permission.READ_MEDIA_AUDIO)
                } else {
                    // For older devices (API 32 and lower), use WRITE_EXTERNAL_STORAGE
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
            TestCase.TC_HEADSET,
            TestCase.TC_MICROPHONE -> {
                permissionList.add(Manifest.permission.RECORD_AUDIO)
            }
            TestCase.TC_BATTERY,
            TestCase.TC_BATTERY_STRESS -> {
                permissionList.add(Manifest.permission.CAMERA)
            }
            TestCase.TC_CALL -> {
                permissionList.add(Manifest.permission.READ_PHONE_STATE)
                permissionList.add(Manifest.permission.CALL_PHONE)
            }
            TestCase.TC_REAR_CAMERA_VIDEO,
                TestCase.TC_FRONT_CAMERA_VIDEO -> {
                permissionList.add(Manifest.permission.CAMERA)
                permissionList.add(Manifest.permission.RECORD_AUDIO)
            }
            TestCase.TC_REAR_CAMERA,
            TestCase.TC_FRONT_CAMERA,
            TestCase.TC_FRONT_CAMERA_AUTO_FOCUS,
            TestCase.TC_REAR_CAMERA_AUTO_FOCUS ,
            TestCase.TC_FLASH,
            TestCase.TC_TRUEDEPTH_CAMERA-> {
                permissionList.add(Manifest.permission.CAMERA)
            }
            else -> Log.d("", "No permissions needed")
        }
        return permissionList
    }

    @JvmStatic
    fun getMissingPermission(activity: Activity, testCase: TestCase?): String {
        if (testCase == null) return ""
        val list = getPermissionList(testCase)
        list.forEach {
            if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED)
                return it
        }
        return ""
    }


    @JvmStatic
    fun dismissIfNoMissingPermissions(activity : Activity, testCase: TestCase?){
        if(getMissingPermission(activity,testCase).isEmpty()){
            if(alertDialog!=null && alertDialog?.isShowing == true){
                // ownerActivity is set by displayPermissionDialog when the dialog is created.
                if(alertDialog?.ownerActivity == activity){
                    alertDialog?.dismiss()
                    // Both fields are reset together so the next displayPermissionDialog call
                    // builds a new dialog instead of returning early.
                    alertDialog = null
                    alertDialogBuilder = null
                }
            }
        }
    }



}
