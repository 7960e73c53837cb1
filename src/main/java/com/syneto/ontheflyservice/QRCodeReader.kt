/*
 * readQRCode shows the scanner at once when the camera permission is held. Otherwise it asks for
 * the permission first, but only when the activity is a ComponentActivity; for any other activity
 * without the permission nothing happens. showScanner puts a QRCodeScannerView in a dialog. The
 * view opens the camera once its surface has a size and decodes each preview frame. On the first
 * decoded text the view releases the camera and calls onQRCodeRead, which showScanner wires to
 * dismiss the dialog and then call the callback.
 */
package com.syneto.ontheflyservice

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.syneto.helpermodule.Log

/**
 * Scans a QR code with the back camera: a dialog shows the camera preview, every preview frame is
 * decoded with ZXing, and the first code read closes the dialog and is handed to the callback.
 */
object QRCodeReader {
    private const val TAG = "QRCodeReader"

    fun interface Callback {
        fun onQRCodeRead(barcodeDisplayValue: String)
    }

    @JvmStatic
    fun readQRCode(activity: Activity, callback: Callback) {
        // Without the permission, the scanner opens only from the permission result handler, and
        // only when the permission was granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showScanner(activity, callback)
        } else if (activity is ComponentActivity) {
            // The registry form works outside onCreate, so the permission can be asked on the tap
            activity.activityResultRegistry.register(TAG, ActivityResultContracts.RequestPermission()) { granted ->
                if (granted) showScanner(activity, callback)
                else Log.d(TAG, "readQRCode()", "Camera permission denied")
            }.launch(Manifest.permission.CAMERA)
        }
    }

    private fun showScanner(activity: Activity, callback: Callback) {
        val scannerView = QRCodeScannerView(activity)
        val frameLayout = FrameLayout(activity).apply {
            addView(scannerView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // 320 density-independent pixels turned into pixels, for example 640 px at density
            // 2.0, so the dialog keeps a usable preview height.
            minimumHeight = (320 * activity.resources.displayMetrics.density).toInt()
        }
        val dialog = AlertDialog.Builder(activity)
            .setView(frameLayout)
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create()
        // Cancel, back and a successful read all end here. After a read the camera is already
        // released, and a second releaseCamera does nothing because camera is null.
        dialog.setOnDismissListener { scannerView.releaseCamera() }
        // The dialog is dismissed before the callback runs, so the scanner is gone when the caller
        // handles the value.
        scannerView.onQRCodeRead = { value ->
            dialog.dismiss()
            callback.onQRCodeRead(value)
        }
        dialog.show()
    }
}

/**
 * Camera preview that decodes each frame (NV21, whose first width x height bytes are the
 * luminance plane) until one holds a QR code.
 */
class QRCodeScannerView(context: Context) : SurfaceView(context), SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Non-null only while this view has an open camera; releaseCamera sets it back to null.
     */
    var camera: Camera? = null
        private set
    /**
     * Set by showScanner, invoked for the first decoded code only, then cleared.
     */
    var onQRCodeRead: ((String) -> Unit)? = null
    /**
     * Restricting the reader to QR codes keeps other barcode formats from being reported.
     */
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE)))
    }

    init {
        // Surface events drive the camera: it is opened in surfaceChanged and released in
        // surfaceDestroyed.
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // surfaceChanged can arrive more than once for one surface; this guard keeps a single open
        // camera.
        if (camera != null) return
        try {
            camera = Camera.open().apply {
                setPreviewDisplay(holder)
                // Rotates only the on-screen preview for a portrait screen; the frames handed to
                // onPreviewFrame keep the sensor's orientation.
                setDisplayOrientation(90)
                setPreviewCallback(this@QRCodeScannerView)
                startPreview()
            }
        } catch (e: Exception) {
            Log.e("QRCodeScannerView", "surfaceChanged()", "Camera could not be opened", e)
            // Leaves camera null, so a later surfaceChanged tries to open it again.
            releaseCamera()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // Uses the full frame with no crop or mirroring. For a 640x480 preview only the first
        // 307,200 bytes, the luminance plane, are read.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        } finally {
            // decodeWithState keeps state between calls, so the reader is reset after every frame,
            // whether or not a code was read.
            reader.reset()
        }
        if (text != null) {
            // Releasing first removes the preview callback, so no later frame reaches this point;
            // clearing onQRCodeRead afterwards sends the value out at most once.
            releaseCamera()
            onQRCodeRead?.invoke(text)
            onQRCodeRead = null
        }
    }

    fun releaseCamera() {
        camera?.apply {
            // The callback is detached before the camera stops, so no frame reaches this view
            // during or after release.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }
}
