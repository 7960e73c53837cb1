/*
 * A header view that shows the device's brand, model, Android version, storage and picture. Each
 * constructor runs init, which inflates the layout into this view and looks up its children.
 * updateDeviceInfo then fills those children from a DeviceInformation and hides the image progress
 * bar.
 */
package com.syneto.piceaconnector.workflow.base.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.R
import java.util.Locale

class DeviceInfoHeaderView : ConstraintLayout {
    private lateinit var deviceImageView: ImageView
    private lateinit var deviceImageProgressBar: ProgressBar
    private lateinit var deviceManufacturerTextView: TextView
    private lateinit var deviceModelNameTextView: TextView
    private lateinit var deviceOSTextView: TextView
    private lateinit var deviceStorageTextView: TextView

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun isVisible(): Boolean {
        // True only when the view is attached to a parent and is itself VISIBLE. The visibility of
        // its ancestors is not checked.
        return parent != null && visibility == View.VISIBLE;
    }

    fun updateDeviceInfo(deviceInformation: DeviceInformation) {
        deviceManufacturerTextView.text = deviceInformation.getBrandName()
        deviceModelNameTextView.text = deviceInformation.getModelName()
        // Locale.ENGLISH keeps the digits in ASCII form whatever the device locale is, so a
        // storage of 64 prints as "64 GB".
        deviceOSTextView.text = String.format(Locale.ENGLISH, "Android %s", DeviceInformation.getOSVersion())
        deviceStorageTextView.text = String.format(Locale.ENGLISH, "%d GB", deviceInformation.storage)
        val deviceImage = deviceInformation.deviceImage
        // A null image leaves the image view as it was, yet the progress bar is hidden in both
        // cases.
        if(deviceImage != null) {
            deviceImageView.setImageBitmap(deviceImage)
            deviceImageView.visibility = View.VISIBLE
        }
        deviceImageProgressBar.visibility = View.INVISIBLE
    }

    private fun init() {
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the findViewById calls below resolve inside this view.
        LayoutInflater.from(context).inflate(R.layout.device_info_header_layout, this as ViewGroup)
        // Asks for match-parent width and height through LinearLayout params.
        this.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        deviceImageView =  findViewById(R.id.device_image_view)
        deviceImageProgressBar = findViewById(R.id.device_image_progress_bar)
        deviceManufacturerTextView = findViewById(R.id.device_manufacturer_text_view)
        deviceModelNameTextView = findViewById(R.id.device_model_name_text_view)
        deviceOSTextView = findViewById(R.id.device_os_text_view)
        deviceStorageTextView = findViewById(R.id.device_storage_text_view)
    }

    companion object {
        private const val TAG = "DeviceInfoHeaderView"
    }
}
