/*
 * Lists the checks of a verify run and redraws them as the run reports progress. On attach the
 * fragment registers itself as the operation listener through the activity-scoped
 * RetailFlowViewModel, and it unregisters on detach. Check start and finish callbacks rebuild the
 * list adapter over the view model's mCheckResultRowItems, and getView draws each row from that
 * item's status, error code and text. Operation start and finish switch the activity's ongoing
 * flag. Tapping a row that reports a found Google account or enabled Google protection passes its
 * check type to RetailWorkFlowActivity.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.VerifyFragmentBinding
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailWorkFlowActivity
import com.syneto.verifyservice.VerifyService
import com.syneto.verifyservice.statuses.VerifyCheckStatus
import com.syneto.verifyservice.statuses.VerifyOperationStatus

import java.util.UUID

/**
 * Fragment for displaying verify check results.
 */
class VerifyFragment : Fragment(), VerifyService.VerifyOperationListener {
    companion object {
        private const val TAG = "VerifyFragment"
    }
    private var _binding: VerifyFragmentBinding? = null

    /**
     * Throws while _binding is null; the refresh helpers check _binding before using this.
     */
    private val binding get() = _binding!!
    /**
     * ArrayAdapter wraps the view model's list directly, so changes made there show after the next
     * redraw.
     */
    private var mCheckListAdapter: ArrayAdapter<CheckResultRowItem>? = null
    /**
     * Set on attach; the refresh helpers read it to tell whether a context is available.
     */
    private var mContext: Context? = null
    private var mVerifyService: VerifyService? = null

