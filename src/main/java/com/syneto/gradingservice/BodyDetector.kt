/*
 * Turns camera frames into upright bitmaps, looks for a QR code in them, and checks that a
 * detected object frames that code at an acceptable size, reporting each outcome through the
 * callback fields. YUV preview frames are converted to RGB and rotated with RenderScript kernels,
 * while JPEG pictures are decoded and rotated only when landscape. Each bitmap goes to the ML Kit
 * scanner, and its success listener drives a chain: code count, content match, tilt check, TfLite
 * detection, then containment and size checks. latestBitmap, latestQRCode and the limit rectangles
 * are shared between these steps, so setDetectionBoundaries runs before each scan.
 */
package com.syneto.gradingservice

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.RectF
import android.media.Image
import com.syneto.gradingservice.rs.Allocation
import com.syneto.gradingservice.rs.Element
import com.syneto.gradingservice.rs.RenderScript
import com.syneto.gradingservice.rs.Script
import com.syneto.gradingservice.rs.Type

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.frame.Frame
import com.syneto.gradingservice.rs.ScriptC_bitmapRotator
import com.syneto.gradingservice.tflite.TfLiteBodyDetector
import com.syneto.gradingservice.ui.views.DebugDrawing
import com.syneto.helpermodule.Log

import java.nio.ByteBuffer

class BodyDetector(context: Context) {

    /**
     * Called when a frame passes every check, just before validHqFrameFound.
     */
    var validFrameFound: (() -> Unit)? = null
    /**
     * Receives the accepted bitmap, the QR corner points flattened as x,y pairs, and the accepted
     * detection rectangle.
     */
    var validHqFrameFound: ((Bitmap, IntArray, RectF) -> Unit)? = null
    /**
     * Receives the reason when a frame is rejected; a QR code with the wrong content or a null
     * latestBitmap in detectObjects produces no call.
     */
    var invalidFrame: ((FrameDiscardReason) -> Unit)? = null
    /**
     * Created on the first frame in setDetectionBoundaries, so it is null until a bitmap has been
     * sized.
     */
    private var tensorflowObjectDetector: TfLiteBodyDetector? = null
    private val renderScript = RenderScript.create(context)!!
    private val yuvToBitmapScript = ScriptC_yuv420888(renderScript)!!
    private val bitmapRotationScript = ScriptC_bitmapRotator(renderScript)!!
    private val qrCodeScanner: BarcodeScanner
    /**
     * Last size used for the limit rectangles; null at start, so the first frame always computes
     * them.
     */
    private var currentHeight: Int? = null
    private var currentWidth: Int? = null
    private val gradingService = GradingService.getInstance(context)
    /**
     * Largest absolute x difference, in pixels, between the first and fourth QR corners; the
     * comparisons are strict, so a delta of exactly 8 is rejected.
     */
    private val maxAllowedQrDelta = 8
    private var innerLimitRectangle: Rect? = null
    private var outerLimitRectangle: Rect? = null
    /**
     * Read by detection and the callbacks; each new frame overwrites it, and the scan listener
     * writes its own bitmap back before validating.
     */
    private var latestBitmap: Bitmap? = null
    private var latestImage: InputImage? = null
    /**
     * Set only when a code passes the content and tilt checks and never cleared here, so
     * getCornerPoints can return the corners of an earlier frame's code.
     */
    private var latestQRCode: Barcode? = null
    private val CLASS_NAME = "BodyDetector"

    /**
     * The two orientation reasons are picked from the sign of the corner delta in
     * validateQROrientation.
     */
    enum class FrameDiscardReason {
        UNKNOWN,
        NO_QR_FOUND,
        QR_ORIENTATION_CLOCKWISE,
        QR_ORIENTATION_COUNTERCLOCKWISE,
        INVALID_OBJECT_DETECTION
    }

    /**
     * Limits the scanner to QR codes, so other barcode formats are not reported.
     */
    init {
        val options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()

        qrCodeScanner = BarcodeScanning.getClient(options)
    }

    /**
     * Scanning is asynchronous: this returns right after starting it, and validation runs later in
     * the success listener; the timing covers only the bitmap conversion.
     */
    fun processYUVFrame(frame: Frame) {
        val now = System.currentTimeMillis()
        latestBitmap = convertFrameToBitmap(frame)
        if (latestBitmap == null) {
            Log.d(CLASS_NAME, "processFrame()", "Bitmap conversion failed, invalidFrame?.invoke()")
            invalidFrame?.invoke(FrameDiscardReason.UNKNOWN)
            return
        }
        val elapsed = System.currentTimeMillis() - now
        Log.d(CLASS_NAME, "processFrame()", "Bitmap conversion successful, elapsed time: $elapsed")
        setDetectionBoundaries(latestBitmap!!.width,latestBitmap!!.height)
        // Keeps this frame's bitmap so the listener can put it back into latestBitmap, since a
        // later frame may have replaced the field by the time scanning finishes.
        val scannedBitmap = latestBitmap!!
        // Rotation 0 because the bitmap is already upright after convertFrameToBitmap.
        latestImage = InputImage.fromBitmap(scannedBitmap, 0)
        val result = qrCodeScanner.process(latestImage!!)
        result.addOnSuccessListener { barcodes ->
            latestBitmap = scannedBitmap
            qrCodeDetected(barcodes)
        }
    }

