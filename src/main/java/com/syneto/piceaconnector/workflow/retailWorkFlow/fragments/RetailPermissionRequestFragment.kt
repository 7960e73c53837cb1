/*
 * Shows the rationale for a set of runtime permissions as swipeable pages, then leaves the screen
 * and asks the system for those permissions when the user taps proceed. onViewCreated reads the
 * permission names and request code from the arguments and turns each permission into rationale
 * text. It passes both to rationalizePermissionRequest, which fills the pager and keeps the
 * permissions and code in fields. finish reads those fields and then clears them, so it acts only
 * after onViewCreated has run, and only once.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.PagerAdapter

import com.syneto.pbkuikit.components.PBKTextView
import com.syneto.pbkuikit.enums.PBKTextType
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.PermissionRequestModalViewLayoutBinding
import com.syneto.piceaconnector.workflow.GeneralUtils
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel

class RetailPermissionRequestFragment : Fragment() {

    private var _binding: PermissionRequestModalViewLayoutBinding? = null

    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!
    private var mPermissionRequestCode = 0
    /**
     * Set by rationalizePermissionRequest and read by finish; while null or empty, finish does
     * nothing.
     */
    private var mPermissions: Array<String>? = null

    /**
     * Lazy initializer for the [RetailFlowViewModel], it safely returns a reference
     * to the existing view model tied to the activity
     */
    val viewModel: RetailFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RetailFlowViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        _binding = PermissionRequestModalViewLayoutBinding.inflate(inflater, container, false)
        val root: View = binding.root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument bundle or "permissions" array throws here, while a missing request
        // code falls back to -1.
        val permissionRequestArray = arguments?.getStringArray("permissions")!!
        val permissionsRequestCode = arguments?.getInt("request_code", -1)!!
        val map = ArrayList<String?>()
        for (current: String in permissionRequestArray) {
            val rationale =
                    GeneralUtils.getNewPermissionRationale(current, requireContext()).toString()
            // Rationales are compared as strings, so permissions that share a text get one page,
            // e.g. three permissions with two distinct texts give two pages; a text of "null",
            // which Kotlin's toString gives for a null result, is skipped.
            if (!map.contains(rationale) && rationale != "null") {
                map.add(rationale)
            }
        }
        rationalizePermissionRequest(
                permissionRequestArray,
                map.toTypedArray(),
                permissionsRequestCode
        )

        // The indicator follows the same pager, so its dots match the rationale pages.
        binding.permissionRequestDescriptionViewPagerIndicator.setupWithViewPager(
                binding.permissionRequestDescriptionViewPager, true
        )

        binding.permissionRequestProceedButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Adds the permission rationale to the adapter for display to the end user in a view pager
     * @param permissions Array of permissions requested
     * @param rationales Array of string rationales that will be presented to the end user
     * @param requestCode Integer requestCode response identifier
     */
    private fun rationalizePermissionRequest(
            permissions: Array<String>,
            rationales: Array<String?>,
            requestCode: Int
    ) {
        binding.permissionRequestDescriptionViewPager.setAdapter(
                DescriptionAdapter(requireContext(), rationales)
        )
        // keep pointer to permission request data
        mPermissionRequestCode = requestCode
        mPermissions = permissions
    }

    private fun finish() {
        if (!mPermissions.isNullOrEmpty()) {
            // The screen is popped before the system dialog is requested; because the activity
            // form of requestPermissions is used, the result goes to the activity's
            // onRequestPermissionsResult.
            findNavController().popBackStack()
            ActivityCompat.requestPermissions(
                    requireActivity() as Activity, mPermissions!!, mPermissionRequestCode
            )
            // clean up references
            binding.permissionRequestDescriptionViewPager.adapter = null
            // With the fields cleared, a second tap on proceed does nothing.
            mPermissionRequestCode = 0
            mPermissions = null
        }
    }

    /**
     * One page per distinct rationale; the HashSet keeps no input order, so pages may not follow
     * the order of the permissions.
     */
    private class DescriptionAdapter(private val mContext: Context, rationales: Array<String?>) :
            PagerAdapter() {
        // removes any duplicate entries from the set.
        private val mPermissionRationales =
                HashSet(listOf(*rationales)).toTypedArray()

        override fun getCount(): Int {
            return mPermissionRationales.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each page is a new text view holding the rationale, a blank line and the note about
            // permanently denied permissions; trimIndent strips the literal's shared indent, and
            // the scrolling movement method lets long text scroll within the page.
            val viewGroup = PBKTextView(mContext)
            viewGroup.text =
                    """
            ${mPermissionRationales[position]}
            
            ${mContext.getString(R.string.permission_denied_permanently_note)}
            """.trimIndent()

            viewGroup
                    .setMovementMethod(ScrollingMovementMethod());

            viewGroup.brandedTextType = PBKTextType.PRIMARY

            container.addView(viewGroup)
            return viewGroup
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val viewGroup = `object` as View
            container.removeView(viewGroup)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches them, and destroyItem removes that same view.
            return view === `object`
        }
    }
}
