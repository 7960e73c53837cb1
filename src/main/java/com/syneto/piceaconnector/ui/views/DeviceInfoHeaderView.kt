/*
 * Shows a device summary header: at construction it inflates its layout into itself and caches
 * references to an image view, a progress bar and four text views, and showDeviceInformation later
 * fills them from a DisplayUtils object. The cached references are bound in init, so
 * showDeviceInformation can be called any time after construction.
 */
package com.syneto.piceaconnector.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.piceaconnector.R
import deviceinfo.DisplayUtils
import java.util.Locale

class DeviceInfoHeaderView(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {
    private lateinit var deviceImageView: ImageView
    private lateinit var deviceImageProgressBar: ProgressBar
    private lateinit var deviceManufacturerTextView: TextView
    private lateinit var deviceModelNameTextView: TextView
    private lateinit var deviceOSTextView: TextView
    private lateinit var deviceStorageTextView: TextView

    companion object {}

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.device_info_header_layout, this)
        // Replaces this view's layout params with LinearLayout params that match the parent in
        // both width and height.
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        deviceImageView = findViewById(R.id.device_image_view)
        deviceImageProgressBar = findViewById(R.id.device_image_progress_bar)
        deviceManufacturerTextView = findViewById(R.id.device_manufacturer_text_view)
        deviceModelNameTextView = findViewById(R.id.device_model_name_text_view)
        deviceOSTextView = findViewById(R.id.device_os_text_view)
        deviceStorageTextView = findViewById(R.id.device_storage_text_view)
    }

    fun showDeviceInformation(deviceInformation: DisplayUtils) {
        deviceManufacturerTextView.text = deviceInformation.getManufacturer()
        deviceModelNameTextView.text = deviceInformation.getModelName()
        // The Android version comes from a static DisplayUtils call, not from the passed object.
        // Locale.ENGLISH keeps the text the same whatever the device locale, so a version of 13
        // gives "Android 13".
        deviceOSTextView.text = String.format(Locale.ENGLISH, "Android %s", DisplayUtils.getAndroidVersion())
        // %d accepts only an integral value: a storage size of 128 gives "128 GB", while a
        // floating-point value would make String.format throw.
        deviceStorageTextView.text =
            String.format(Locale.ENGLISH, "%d GB", deviceInformation.getStorageSizeGb())
        val deviceImage = deviceInformation.getDeviceImage()
        // With no image, the image view keeps whatever visibility it already had, and only the
        // progress bar changes below.
        deviceImage?.let {
            deviceImageView.setImageBitmap(it)
            deviceImageView.visibility = View.VISIBLE
        }
        // Runs whether or not an image was found, so the loading indicator is always hidden.
        // INVISIBLE still keeps its space in the layout.
        deviceImageProgressBar.visibility = View.INVISIBLE
    }
}