    /**
     * Landscape pictures are rotated, so a 4000x3000 picture becomes 3000x4000; portrait pictures
     * are used unchanged, and a failed decode is reported as UNKNOWN.
     */
    fun processJPEGFrame(frame: PictureResult){
        frame.toBitmap{
            it?.also { bitmap ->
                latestBitmap = if (bitmap.width > bitmap.height){
                    rotateBitmap(bitmap)
                } else {
                    bitmap
                }
                latestBitmap?.also {bitmap ->
                    setDetectionBoundaries(bitmap.width,bitmap.height)
                    latestImage = InputImage.fromBitmap(bitmap, 0)
                    qrCodeScanner
                        .process(latestImage!!)
                        .addOnSuccessListener { barcodes ->
                        latestBitmap = bitmap
                        qrCodeDetected(barcodes)
                    }
                }
            } ?: run {
                Log.d(CLASS_NAME, "processJPEGImage", "Bitmap conversion failed, invalidFrame?.invoke()")
                invalidFrame?.invoke(FrameDiscardReason.UNKNOWN)
            }
        }
    }

    /**
     * Flattens the corners into [x0, y0, x1, y1, ...], so four corners give eight ints; returns an
     * empty array when no code has been accepted or corners are null.
     */
    fun getCornerPoints(): IntArray {
        return latestQRCode?.cornerPoints?.flatMap { point -> listOf(point.x, point.y) }?.toIntArray() ?: intArrayOf()
    }

    /**
     * Accepts only frames carrying an android.media.Image in YUV_420_888; any other frame yields
     * null, which the caller reports as UNKNOWN.
     */
    private fun convertFrameToBitmap(frame: Frame): Bitmap? {
        if (frame.dataClass != Image::class.java){
            Log.d(CLASS_NAME, "convertFrameToBitmpa", "Frame is not Image type")
            return null
        }
        if (frame.format != ImageFormat.YUV_420_888){
            Log.d(CLASS_NAME, "convertFrameToBitmpa", "Format of the frame is not YUV_420_888")
            return null
        }
        val bitmap: Bitmap = yuv420888toRgb(frame) ?: return null
        return rotateBitmap(bitmap)
    }

    /**
     * Copies the three planes into RenderScript allocations and runs doConvert over every output
     * pixel. The Y allocation is rowStride wide rather than frame width, so row padding is kept
     * and the kernel gets the real width through picWidth; the U and V planes are passed as flat
     * arrays, with uvRowStride and uvPixelStride telling the kernel how to index them.
     */
    private fun yuv420888toRgb(frame: Frame): Bitmap? {
        val planes: Array<Image.Plane> = frame.getData<Image>().planes
        var buffer: ByteBuffer = planes[0].buffer
        val yArray = ByteArray(buffer.remaining())
        buffer.get(yArray)
        buffer = planes[1].buffer
        val pArray = ByteArray(buffer.remaining())
        buffer.get(pArray)
        buffer = planes[2].buffer
        val spArray = ByteArray(buffer.remaining())
        buffer.get(spArray)
        val uvRowStride = planes[1].rowStride
        val uvPixelStride = planes[1].pixelStride
        // For a 1280x720 frame with a Y row stride of 1280 this builds a 1280x720 byte allocation.
        var allocationBuilder: Type.Builder = Type.Builder(renderScript, Element.U8(renderScript)).setX(planes[0].rowStride).setY(frame.size.height)
        var alloc = Allocation.createTyped(renderScript, allocationBuilder.create())
        alloc.copyFrom(yArray)
        yuvToBitmapScript._ypsIn = alloc
        allocationBuilder = Type.Builder(renderScript, Element.U8(renderScript)).setX(pArray.size)
        alloc = Allocation.createTyped(renderScript, allocationBuilder.create())
        alloc.copyFrom(pArray)
        yuvToBitmapScript._uIn = alloc
        // V reuses the type built from the U plane's length, so copyFrom needs the V array to be
        // the same size.
        alloc = Allocation.createTyped(renderScript, allocationBuilder.create())
        alloc.copyFrom(spArray)
        yuvToBitmapScript._vIn = alloc
        yuvToBitmapScript._picWidth = frame.size.width
        yuvToBitmapScript._uvRowStride = uvRowStride
        yuvToBitmapScript._uvPixelStride = uvPixelStride
        val outBitmap =
            Bitmap.createBitmap(frame.size.width, frame.size.height, Bitmap.Config.ARGB_8888)
        val bitmapAlloc = Allocation.createFromBitmap(
            renderScript, outBitmap, Allocation.MipmapControl.MIPMAP_NONE,
            Allocation.USAGE_SCRIPT
        )
        val lo = Script.LaunchOptions()
        lo.setX(0, frame.size.width)
        lo.setY(0, frame.size.height)
        yuvToBitmapScript.forEach_doConvert(bitmapAlloc, lo)
        // Copies the converted pixels back into outBitmap before the allocation is destroyed.
        bitmapAlloc.copyTo(outBitmap)
        bitmapAlloc.destroy()
        // At this point alloc holds the V allocation, so these three calls free Y, U and V.
        yuvToBitmapScript._ypsIn.destroy()
        yuvToBitmapScript._uIn.destroy()
        alloc.destroy()
        return outBitmap
    }

