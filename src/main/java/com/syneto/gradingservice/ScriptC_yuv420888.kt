package com.syneto.gradingservice

import com.syneto.gradingservice.rs.Allocation
import com.syneto.gradingservice.rs.RenderScript
import com.syneto.gradingservice.rs.Script

/**
 * The yuv420888 kernel in plain Kotlin. doConvert turns each pixel of the launch range into ARGB
 * (full-range BT.601): luma from _ypsIn, whose rows are its type's x wide, chroma from _uIn and
 * _vIn at uvPixelStride * (x / 2) + uvRowStride * (y / 2). Output rows are _picWidth wide.
 */
class ScriptC_yuv420888(rs: RenderScript) {
    lateinit var _ypsIn: Allocation
    lateinit var _uIn: Allocation
    lateinit var _vIn: Allocation
    var _picWidth: Int = 0
    var _uvRowStride: Int = 0
    var _uvPixelStride: Int = 0

    fun forEach_doConvert(aout: Allocation, sc: Script.LaunchOptions) {
        val yRowStride = _ypsIn.type.x
        // maxOf(..., 1) gives a one-dimensional Y allocation (y of 0) a buffer one row long.
        val yPlane = ByteArray(yRowStride * maxOf(_ypsIn.type.y, 1))
        _ypsIn.copyTo(yPlane)
        // The chroma allocations are read as one-dimensional, so their x is the byte count.
        val uPlane = ByteArray(_uIn.type.x)
        _uIn.copyTo(uPlane)
        val vPlane = ByteArray(_vIn.type.x)
        _vIn.copyTo(vPlane)

        // The buffer covers the whole output. Pixels outside the launch range stay 0, which is
        // transparent black.
        val output = IntArray(aout.type.x * aout.type.y)
        for (y in sc.yStart until sc.yEnd) {
            for (x in sc.xStart until sc.xEnd) {
                val luma = yPlane[y * yRowStride + x].toInt() and 0xff
                // Example: pixel stride 2, row stride 640, x 5, y 3 gives 2 * 2 + 640 * 1 = 644.
                val uvIndex = _uvPixelStride * (x / 2) + _uvRowStride * (y / 2)
                val u = (uPlane[uvIndex].toInt() and 0xff) - 128
                val v = (vPlane[uvIndex].toInt() and 0xff) - 128
                // Example: luma 128 with u and v both 0 gives r = g = b = 128. Results are clamped
                // to 0..255.
                val r = (luma + 1.402f * v).toInt().coerceIn(0, 255)
                val g = (luma - 0.344136f * u - 0.714136f * v).toInt().coerceIn(0, 255)
                val b = (luma + 1.772f * u).toInt().coerceIn(0, 255)
                // Alpha is always 0xff.
                output[y * _picWidth + x] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        aout.copyFrom(output)
    }
}
