/*
 * Shows the connected device's model code, IMEI, IMEI2, MEID, serial number and cellular type, and
 * lets the user correct a misdetected model. Device data comes from the activity-scoped
 * RetailFlowViewModel, both once when the view is created and on each
 * deviceInformationUpdateEvent, and updateDeviceInfo fills the views after a one-second delay. In
 * that delayed step, handleAlternateDeviceModels may open a non-cancelable list of alternative
 * model names. Picking one rewrites the shared DeviceInformation and asks the activity to refresh
 * and re-identify. Choosing "none of the above", or clicking "Wrong model?" when there are no
 * alternatives, opens ShareLogActivity with a wrong-model report.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.data.response.ModelInfoResponse
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.DeviceFragmentBinding
import com.syneto.piceaconnector.ui.shareLog.ShareLogActivity
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailWorkFlowActivity

/**
 * The fragment that shows the connected device information.
 */
class DeviceFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so every non-null check on it doubles as an "is
     * this fragment attached" check, including inside the delayed callback.
     */
    private var mContext: Context? = null
    /**
     * The instance last passed to updateDeviceInfo; the dialog handlers mutate it directly, so
     * model changes land on the object the caller supplied.
     */
    private var mDeviceInformation: DeviceInformation? = null

    private var _binding: DeviceFragmentBinding? = null
    /**
     * Throws if read before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!
    /**
     * Reset to false by onDestroy and by the "Wrong model?" click, so only those paths let the
     * delayed update open the alternatives dialog again.
     */
    private var dialogPresented = false //prevents showing the dialog multiple times.
    /**
     * Only consulted when there are no alternative models: it decides whether an empty list sends
     * the user to ShareLogActivity or does nothing.
     */
    private var userClickedOnWrongModel = false
    /**
     * Kept so onResume can tell whether the dialog is already on screen before opening another
     * one.
     */
    private var alternateModelsDialog: AlertDialog? = null

    // The ViewModel is obtained from the Activity so that it is shared with it
    val viewModel: RetailFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RetailFlowViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
    }

    override fun onDestroy() {
        super.onDestroy()
        dialogPresented = false
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = DeviceFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        Log.d(CLASS_NAME, "onResume", "DeviceFragment on resume...")
        // A null dialog counts as not showing, so the dialog is reopened whenever the device still
        // requires an alternative model choice and none is currently visible.
        if (mDeviceInformation?.shouldSelectAlternativeModel() == true && alternateModelsDialog?.isShowing != true) {
            handleAlternateDeviceModels()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateDeviceInfo(viewModel.deviceInformation)

        // Lets the user change the reported device model
        binding.wrongModelTextView.setOnClickListener {
            // Clearing dialogPresented and setting userClickedOnWrongModel here means an empty
            // alternatives list will route to ShareLogActivity instead of silently doing nothing.
            dialogPresented = false
            userClickedOnWrongModel = true
            Log.d(CLASS_NAME, "onViewCreated", "User clicked on 'Wrong model?'.")
            if (mContext != null) {
                mDeviceInformation?.let {
                    handleAlternateDeviceModels()
                }
            } else {
                Log.e(
                        CLASS_NAME,
                        "onViewCreated",
                        "mContext = null, can't navigate to ShareLogActivity"
                )
            }
        }

        // The observer is bound to the view lifecycle, so it stops with the view; null events are
        // ignored and the last shown data stays.
        viewModel.deviceInformationUpdateEvent.observe(
                viewLifecycleOwner
        ) {
            it?.let {
                updateDeviceInfo(it)
            }
        }
    }

    /**
     * Stores the data right away but fills the views only after 1000 ms, showing updateView
     * meanwhile. If the fragment is detached at call time, nothing is shown or scheduled.
     */
    fun updateDeviceInfo(deviceInformation: DeviceInformation?) {
        mDeviceInformation = deviceInformation

        if (mContext != null) {

            binding.updateView.visibility = View.VISIBLE

            Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // Checked again because the fragment may have detached during the
                        // one-second delay. When this fails, only the updateView spinner is
                        // hidden.
                        if (mContext != null && mDeviceInformation != null) {
                            if (!dialogPresented) {
                                handleAlternateDeviceModels()
                            }
                            // The model code is read from a static DeviceInformation accessor, not
                            // from mDeviceInformation.
                            binding.modelCodeTextView.text = DeviceInformation.getModelCode()

                            val cellularTechnology = mDeviceInformation!!.cellularTechnology
                            // IMEI is only written for BOTH or GSM. For CDMA or NONE the IMEI view
                            // keeps whatever text it already had, while IMEI2 and MEID below are
                            // always written.
                            if (cellularTechnology == DeviceInformation.CellularTechnology.BOTH
                                    || cellularTechnology == DeviceInformation.CellularTechnology.GSM
                            ) {
                                val imei = mDeviceInformation!!.imei
                                // An empty IMEI shows the localized "not available" string,
                                // whereas empty IMEI2, MEID and a null serial show "-".
                                if (imei.isEmpty())
                                    binding.deviceImeiTextView.text =
                                            mContext!!.getString(R.string.not_available)
                                else {
                                    binding.deviceImeiTextView.text = imei
                                }
                            }

                            val imei2 = mDeviceInformation!!.getIMEI2()
                            if (imei2.isEmpty()) binding.deviceImei2TextView.text =
                                    "-" else {
                                binding.deviceImei2TextView.text = imei2
                            }

                            val meid = mDeviceInformation!!.meid
                            if (meid.isEmpty()) binding.deviceMeidTextView.text =
                                    "-" else {
                                binding.deviceMeidTextView.text = meid
                            }

                            val serialNum = DeviceInformation.getSerialNumber()
                            if (serialNum == null) {
                                binding.deviceSerialTextView.text = "-"
                            } else {
                                binding.deviceSerialTextView.text = serialNum
                            }

                            // Any value outside the four known technologies, including null, shows
                            // "-".
                            when (cellularTechnology) {
                                DeviceInformation.CellularTechnology.BOTH -> {
                                    binding.cellularTypeTextView.text = "GSM + CDMA"
                                }
                                DeviceInformation.CellularTechnology.GSM -> {
                                    binding.cellularTypeTextView.text = "GSM"
                                }
                                DeviceInformation.CellularTechnology.CDMA -> {
                                    binding.cellularTypeTextView.text = "CDMA"
                                }
                                DeviceInformation.CellularTechnology.NONE -> {
                                    binding.cellularTypeTextView.text = "Wi-Fi"
                                }
                                else -> {
                                    binding.cellularTypeTextView.text = "-"
                                }
                            }
                        }
                        // Runs whether or not the data was applied, so the loading view never
                        // stays visible after the delay.
                        binding.updateView.visibility = View.GONE
                    },
                    1000
            )
        }
    }

    private fun goToShareLogActivity() {
        Log.d(
                CLASS_NAME,
                "goToShareLogActivity()",
                "navigating user to ShareLogActivity"
        )
        val intent = Intent(mContext, ShareLogActivity::class.java)
        intent.putExtra("ORIGINAL_DEVICE_MODEL", mDeviceInformation!!.modelName)
        intent.putExtra("WRONG_DEVICE_MODEL_REPORT", true)
        startActivity(intent)
    }

    /**
     * Expects mDeviceInformation to be non-null; all callers check it first.
     */
    private fun handleAlternateDeviceModels() {
        val alternateModels = mDeviceInformation!!.alternativeModelNames

        Log.d(
                CLASS_NAME,
                "handleAlternateDeviceModels()",
                "alternate models = $alternateModels"
        )

        // With alternatives present the dialog opens even if the user did not click "Wrong
        // model?"; with none, only a user click leads anywhere.
        if (alternateModels.size > 0) {
            // The contains check keeps repeated calls from appending "none of the above" more than
            // once.
            if (!alternateModels.contains(getString(R.string.none_of_the_above))) {
                alternateModels.add(getString(R.string.none_of_the_above))
            }
            // show the dialog with all possible device names.
            displayAlternateModelsDialog(alternateModels)
        } else if (userClickedOnWrongModel) {
            Log.d(
                    CLASS_NAME,
                    "handleAlternateDeviceModels()",
                    "user clicked on 'Wrong model?', but there were no alternate models detected"
            )
            goToShareLogActivity()
            // Cleared so a later automatic update with no alternatives does not navigate again.
            userClickedOnWrongModel = false
        }

        // Set even when no dialog was shown, which stops the delayed update from calling this
        // again.
        dialogPresented = true
    }

    private fun displayAlternateModelsDialog(models: MutableList<String>) {
        // Get the layout inflater
        val inflater = LayoutInflater.from(mContext)
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because it's going in the dialog layout
        val alternateModelsView = inflater.inflate(R.layout.device_model_dialog, null)
        // The adapter shows models in list order, so a clicked position indexes straight back into
        // models.
        val list = alternateModelsView.findViewById<ListView>(R.id.list_view)
        val adapter = ArrayAdapter(
                mContext!!,
                R.layout.item_model_name,
                R.id.model_name_item,
                models
        )
        list.adapter = adapter

        // Set the dialog's layout and the dialog properties:
        val modalDialog = AlertDialog.Builder(mContext)
                .setView(alternateModelsView)
                .setCancelable(false)
                .create()

        // The dialog is non-cancelable, so choosing one of these entries is the only way to close
        // it.
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val selectedAlternativeModelName = models[position]
            Log.d(
                    CLASS_NAME,
                    "displayAlternateModelsDialog()",
                    "user clicked on $selectedAlternativeModelName"
            )
            // Compared by text against the localized label appended in
            // handleAlternateDeviceModels.
            if (selectedAlternativeModelName == getString(R.string.none_of_the_above)) {
                // will go to ShareLog Activity
                goToShareLogActivity()
                Log.d(CLASS_NAME, "createButtons()", "user clicked on 'None of the above'")
                // Records "-" as the selection while leaving modelName unchanged.
                mDeviceInformation?.selectedAlternativeModelName = "-"

                modalDialog.dismiss()
            } else if (selectedAlternativeModelName == mDeviceInformation?.modelName) {
                //If user decides to set the device possibleName which is the original device possibleName. (no search/change)
                Log.d(
                        CLASS_NAME,
                        "displayAlternateModelsDialog()",
                        "user picked the original device name."
                )
                // Picking the current name only records the choice; no model data is reloaded and
                // the activity is not asked to refresh.
                mDeviceInformation?.selectedAlternativeModelName =
                        selectedAlternativeModelName

                modalDialog.dismiss()
            } else {
                Log.d(
                        CLASS_NAME,
                        "displayAlternateModelsDialog()",
                        "user picked model: $selectedAlternativeModelName"
                )
                // Both the recorded selection and modelName become the picked name before the full
                // model entry is looked up.
                mDeviceInformation?.selectedAlternativeModelName =
                        selectedAlternativeModelName
                mDeviceInformation?.modelName = selectedAlternativeModelName

                //final work to reset mDeviceInformation
                val alternativeModelList: List<ModelInfoResponse> =
                        mDeviceInformation!!.alternativeModelArray!!
                // If no entry in alternativeModelArray has this name, the remaining fields keep
                // their old values, but the activity is still told to refresh and identify the
                // device, which requires the host to be a RetailWorkFlowActivity or the casts
                // throw.
                val selectedModel = getItemByName(alternativeModelList, selectedAlternativeModelName)
                Log.d(
                        CLASS_NAME,
                        "displayAlternateModelsDialog()",
                        "Selected Alternative model $selectedModel"
                )
                if (selectedModel != null) {

                    val modalID: String? = selectedModel.modelUid
                    val hasGSM: Boolean? = selectedModel.hasGsm
                    val hasEuicc: Boolean? = selectedModel.hasEuicc
                    val deviceImageURL: String? = selectedModel.imageUrl
                    //Update deviceInformation with the selected model's data
                    var variantID: String = ""
                    val unwrappedSelectedModel = selectedModel.variant
                    if(unwrappedSelectedModel != null)
                        // variantID falls back to "" when the model has no variant or the variant
                        // has no id.
                        variantID = unwrappedSelectedModel.variantUid ?: ""

                    mDeviceInformation?.let { deviceInformation ->
                        deviceInformation.setModelID(modalID)
                        deviceInformation.modelName   = deviceInformation.selectedAlternativeModelName
                        // hasGsm and hasEuicc are only applied when present, so a missing flag
                        // keeps the previous value.
                        if (hasGSM != null) {
                            deviceInformation.setHasGSM(hasGSM)
                        }
                        if (hasEuicc != null) {
                            deviceInformation.setHasEuicc(hasEuicc)
                        }
                        deviceInformation.setDeviceImageURL(deviceImageURL)
                        deviceInformation.setVariantID(variantID)

                    }
                }

                (activity as RetailWorkFlowActivity).updateDeviceInformationViews()
                (activity as RetailWorkFlowActivity).identifyDevice()
                // Dismiss the dialog
                modalDialog.dismiss()
            }
        }
        // Stored before showing so onResume sees it as showing and does not open a second copy.
        alternateModelsDialog = modalDialog
        modalDialog.show()

    }

    /**
     * Linear scan returning the first entry whose modelName equals modelName, or null; a null
     * modelName matches an entry whose modelName is also null.
     */
    private fun getItemByName(alternateModels: List<ModelInfoResponse>, modelName: String?): ModelInfoResponse? {
        for (item in alternateModels) {
            if (item.modelName == modelName) {
                return item
            }
        }
        return null // Return null if not found
    }

    companion object {
        private const val CLASS_NAME = "DeviceFragment"
    }
}
