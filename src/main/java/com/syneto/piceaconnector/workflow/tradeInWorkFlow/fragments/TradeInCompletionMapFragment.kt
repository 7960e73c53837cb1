/*
 * Shows the last trade-in screen: a map with markers for nearby service points around the device,
 * or an error card when the map can't be shown, plus a done button that clears the cached workflow
 * and closes the activity. onViewCreated reads keywords and button text from the shared view
 * model's online config, then setUpMapView chooses between the map and the error card. The map
 * path is an async chain: getMapAsync leads to onMapReady, which asks for the last device
 * location, which then sends a Volley Places request whose results become markers. Callbacks that
 * can arrive late check _binding, so they do nothing once the view is gone.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import android.annotation.SuppressLint
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.fragment.findNavController
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.CompletionMapViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.views.DoubleActionDialog
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements OnMapReadyCallback so setUpMapView can pass this fragment itself to getMapAsync.
 */
class TradeInCompletionMapFragment : BaseFragment(), OnMapReadyCallback {


    /**
     * Set in onCreateView and cleared in onDestroyView, so binding throws outside that span; async
     * callbacks test this field instead of binding.
     */
    private var _binding: CompletionMapViewLayoutBinding? = null
    private val binding
        get() = _binding!!


    /**
     * The map container, toggled against the error card; assigned in onViewCreated, so
     * showCardView must not run before that.
     */
    private lateinit var completionMapView: View
    /**
     * Assigned only in onMapReady, which is why getDeviceLocation and the response handler are
     * reached only from that callback.
     */
    private lateinit var completionMap: GoogleMap


    /**
     * Assigned only on the map path in setUpMapView, before getMapAsync, so it is ready by the
     * time getNearbyStoreLocation adds a request.
     */
    private lateinit var mQueue: RequestQueue

    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    /**
     * Null until a location query succeeds with a fix; getMapRequest reads it with !!.
     */
    private var lastKnownLocation: Location? = null

    /**
     * Must be set before setUpMapView reads it; an empty list shows the no-service-point card
     * instead of the map.
     */
    private lateinit var keywords: List<String>

