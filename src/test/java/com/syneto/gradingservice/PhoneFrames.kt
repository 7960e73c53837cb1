/*
 * Builds a synthetic camera input in three steps: an upright 300 x 400 picture, the same pixels
 * turned into the sensor's orientation, and a YUV_420_888 Image packed from them. The last step
 * wraps that Image in a cameraview Frame. Each step calls the one before it, so image and frame
 * take the upright bitmap and redo the rotation and packing on every call. YuvImage and YuvPlane
 * are minimal Image subclasses that only return the fixed size, format and planes.
 */
package com.syneto.gradingservice

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.media.Image
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.engine.offset.Angles
import com.otaliastudios.cameraview.frame.Frame
import com.otaliastudios.cameraview.frame.ImageFrameManager
import com.otaliastudios.cameraview.size.Size
import java.nio.ByteBuffer

/** Test pictures: a phone (dark body, white screen showing a QR code) on a grey table, 300 x 400. */
object PhoneFrames {
    const val WIDTH = 300
    const val HEIGHT = 400

    /** ML Kit's manifest provider (MlKitInitProvider) sets up its context on a device; Robolectric runs no providers. */
    fun startMlKit(context: Context) {
        MlKitContext.initializeIfNeeded(context, listOf(CommonComponentRegistrar(), VisionCommonRegistrar()))
    }

    /** The upright picture; a red mark sits at the body's top-left corner. */
    fun picture(qrContent: String, qrTiltDegrees: Float = 0f): Bitmap {
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        canvas.drawColor(Color.rgb(200, 200, 200))
        paint.color = Color.rgb(20, 20, 20)
        canvas.drawRect(30f, 40f, 270f, 360f, paint)
        paint.color = Color.RED
        canvas.drawRect(30f, 40f, 40f, 50f, paint)
        paint.color = Color.WHITE
        canvas.drawRect(45f, 70f, 255f, 330f, paint)
        // The 150 x 150 matrix, margin included, is drawn from (75, 125), so it spans 75..225 by
        // 125..275. That lies inside the white screen (45..255 by 70..330), and its centre (150,
        // 200) is the pivot used for the tilt.
        val qr = QRCodeWriter().encode(qrContent, BarcodeFormat.QR_CODE, 150, 150)
        // Only the QR modules are drawn under the rotation; restore puts the canvas back before
        // returning.
        canvas.save()
        canvas.rotate(qrTiltDegrees, 150f, 200f)
        paint.color = Color.BLACK
        for (y in 0 until qr.height) for (x in 0 until qr.width) {
            // Each dark module becomes a single 1 x 1 pixel, so the code is 150 pixels wide before
            // any tilt.
            if (qr[x, y]) canvas.drawRect(75f + x, 125f + y, 76f + x, 126f + y, paint)
        }
        canvas.restore()
        return bitmap
    }

    /** What the camera's sensor sees of an upright picture: the picture turned a quarter clockwise. */
    fun sensor(upright: Bitmap): Bitmap {
        // Width and height swap: a 300 x 400 upright picture gives a 400 x 300 sensor bitmap.
        val sensor = Bitmap.createBitmap(upright.height, upright.width, Bitmap.Config.ARGB_8888)
        for (y in 0 until sensor.height) for (x in 0 until sensor.width) {
            // sensor(x, y) = upright(y, H-1-x), which is a clockwise quarter turn. Upright (0, 0)
            // lands at sensor (399, 0), the top-right corner, so the red mark at upright x 30..40,
            // y 40..50 ends up at sensor x 349..359, y 30..40.
            sensor.setPixel(x, y, upright.getPixel(y, upright.height - 1 - x))
        }
        return sensor
    }

    /** The camera's preview frame of an upright picture, as a YUV_420_888 image. */
    fun image(upright: Bitmap): Image {
        val sensor = sensor(upright)
        val width = sensor.width
        val height = sensor.height
        // Each luma row carries 8 padding bytes past the width, so a reader that assumes rowStride
        // == width misreads every row after the first.
        val rowStride = width + 8
        val luma = ByteArray(rowStride * height)
        // U and V are interleaved in one array, with one row of width bytes for every two image
        // rows. For 400 x 300 that is 60000 bytes, against 408 * 300 = 122400 bytes of luma.
        val chroma = ByteArray(width * height / 2)
        for (y in 0 until height) for (x in 0 until width) {
            val c = sensor.getPixel(x, y)
            val r = Color.red(c)
            val g = Color.green(c)
            val b = Color.blue(c)
            // Full-range BT.601 luma, truncated by toInt. The weights sum to 1, so the result
            // stays within 0..255; pure red gives 76.
            luma[y * rowStride + x] = (0.299 * r + 0.587 * g + 0.114 * b).toInt().toByte()
            if (x % 2 == 0 && y % 2 == 0) {
                // x is even here, so i is even, with U at i and V at i + 1. For example, y = 2 and
                // x = 4 in a 400-wide frame give i = 400 + 4 = 404.
                val i = (y / 2) * width + x
                // The chroma is clamped to 0..255 before toByte; values above 127 are stored as
                // negative signed bytes, as YUV buffers expect. Grey and white give 128.
                chroma[i] = (-0.168736 * r - 0.331264 * g + 0.5 * b + 128).toInt().coerceIn(0, 255).toByte()
                chroma[i + 1] = (0.5 * r - 0.418688 * g - 0.081312 * b + 128).toInt().coerceIn(0, 255).toByte()
            }
        }
        return YuvImage(width, height, arrayOf(
            YuvPlane(rowStride, 1, ByteBuffer.wrap(luma)),
            YuvPlane(width, 2, ByteBuffer.wrap(chroma, 0, chroma.size - 1).slice()),
            YuvPlane(width, 2, ByteBuffer.wrap(chroma, 1, chroma.size - 1).slice()),
        ))
    }

    /** The image as cameraview hands it to frame processors. */
    fun frame(upright: Bitmap): Frame {
        val image = image(upright)
        val frames = ImageFrameManager(1)
        // The frame size must match the Image's size. A back-camera sensor offset of 0 means the
        // frame's metadata adds no rotation, so the quarter turn lives only in the pixels.
        frames.setUp(ImageFormat.YUV_420_888, Size(image.width, image.height), Angles().apply { setSensorOffset(Facing.BACK, 0) })
        // The timestamp is 0; the !! fails the test at once if the manager hands out no frame.
        return frames.getFrame(image, 0L)!!
    }

    /**
     * The timestamp, transform and scaling mode are fixed at 0, and close releases nothing, so the
     * same image can be read any number of times.
     */
    class YuvImage(private val w: Int, private val h: Int, private val yuvPlanes: Array<Plane>) : Image() {
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = w
        override fun getHeight() = h
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = yuvPlanes
        override fun close() {}
    }

    class YuvPlane(private val rowStride: Int, private val pixelStride: Int, private val buffer: ByteBuffer) : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = pixelStride
        /**
         * Each caller gets its own position and limit over the shared bytes, so reading one plane
         * buffer never moves another reader's position.
         */
        override fun getBuffer(): ByteBuffer = buffer.duplicate()
    }
}
