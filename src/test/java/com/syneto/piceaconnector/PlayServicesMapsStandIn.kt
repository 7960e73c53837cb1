package com.syneto.piceaconnector

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.tan
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/** An implementation of the Play services interface [type] that answers the members the app calls; the rest are not stood in. */
private fun <T> standIn(type: Class<T>, answer: (name: String, args: Array<out Any?>) -> Any?): T =
    type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "toString" -> "${type.simpleName} stand-in"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args?.get(0)
            else -> answer(method.name, args ?: emptyArray())
        }
    })

/**
 * Returning Nothing lets a call stand as a branch of an expression without adding a type.
 */
private fun notStoodIn(name: String): Nothing = throw UnsupportedOperationException("$name is not stood in")

/** The device's location as its location providers last knew it (the newest fix); Play services fuses the same. */
private fun deviceLocation(context: Context): Location? {
    val manager = context.getSystemService(LocationManager::class.java)
    // The newest fix is picked by elapsedRealtimeNanos; the result is null when no provider has a
    // fix.
    return manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.elapsedRealtimeNanos }
}

/**
 * Stands in for the maps module of Google Play services, a host this machine doesn't have (a Robolectric shadow of
 * SupportMapFragment, whose map that module makes): the fragment shows a [StandInMap] and getMapAsync hands over a
 * GoogleMap on it; CameraUpdateFactory makes its camera positions. Use: @Config(shadows = [PlayServicesMapsStandIn::class],
 * instrumentedPackages = [PlayServicesMapsStandIn.PACKAGE]).
 */
@Implements(SupportMapFragment::class)
class PlayServicesMapsStandIn {
    companion object {
        /**
         * This package must be instrumented, or Robolectric won't apply the shadow to its classes.
         */
        const val PACKAGE = "com.google.android.gms.maps"
    }

    @RealObject private lateinit var fragment: SupportMapFragment
    /**
     * The map is lazy because requireContext throws until the fragment is attached.
     */
    private val map by lazy { StandInMap(fragment.requireContext()) }

    @Implementation
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = map

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        // Only newLatLngZoom is answered: its update wraps a CameraPosition, which moveCamera
        // unwraps.
        CameraUpdateFactory.zza(standIn(ICameraUpdateFactoryDelegate::class.java) { name, args ->
            if (name != "newLatLngZoom") notStoodIn(name)
            ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(args[0] as LatLng, args[1] as Float))
        })
        // The module hands the map over once it is made, on the main thread.
        Handler(Looper.getMainLooper()).post { callback.onMapReady(GoogleMap(map.delegate)) }
    }
}

/**
 * The map the stand-in shows (it fills the room it is given, as the module's does): a plain land colour, the camera's
 * target at the centre at its zoom (Web Mercator, 256 dp a world at zoom 0), the device's location as a blue dot when
 * the my-location layer is on, and each marker as a red dot with its title.
 */
class StandInMap(context: Context) : FrameLayout(context) {
    /**
     * The camera starts at 0,0 with zoom 2 until moveCamera sets it.
     */
    private var camera = CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), 2f)
    private var myLocation = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val delegate: IGoogleMapDelegate = standIn(IGoogleMapDelegate::class.java) { name, args ->
        when (name) {
            "setMyLocationEnabled" -> {
                // Either location permission is enough; without one, turning the layer on throws
                // SecurityException.
                val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
                if (!granted) throw SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION")
                myLocation = args[0] as Boolean
            }
            "moveCamera" -> camera = ObjectWrapper.unwrap(args[0] as IObjectWrapper) as CameraPosition
            "addMarker" -> (args[0] as MarkerOptions).let { marker ->
                addView(TextView(context).apply {
                    text = marker.title
                    // The tag holds the marker's position, which onLayout reads to place the view.
                    tag = marker.position
                    setTextColor(Color.rgb(0x20, 0x21, 0x24))
                    // The dot is placed above the title, so it forms the top of the view.
                    setCompoundDrawablesWithIntrinsicBounds(null, dot(Color.rgb(0xD9, 0x30, 0x25)), null, null)
                })
            }
            else -> notStoodIn(name)
        }
        // Every answered call re-lays out and redraws the map.
        requestLayout()
        invalidate()
        null
    }

    init {
        // FrameLayout skips onDraw by default, and the blue dot is drawn there.
        setWillNotDraw(false)
        setBackgroundColor(Color.rgb(0xE8, 0xEF, 0xE0))
    }

    private fun dot(color: Int) = ShapeDrawable(OvalShape()).apply {
        paint.color = color
        // The dot is 12 dp.
        val size = (12 * resources.displayMetrics.density).roundToInt()
        intrinsicWidth = size
        intrinsicHeight = size
    }

    /** Where [place] lies on this view. */
    private fun point(place: LatLng): Pair<Int, Int> {
        // The world's width in px is 256 * 2^zoom * density; at zoom 2 and density 1 that is 1024
        // px.
        val scale = 256 * 2.0.pow(camera.zoom.toDouble()) * resources.displayMetrics.density
        // Longitude -180..180 maps to 0..scale.
        fun x(p: LatLng) = (p.longitude + 180) / 360 * scale
        // Mercator y: latitude 0 gives scale / 2, and north gives smaller values.
        fun y(p: LatLng) = (1 - ln(tan(Math.toRadians(p.latitude)) + 1 / cos(Math.toRadians(p.latitude))) / PI) / 2 * scale
        // The camera target sits at the view's centre. At zoom 2 and density 1, a place 90° east
        // of it lands 256 px right of centre.
        return (width / 2 + x(place) - x(camera.target)).roundToInt() to (height / 2 + y(place) - y(camera.target)).roundToInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each marker is measured at its natural size.
        children.forEach { it.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED) }
        // The map takes all the room its parent offers.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The marker's dot (the top of its view) sits on its place.
        children.forEach {
            val (x, y) = point(it.tag as LatLng)
            // Its 6 dp is half the 12 dp dot, so the dot's centre lands on the place.
            val dotTop = y - it.paddingTop - (6 * resources.displayMetrics.density).roundToInt()
            // Writing the right edge as x + w - w / 2 keeps the width exact when it is odd.
            it.layout(x - it.measuredWidth / 2, dotTop, x + it.measuredWidth - it.measuredWidth / 2, dotTop + it.measuredHeight)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn unless the layer is on and the device has a fix.
        val location = deviceLocation(context)?.takeIf { myLocation } ?: return
        val (x, y) = point(LatLng(location.latitude, location.longitude))
        paint.color = Color.rgb(0x1A, 0x73, 0xE8)
        // The location dot has a radius of 8 dp.
        canvas.drawCircle(x.toFloat(), y.toFloat(), 8 * resources.displayMetrics.density, paint)
    }
}

/**
 * Stands in for the fused location provider of Google Play services, a host this machine doesn't have (a Robolectric
 * shadow of LocationServices): its last location is the newest that the device's location providers know.
 * Use: @Config(shadows = [PlayServicesLocationStandIn::class], instrumentedPackages = [PlayServicesLocationStandIn.PACKAGE]).
 */
@Implements(LocationServices::class)
class PlayServicesLocationStandIn {
    companion object {
        const val PACKAGE = "com.google.android.gms.location"

        @Implementation
        @JvmStatic
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient =
            standIn(FusedLocationProviderClient::class.java) { name, _ ->
                if (name != "getLastLocation") notStoodIn(name)
                // The task is already complete; its result is null when no provider has a fix.
                Tasks.forResult(deviceLocation(activity))
            }
    }
}