    /**
     * Scoped to the activity's ViewModelStore, so config, queue and cached workflow state are
     * shared with anything else using that activity's store.
     */
    val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity() as ViewModelStoreOwner)[TradeInFlowViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = CompletionMapViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        completionMapView = view.findViewById(R.id.completion_map_view)
        // Missing arguments or a missing key count as false, which selects completeActionText
        // below.
        val isConditionMapRequested = arguments?.getBoolean("conditional_map_view") ?: false

        setObservers()

        (requireActivity() as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.GONE)

        // setMapKeywords has to run before setUpMapView because keywords is lateinit;
        // setButtonText skips empty strings, leaving the layout's own button text.
        viewModel.onlineConfig.apply {
            setMapKeywords(completeSearchKeyword)
            if (isConditionMapRequested) {
                setButtonText(conditionalCompleteActionText)
            } else {
                setButtonText(completeActionText)
            }
        }

        binding.completionMapDoneButton.setOnClickListener {
            // Clears the cached workflow, then finishes the whole activity rather than navigating
            // back.
            viewModel.removeCachedWorkflow()
            activity?.finish()
        }

        setUpMapView(queue = viewModel.getQueue(requireContext()), isLocationEnabled = (requireActivity() as WorkflowBaseActivity<*>).isLocationPermissionGranted())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setObservers() {
        // Only a true value acts: the header hidden in onViewCreated is made visible again before
        // popping the back stack.
        viewModel.backEvent.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.handleBackEvent()
                (requireActivity() as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.VISIBLE)
                findNavController().popBackStack()
            }
        }
    }

    private fun setButtonText(text: String) {
        if (text.isEmpty())
            return

        with(binding) {
            completionMapDoneButton.text = text
        }
    }

    private fun setMapKeywords(keys: List<String>) {
        keywords = keys
    }

    private fun setUpMapView(queue: RequestQueue, isLocationEnabled: Boolean) {

        // On Android Q or later with the checked manufacturer string, the map is never set up and
        // only the error card with its message shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.MANUFACTURER.lowercase() == "huawei") {
            showCardView(this.getString(com.syneto.diagnosticsservice.R.string.error_huawei_location))
            return
        }

        // The map needs both location permission and at least one keyword; without permission but
        // with keywords, the error card keeps its layout's default details text.
        if (isLocationEnabled && keywords.isNotEmpty()) {
            completionMapView.visibility = View.VISIBLE
            binding.completionMapCardError.visibility = View.GONE

            // The map lives in a child SupportMapFragment inside the container; getMapAsync later
            // calls onMapReady on this fragment.
            val mapFragment =
                childFragmentManager.findFragmentById(R.id.completion_map_view) as SupportMapFragment
            mQueue = queue
            mapFragment.getMapAsync(this)
        } else {
            completionMapView.visibility = View.GONE
            binding.completionMapCardError.visibility = View.VISIBLE
            if (keywords.isEmpty()) {
                binding.completionMapErrorLocationDetails.text = this.getText(com.syneto.diagnosticsservice.R.string.no_service_point)

            }
        }

    }

    /**
     * The permission lint is suppressed because this callback is reached only when setUpMapView
     * saw isLocationPermissionGranted return true.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        this.completionMap = googleMap
        completionMap.isMyLocationEnabled = true

        getDeviceLocation()
    }

    private fun getNearbyStoreLocation() {
        // Keywords are joined with a pipe, e.g. ["repair", "store"] gives "repair|store", sent as
        // one keyword parameter.
        val keyword = keywords.joinToString("|")

        val url = getMapRequest("$keyword")


        val request: JsonObjectRequest =
            JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                { response: JSONObject ->
                    if (_binding == null) return@JsonObjectRequest

                    // Each result's geometry.location lat/lng and name become one marker; an empty
                    // array shows the no-service-point card instead.
                    val results: JSONArray = response.getJSONArray("results")
                    if (results.length() > 0) {
                        for (i in 0 until results.length()) {
                            val lat = results[i] as JSONObject
                            val latitude = lat.getJSONObject("geometry").getJSONObject("location").getDouble("lat")
                            val longitude = lat.getJSONObject("geometry").getJSONObject("location").getDouble("lng")
                            val markerName = (results[i] as JSONObject).getString("name")

                            val storesLocation = LatLng(latitude, longitude)
                            completionMap.addMarker(MarkerOptions().position(storesLocation).title(markerName))
                        }
                    } else {
                        showCardView(this.getString(com.syneto.diagnosticsservice.R.string.no_service_point))
                    }

                },
                { error -> if (_binding != null) showCardView(this.getString(com.syneto.diagnosticsservice.R.string.location_not_found)) })

        // The request runs asynchronously, so markers appear only when the response handler runs.
        mQueue.add(request)

    }

    /**
     * Needs a live binding, so callers inside network callbacks check _binding first.
     */
    private fun showCardView(message: String) {
        completionMapView.visibility = View.GONE
        binding.completionMapCardError.visibility = View.VISIBLE
        binding.completionMapErrorLocationDetails.text = message
    }

    private fun getMapRequest(keyword: String): String {
        val radius = 10000
        val key = this.getString(R.string.maps_google_api_key)
        // The Places Nearby Search URL. Radius is in metres (10000 = 10 km) and lastKnownLocation
        // must already be non-null, which only getDeviceLocation guarantees before calling here.
        // The setting picea.places.url (a system property) points the Places search at another server.
        return "${System.getProperty("picea.places.url") ?: baseUrl}?keyword=$keyword&location=${lastKnownLocation!!.latitude},${lastKnownLocation!!.longitude}&radius=$radius&key=$key"
    }


    private fun getDeviceLocation() {
        // A new client is obtained on every call, including each retry from the dialog.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        val locationResult = fusedLocationProviderClient.lastLocation

        // The listener is tied to the activity's lifecycle. A failed task does nothing, with no
        // dialog or card, while a successful task with a null location opens the retry dialog.
        locationResult.addOnCompleteListener(requireActivity()) { task ->
            if (task.isSuccessful) {
                lastKnownLocation = task.result

                if (lastKnownLocation != null) {
                    // Called before the camera move, but it only queues the request, so markers
                    // are added later.
                    getNearbyStoreLocation()

                    val latitude = lastKnownLocation!!.latitude
                    val longitude = lastKnownLocation!!.longitude

                    // Centres the map on the device at DEFAULT_ZOOM, that is zoom 12.
                    completionMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(latitude, longitude), DEFAULT_ZOOM.toFloat()
                        )
                    )


                } else {
                    showGetLocationFailedDialog()
                }
            }
        }
    }

    private fun showGetLocationFailedDialog() {
        // notCancelable forces the user to choose Skip or Retry.
        val permissionDialog = DoubleActionDialog(requireContext()).apply {
            setCancelText(this@TradeInCompletionMapFragment.getString(com.syneto.diagnosticsservice.R.string.action_skip))
            setTitle(this@TradeInCompletionMapFragment.getString(com.syneto.diagnosticsservice.R.string.location_not_found))
            setOkText(this@TradeInCompletionMapFragment.getString(com.syneto.diagnosticsservice.R.string.action_retry))
            notCancelable()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.MANUFACTURER.lowercase() == "huawei") {
                setInfoText(this@TradeInCompletionMapFragment.getString(com.syneto.diagnosticsservice.R.string.error_huawei_location))
            }
            // Skip replaces the map with the location-not-found error card.
            onCancelButtonListener {
                dismiss()
                completionMapView.visibility = View.GONE
                binding.completionMapCardError.visibility = View.VISIBLE
                binding.completionMapErrorLocationDetails.text = this@TradeInCompletionMapFragment.getString(com.syneto.diagnosticsservice.R.string.location_not_found)
            }

            // Retry starts a fresh location query; another null result opens this dialog again.
            onOkButtonListener {
                getDeviceLocation()
                dismiss()
            }
        }
        permissionDialog.show()
    }

    companion object {
        private const val DEFAULT_ZOOM = 12 // in range of 2 (continent) to 21 (building)
        /**
         * Default Places Nearby Search endpoint used by getMapRequest.
         */
        const val baseUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json"
        const val radius = 10000
    }
}