    /**
     * Lazy initializer for the [RetailFlowViewModel], it safely returns a reference
     * to the existing view model tied to the activity
     */
    val viewModel: RetailFlowViewModel by lazy {
            ViewModelProvider(requireActivity()).get(RetailFlowViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mVerifyService = VerifyService.getInstance(context)
        // Registration happens before any view exists, so callbacks can arrive while _binding is
        // still null.
        viewModel.registerOperationListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        viewModel.unregisterVerifyListener()
        // clean up reference to this class
    }

    override fun onPermissionsNeeded(
            permissions: Array<String>, callback: VerifyService.PermissionsCallback
    ) {
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        _binding = VerifyFragmentBinding.inflate(inflater, container, false)
        val root: View = binding.root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only GOOGLE_PROTECTION with GOOGLE_PROTECTION_ENABLED, or GOOGLE_ACCOUNT with
        // GOOGLE_ACCOUNT_FOUND, reacts to a tap; other rows, including running ones with a null
        // status, ignore it. The cast requires the host to be RetailWorkFlowActivity.
        binding.verifyListView.setOnItemClickListener { _, _, i, _ ->
            val selectedItem = binding.verifyListView.getItemAtPosition(i) as CheckResultRowItem
            if ((selectedItem.checkType === VerifyConstants.CheckType.GOOGLE_PROTECTION
                    && selectedItem.checkStatus === VerifyConstants.CheckStatus.GOOGLE_PROTECTION_ENABLED)
                    || (selectedItem.checkType === VerifyConstants.CheckType.GOOGLE_ACCOUNT
                    && selectedItem.checkStatus === VerifyConstants.CheckStatus.GOOGLE_ACCOUNT_FOUND)
            ) {
                (requireActivity() as RetailWorkFlowActivity).verifyCheckSelected(
                        selectedItem.checkType
                )
            }
        }
        // The list lives in the activity-scoped view model, so rows filled earlier show again when
        // the view is recreated.
        mCheckListAdapter = CheckListAdapter(requireContext(), viewModel.mCheckResultRowItems)
        binding.verifyListView.adapter = mCheckListAdapter
    }

    private fun updateListItemStarted() {
        // requireContext and binding would throw without a context or a view, so the redraw is
        // skipped then; the data itself stays in the view model.
        if (null != mContext && null != _binding) {
            // Instantiate the adapter class
            mCheckListAdapter = CheckListAdapter(requireContext(), viewModel.mCheckResultRowItems)
            binding.verifyListView.adapter = mCheckListAdapter
            mCheckListAdapter!!.notifyDataSetChanged()
        }
    }


    private fun updateListItemFinished() {
        // Unlike the start path, this also requires isAdded, so a finish reported while the
        // fragment is not added leaves the screen as it is.
        if (isAdded && null != mContext && null != _binding) {
            // Instantiate the adapter class
            mCheckListAdapter = CheckListAdapter(requireContext(), viewModel.mCheckResultRowItems)
            binding.verifyListView.adapter = mCheckListAdapter
            mCheckListAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onOperationProgress(
            operationID: UUID,
            verifyOperationStatus: VerifyOperationStatus
    ) {
    }

    override fun onCheckStarted(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
        Log.d(TAG, "onCheckStarted()","Verify check started: ${verifyCheckStatus.checkType}")
        // The screen is redrawn from the view model's list, not from verifyCheckStatus.
        updateListItemStarted()
    }

    override fun onCheckProgress(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
    }

    override fun onCheckFinished(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
        Log.d(TAG, "onCheckFinished()","Verify check started: ${verifyCheckStatus.checkType}")
        updateListItemFinished()
    }

    override fun onOperationStarted(
            operationID: UUID,
            verifyOperationStatus: VerifyOperationStatus
    ) {
        // The as? cast skips the flag update when there is no activity or the host is another
        // type.
        Log.d(TAG, "onOperationStarted()", "Verify operation started: ${verifyOperationStatus.id}")
        (activity as? RetailWorkFlowActivity)?.setOperationOngoing(true)
    }

    override fun onOperationFinished(
            operationID: UUID,
            verifyOperationStatus: VerifyOperationStatus
    ) {
        // Clears the flag set in onOperationStarted.
        Log.d(TAG, "onOperationFinished()", "Verify operation finished: ${verifyOperationStatus.id}")
        (activity as? RetailWorkFlowActivity)?.setOperationOngoing(
                false
        )
    }

    /**
     * Custom list item row for display verify check items.
     */
    private class CheckListAdapter(
        val cx: Context, list: ArrayList<CheckResultRowItem>
    ) : ArrayAdapter<CheckResultRowItem>(cx, 0, list) {
        /**
         * A null status shows the progress bar. A non-zero errorCode shows a close icon in the
         * danger colour, whatever the status. With errorCode 0, UNKNOWN gives a help icon, PASSED
         * a done icon, and any other status a warning. For example, PASSED with errorCode 3 is
         * drawn as a failure.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Get the data item for this position
            val item = getItem(position) ?: return convertView!!
            // Check if an existing view is being reused, otherwise inflate the view
            val view: View =
                    convertView ?: LayoutInflater.from(cx)
                        .inflate(R.layout.verify_check_row, parent, false)
            // Populate the data into the template view using the data object
            val checkNameTextView: TextView =
                    view.findViewById<View>(R.id.verify_check_primary_text_view) as TextView
            checkNameTextView.text = item.checkName
            val checkDescriptionTextView: TextView =
                    view.findViewById<View>(R.id.verify_check_secondary_text_view) as TextView
            checkDescriptionTextView.text = item.checkDescription
            // Both stay 0 only on the running branch; every finished path sets them.
            var statusInt = 0
            var statusColor = 0
            val expandView: ImageView? =
                    view.findViewById(R.id.expand_icon)
            //make the expand icon stand out for google account and protection findings
            if (item.checkStatus != null) {
                when (item.checkStatus) {
                    // Full opacity marks the two findings the click handler acts on; every other
                    // finished status dims the icon to a quarter.
                    VerifyConstants.CheckStatus.GOOGLE_ACCOUNT_FOUND, VerifyConstants.CheckStatus.GOOGLE_PROTECTION_ENABLED ->  {
                        expandView?.alpha = 1.0f
                    }
                    else -> {
                        expandView?.alpha = 0.25f
                    }
                }
                // show result based on status and error code
                if (item.errorCode == 0) {
                    when (item.checkStatus) {
                        VerifyConstants.CheckStatus.UNKNOWN -> {
                            statusInt = com.syneto.diagnosticsservice.R.drawable.ic_help
                            statusColor = R.color.color_canceled
                        }
                        VerifyConstants.CheckStatus.PASSED -> {
                            statusInt = com.syneto.diagnosticsservice.R.drawable.ic_done
                            statusColor = R.color.color_success
                        }
                          else -> {
                            statusInt = R.drawable.ic_warning
                            statusColor = R.color.color_warning
                        }
                    }
                } else {
                    statusInt = com.syneto.diagnosticsservice.R.drawable.ic_close
                    statusColor = R.color.color_danger
                }
                // populate status image view
                view.findViewById<View>(R.id.verify_check_progress_bar).visibility =
                        View.INVISIBLE
                val statusImageView: ImageView =
                        view.findViewById<View>(R.id.verify_check_status_image_view) as ImageView
                statusImageView.setImageResource(statusInt)
                // statusColor is a colour resource id, so it is resolved through the adapter's
                // context before tinting.
                statusImageView.setColorFilter(ContextCompat.getColor(context, statusColor))
                statusImageView.visibility = View.VISIBLE
            } else {
                // set progress bar visible if the item hasn't finished yet
                view.findViewById<View>(R.id.verify_check_progress_bar).visibility =
                        View.VISIBLE
                // A recycled row view may still show another item's status icon, so it is hidden
                // here explicitly.
                view.findViewById<View>(R.id.verify_check_status_image_view).visibility =
                        View.INVISIBLE
            }
            return view
        }
    }

    /**
     * Wrapper class for CheckType
     */
    class CheckResultRowItem constructor(checkType: VerifyConstants.CheckType, name: String, description: String) {

        /**
         * Null means the check has not finished, which getView draws as a progress bar; an
         * errorCode other than 0 draws the row as failed.
         */
        var checkStatus: VerifyConstants.CheckStatus? = null
        var checkDescription: String
        val checkType: VerifyConstants.CheckType
        val checkName: String
        var errorCode = 0

        /**
         * Constructor that pre-populates check details
         * @param checkType
         * @param name
         * @param description
         */
        init {
            this.checkType = checkType
            checkName = name
            checkDescription = description
        }
    }
}