    // Rotates by 270 degrees clockwise, so width and height swap; the input bitmap is recycled
    private fun rotateBitmap(inputBitmap: Bitmap): Bitmap {
        bitmapRotationScript._inWidth = inputBitmap.width
        bitmapRotationScript._inHeight = inputBitmap.height
        val inBitmapAlloc = Allocation.createFromBitmap(
            renderScript,
            inputBitmap,
            Allocation.MipmapControl.MIPMAP_NONE,
            Allocation.USAGE_SCRIPT
        )
        bitmapRotationScript._inImage = inBitmapAlloc
        // Width and height are swapped, so a 640x480 input yields a 480x640 output.
        val outBitmap = Bitmap.createBitmap(
            inputBitmap.height,
            inputBitmap.width,
            inputBitmap.config!!
        )
        // Callers must not use the input bitmap after this call.
        inputBitmap.recycle()
        val outBitmapAlloc = Allocation.createFromBitmap(
            renderScript, outBitmap, Allocation.MipmapControl.MIPMAP_NONE,
            Allocation.USAGE_SCRIPT
        )
        // Both arguments are the output allocation; the source pixels are read through the
        // _inImage global set above.
        bitmapRotationScript!!.forEach_rotate_270_clockwise(outBitmapAlloc, outBitmapAlloc)
        outBitmapAlloc.copyTo(outBitmap)
        outBitmapAlloc.destroy()
        inBitmapAlloc.destroy()
        return outBitmap
    }

    /**
     * Sets the debug paint to red first; only validateDetectionSize turns it green. Every barcode
     * is validated in turn, so several matching codes in one frame can run detection and fire
     * callbacks more than once.
     */
    private fun qrCodeDetected(barcodes: MutableList<Barcode>) {
        Log.d(CLASS_NAME, "qrCodeDetected", "QR code detection done")
        DebugDrawing.paint.color = Color.RED
        when (barcodes.size){
            0 -> {
                Log.d(CLASS_NAME, "qrCodeDetected", "0 QR codes, invalidFrame?.invoke()")
                invalidFrame?.invoke(FrameDiscardReason.NO_QR_FOUND)
            }
            else -> barcodes.forEach { barcode ->
                validateQRContent(barcode)
            }
        }
    }

    /**
     * A mismatch with the service's expected content only logs and returns, so the rest of the
     * chain is skipped silently.
     */
    private fun validateQRContent(qrCode: Barcode) {
        Log.d(CLASS_NAME, "validateQRCode", "Validating a detected QR code, content: ${qrCode.rawValue}")
        if (qrCode.rawValue != gradingService.validQRContent){
            Log.d(CLASS_NAME, "validateQRContent()", "QR content invalid")
            return
        }
        validateQROrientation(qrCode)
    }

    /**
     * Example: corner 0 at x=110 and corner 3 at x=100 give delta 10, reported as
     * COUNTERCLOCKWISE; delta -10 is CLOCKWISE; delta 5 stores the code and runs detection.
     */
    private fun validateQROrientation(qrCode: Barcode){
        // Horizontal offset between the first and the last corner tells how much the code is tilted
        val delta = qrCode.cornerPoints!![0].x - qrCode.cornerPoints!![3].x
        Log.d(CLASS_NAME, "validateQROrientation()", "Delta x is: $delta")
        if (delta > maxAllowedQrDelta.times(-1) && delta < maxAllowedQrDelta) {
            DebugDrawing.qrRect = qrCode.boundingBox
            latestQRCode = qrCode
            detectObjects()
        }  else {
            if (delta >= maxAllowedQrDelta){
                Log.d(CLASS_NAME, "validateQROrientation", "QR orientation invalid, invalidFrame?.invoke()")
                invalidFrame?.invoke(FrameDiscardReason.QR_ORIENTATION_COUNTERCLOCKWISE)
                return
            }
            invalidFrame?.invoke(FrameDiscardReason.QR_ORIENTATION_CLOCKWISE)
        }
    }

