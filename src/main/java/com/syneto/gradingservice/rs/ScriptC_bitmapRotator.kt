package com.syneto.gradingservice.rs

/**
 * The bitmapRotator kernel in plain Kotlin. rotate_270_clockwise fills each output pixel (x, y)
 * from the input pixel (inWidth - 1 - y, x) of _inImage, so the output is inHeight wide and
 * inWidth high.
 */
class ScriptC_bitmapRotator(rs: RenderScript) {
    var _inWidth: Int = 0
    var _inHeight: Int = 0
    lateinit var _inImage: Allocation

    /**
     * _inWidth and _inHeight must be set to _inImage's size before this runs.
     */
    fun forEach_rotate_270_clockwise(ain: Allocation, aout: Allocation) {
        val input = IntArray(_inWidth * _inHeight)
        _inImage.copyTo(input)
        val outWidth = aout.type.x
        val outHeight = aout.type.y
        val output = IntArray(outWidth * outHeight)
        for (y in 0 until outHeight) {
            for (x in 0 until outWidth) {
                // With inWidth 4, output (0, 0) takes input row 0, column 3, which is the top
                // right pixel.
                output[y * outWidth + x] = input[x * _inWidth + (_inWidth - 1 - y)]
            }
        }
        aout.copyFrom(output)
    }
}
