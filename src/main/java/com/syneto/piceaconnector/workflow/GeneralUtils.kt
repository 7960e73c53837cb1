/*
 * Maps an Android runtime permission name to a localized text that explains why the app needs it.
 * Related permissions are grouped so that they share one message. Any permission not listed
 * returns null, so callers must handle the case where there is no rationale.
 */
package com.syneto.piceaconnector.workflow

import android.Manifest
import android.content.Context
import com.syneto.piceaconnector.R

object GeneralUtils {
    fun getNewPermissionRationale(permission: String, context: Context): CharSequence? {
        return when (permission) {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION -> {
                // This explicit return leaves the function with the location text, which is the
                // same result the other branches give as the value of the when.
                return context.getText(R.string.location_permission_rational_map)
            }
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE -> {
                context.getText(R.string.phone_state_permission_rationale_new)
            }
            // All three media read permissions and WRITE_EXTERNAL_STORAGE give the same storage
            // message.
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                context.getText(R.string.storage_permission_rationale_new)
            }
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS -> {
                context.getText(R.string.contacts_permission_rationale_new)
            }
            Manifest.permission.RECORD_AUDIO -> {
                context.getText(R.string.record_audio_permission_rationale_new)
            }
            Manifest.permission.CAMERA -> {
                context.getText(R.string.camera_permission_rationale_new)
            }

            else -> null
        }
    }
}