    /**
     * Runs the detector on latestBitmap and stops at the first detection that passes the QR and
     * size checks; the return inside the inline forEach leaves detectObjects, skipping the
     * INVALID_OBJECT_DETECTION report. With no detector or no detections, that report is sent.
     */
    private fun detectObjects() {
        Log.d(CLASS_NAME, "detectObjects()", "running tensorflow")
        latestBitmap?.also{
            tensorflowObjectDetector?.runDetector(it)
            DebugDrawing.tfDetections = tensorflowObjectDetector?.recognisedObjects
            Log.d(CLASS_NAME, "detectObjects()", "Detected objects count: ${tensorflowObjectDetector?.recognisedObjects?.size}")
            tensorflowObjectDetector?.recognisedObjects?.also { detections ->
                detections.forEach { detection ->
                    if (validateQRInsideDetection(detection)) return
                }
            }
            invalidFrame?.invoke(FrameDiscardReason.INVALID_OBJECT_DETECTION)
        }
    }

    /**
     * The whole QR bounding box must lie inside the detection, e.g. box (100,100,200,200) inside
     * detection (50,50,600,900) goes on to the size check; a null latestQRCode fails without a
     * callback.
     */
    private fun validateQRInsideDetection(detection: RectF) : Boolean {
        if (latestQRCode != null){
            if (RectF(latestQRCode!!.boundingBox!!).let { detection.contains(it) }){
                return validateDetectionSize(detection)
            }
            return false
        } else {
            Log.d(CLASS_NAME, "validateQRInsideDetection", "Latest QR is null, invalidFrame?.invoke()")
            return false
        }
    }

    // The detection must cover the inner limit and fit inside the outer limit
    private fun validateDetectionSize(detection: RectF) : Boolean {
        if (innerLimitRectangle != null && outerLimitRectangle != null){
            Log.d(CLASS_NAME, "validateDetectionSize()", "Outer limit height: ${outerLimitRectangle!!.height()}")
            if (detection.contains(RectF(innerLimitRectangle as Rect))){
                if (RectF(outerLimitRectangle!!).contains(detection)){
                    DebugDrawing.paint.color = Color.GREEN
                    validFrameFound?.invoke()
                    latestBitmap?.also {
                        validHqFrameFound?.invoke(
                            it,
                            getCornerPoints(),
                            detection
                        )
                    }
                    return true
                }
                Log.d(CLASS_NAME, "validateDetectionSize()", "Detection is too big, invalidFrame?.invoke()")
                return false
            }
            Log.d(CLASS_NAME, "validateDetectionSize()", "Detection is too small, invalidFrame?.invoke()")
            return false
        }
        Log.d(CLASS_NAME, "validateDetectionSize()", "Limits are null")
        return false
    }

    /**
     * Recomputes only when the size differs from the last one, so same-size frames skip this work.
     * The detector is created on first use with a third argument of 0, and later resized only when
     * isMatchingSize is false.
     */
    private fun setDetectionBoundaries(width: Int, height: Int) {
        if (currentHeight != height || currentWidth != width) {
            if (tensorflowObjectDetector == null) {
                Log.d(
                    CLASS_NAME,
                    "setDetectionBoundaries()",
                    "Initializing tensorflow with height: $height and width: $width"
                )
                tensorflowObjectDetector = TfLiteBodyDetector(width, height, 0)
            } else if (!tensorflowObjectDetector!!.isMatchingSize(width, height)) {
                tensorflowObjectDetector?.updateFrameSize(width, height)
            }
            Log.d(CLASS_NAME, "setDetectionBoundaries()", "New height: $height and width: $width")
            // Inner limit is inset 24% on each side and outer limit 3%; for a 1000x2000 bitmap
            // they are about (240,480)-(760,1520) and (30,60)-(970,1940).
            innerLimitRectangle = Rect(
                (0.24f * width).toInt(),
                (0.24f * height).toInt(),
                ((1 - 0.24f) * width).toInt(),
                ((1 - 0.24f) * height).toInt()
            )
            outerLimitRectangle = Rect(
                (0.03f * width).toInt(),
                (0.03f * height).toInt(),
                ((1 - 0.03f) * width).toInt(),
                ((1 - 0.03f) * height).toInt()
            )
            DebugDrawing.innerLimit = innerLimitRectangle
            DebugDrawing.outerLimit = outerLimitRectangle
            currentHeight = height
            currentWidth = width
        }
    }
}
