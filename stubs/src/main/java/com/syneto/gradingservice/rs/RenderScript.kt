// Stand-in for the android.renderscript runtime (RenderScript, Element, Type, Allocation,
// Script.LaunchOptions) that BodyDetector and the ScriptC kernels use. RenderScript is the device's
// compute engine: under Robolectric its context and allocations exist but hold no data, so these
// classes keep the allocations' contents in memory, with the members the callers use. U8 elements
// are bytes; RGBA_8888 elements (allocations made from bitmaps) are Android colour ints.
package com.syneto.gradingservice.rs

import android.content.Context
import android.graphics.Bitmap

class RenderScript private constructor() {
    companion object {
        @JvmStatic
        fun create(context: Context): RenderScript = RenderScript()
    }
}

class Element private constructor(val bytesSize: Int) {
    companion object {
        @JvmStatic
        fun U8(rs: RenderScript) = Element(1)

        @JvmStatic
        fun RGBA_8888(rs: RenderScript) = Element(4)
    }
}

class Type private constructor(val element: Element, val x: Int, val y: Int) {
    val count: Int get() = x * maxOf(y, 1)

    class Builder(private val rs: RenderScript, private val element: Element) {
        private var x = 0
        private var y = 0

        fun setX(value: Int) = apply { x = value }

        fun setY(value: Int) = apply { y = value }

        fun create() = Type(element, x, y)
    }
}

class Allocation private constructor(val type: Type) {
    private val bytes = if (type.element.bytesSize == 1) ByteArray(type.count) else null
    private val colors = if (type.element.bytesSize == 4) IntArray(type.count) else null

    enum class MipmapControl { MIPMAP_NONE, MIPMAP_FULL, MIPMAP_ON_SYNC_TO_TEXTURE }

    /**
     * An array that is too short fills only part of the allocation here, where
     * android.renderscript throws.
     */
    fun copyFrom(data: ByteArray) = data.copyInto(bytes!!, 0, 0, minOf(data.size, bytes.size))

    fun copyFrom(data: IntArray) = data.copyInto(colors!!, 0, 0, minOf(data.size, colors.size))

    fun copyTo(data: ByteArray) = bytes!!.copyInto(data, 0, 0, minOf(data.size, bytes.size))

    fun copyTo(data: IntArray) = colors!!.copyInto(data, 0, 0, minOf(data.size, colors.size))

    fun copyTo(bitmap: Bitmap) = bitmap.setPixels(colors!!, 0, type.x, 0, 0, type.x, type.y)

    // The contents live in the Java heap here and go with the object.
    fun destroy() = Unit

    companion object {
        const val USAGE_SCRIPT = 0x0001

        @JvmStatic
        fun createTyped(rs: RenderScript, type: Type) = Allocation(type)

        @JvmStatic
        fun createFromBitmap(rs: RenderScript, bitmap: Bitmap, mips: MipmapControl, usage: Int): Allocation {
            val type = Type.Builder(rs, Element.RGBA_8888(rs)).setX(bitmap.width).setY(bitmap.height).create()
            val allocation = Allocation(type)
            bitmap.getPixels(allocation.colors!!, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return allocation
        }
    }
}

class Script private constructor() {
    class LaunchOptions {
        var xStart = 0
            private set
        var xEnd = 0
            private set
        var yStart = 0
            private set
        var yEnd = 0
            private set

        /**
         * This stub keeps any range, where android.renderscript throws for a negative start or an
         * end not past the start.
         */
        fun setX(start: Int, end: Int) = apply { xStart = start; xEnd = end }

        fun setY(start: Int, end: Int) = apply { yStart = start; yEnd = end }
    }
}
