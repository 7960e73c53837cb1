/*
 * Walks the user through typing in device identifiers the device could not supply itself, one per
 * screen, and writes each value into the activity's DeviceInformation. mIdentifiers holds what is
 * still to be asked. proceed() picks the next entry in a fixed order, and requestIdentifier()
 * reconfigures the single input view for it. The proceed button passes the typed text to
 * setDeviceIdentifier(), which stores it, removes it from the list and moves on. Once the list is
 * empty, the subclass's onDeviceIdentifierInputFinished() is called. The companion object works
 * out which identifiers need asking: those the cellular technology supports whose stored value is
 * empty.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.syneto.helpermodule.Log
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.DeviceIdentifierInputViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel
import com.syneto.piceaconnector.workflow.base.data.DeviceIdentifier

/**
 * VM must provide backEvent, handleBackEvent() and onlineConfig, which the back handling in
 * setObservers relies on.
 */
abstract class BaseDeviceIdentifierInputFragment <VM: WorkflowBaseViewModel> : BaseFragment() {

    protected abstract val viewModel: VM

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: DeviceIdentifierInputViewLayoutBinding? = null
    private val binding get() = _binding!!
    /**
     * Identifiers still waiting for input; each is removed once its value is stored. Its order
     * does not matter, because proceed() decides the asking order.
     */
    var mIdentifiers: ArrayList<DeviceIdentifier> = ArrayList()
    /**
     * Identifier currently on screen. It stays null until the first requestIdentifier call, and
     * while null the input is not validated and the proceed button starts the sequence.
     */
    private var mCurrentIdentifier: DeviceIdentifier? = null
    /**
     * Assigned in onViewCreated and then dereferenced with !! by validation and storage, so the
     * activity must already hold its DeviceInformation.
     */
    private var mDeviceInformation: DeviceInformation? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DeviceIdentifierInputViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are bound to viewLifecycleOwner, which is available here and ends with the
        // view.
        setObservers()

        (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.GONE)
        mDeviceInformation = (activity as WorkflowBaseActivity<*>).deviceInformation

        binding.deviceIdentifierInputQuitButton.setOnClickListener {
            (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
        }

        // With an identifier on screen, a tap stores the typed text; with none yet, proceed()
        // shows the first identifier.
        binding.deviceIdentifierInputProceedButton.setOnClickListener {
            val identifier = mCurrentIdentifier
            identifier?.let {
                setDeviceIdentifier(it, binding.deviceIdentifierInputEditText.text.toString())
            } ?: run {
                proceed()
            }
        }

        // ClickableSpan links in the instruction text only react to taps when this movement method
        // is set.
        binding.deviceIdentifierInputInstructionsTextView.movementMethod = LinkMovementMethod.getInstance()

        binding.deviceIdentifierInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Every edit re-validates against mCurrentIdentifier, including the programmatic
                // setText calls in requestIdentifier.
                setProceedButtonEnabled(isValidInput(p0.toString()))
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep a destroyed view hierarchy.
        _binding = null
    }

    private fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner) {
            // Only a true event is acted on, and handleBackEvent() runs before navigating.
            if (it) {
                viewModel.handleBackEvent()
                // When user identification is required, this fragment is popped before moving to
                // that screen; otherwise the welcome view is shown instead.
                if (viewModel.onlineConfig.requestUserIdentification) {
                    findNavController().popBackStack()
                    displayUserIdentification()
                } else {
                    displayWelcomeView()
                }
            }
        }
    }

    private fun displayUserIdentification() {
        Log.d(TAG, "displayUserIdentification()", "Displaying user identification view.")
        navigateToFragment(R.id.action_to_userIdentificationFragment)
    }

    /**
     * The button is dimmed to half opacity when disabled and restored to full opacity when
     * enabled.
     */
    private fun setProceedButtonEnabled(enabled: Boolean) {
        binding.deviceIdentifierInputProceedButton.isEnabled = enabled
        if(enabled){
            binding.deviceIdentifierInputProceedButton.alpha = 1.0f
        }else{
            binding.deviceIdentifierInputProceedButton.alpha = 0.5f
        }
    }

    /**
     * Checks the input against the rule for the identifier on screen, and returns true when none
     * is selected. The first IMEI is also checked against the device's TAC code, while IMEI2 is
     * not. MEID must be exactly 14 characters, so "1234567890123" (13) fails and "12345678901234"
     * passes the length check.
     */
    private fun isValidInput(input: String): Boolean {
        mCurrentIdentifier?.let {identifier ->
            when (identifier) {
                DeviceIdentifier.SERIAL -> {
                    return DeviceInformation.isNonRepetitiveValue(input)
                }
                DeviceIdentifier.IMEI -> {
                    return DeviceInformation.isValidIMEI(input, mDeviceInformation!!.tacCode)
                }
                DeviceIdentifier.IMEI2 -> {
                    return DeviceInformation.isValidIMEI(input)
                }
                DeviceIdentifier.MEID -> {
                    return DeviceInformation.isNonRepetitiveValue(input) && input.length == 14
                }
            }
        }
        return true
    }

    private fun setDeviceIdentifier(identifier: DeviceIdentifier?, value:String?) {
        // Values for identifiers that were never requested, or were already stored and removed,
        // are ignored.
        if(identifier == null || value == null || !mIdentifiers.contains(identifier)) {
            return
        }
        // With nothing shown yet, the next identifier is requested first. The check further down
        // then compares against that newly shown identifier.
        if(mCurrentIdentifier == null) {
            proceed()
        }
        when (identifier) {
            DeviceIdentifier.SERIAL -> {
                mDeviceInformation!!.setSerialNumber(value)
            }
            DeviceIdentifier.IMEI -> {
                mDeviceInformation!!.imei = value
            }
            DeviceIdentifier.IMEI2 -> {
                mDeviceInformation!!.imeI2 = value
            }
            DeviceIdentifier.MEID -> {
                mDeviceInformation!!.meid = value
            }
        }
        // Removing the entry before calling proceed() lets proceed() advance to a different
        // identifier instead of showing the same one again.
        mIdentifiers.remove(identifier)
        // Only the identifier on screen advances the flow; storing any other identifier leaves the
        // current screen in place.
        if(mCurrentIdentifier == identifier) {
            proceed()
        }
    }

    /**
     * The asking order is always IMEI, IMEI2, MEID, SERIAL, whatever the list order. For example,
     * [SERIAL, IMEI] asks for IMEI first and SERIAL second. An empty list finishes at once.
     */
    fun proceed() {
        if(mIdentifiers.contains(DeviceIdentifier.IMEI)) {
            requestIdentifier(DeviceIdentifier.IMEI)
        } else if(mIdentifiers.contains(DeviceIdentifier.IMEI2)) {
            requestIdentifier(DeviceIdentifier.IMEI2)
        } else if(mIdentifiers.contains(DeviceIdentifier.MEID)) {
            requestIdentifier(DeviceIdentifier.MEID)
        } else if(mIdentifiers.contains(DeviceIdentifier.SERIAL)) {
            requestIdentifier(DeviceIdentifier.SERIAL)
        } else {
            onDeviceIdentifierInputFinished()
        }
    }

    private fun requestIdentifier(identifier: DeviceIdentifier?) {
        var currentIdentifierValue: String? = ""
        // The text is cleared while mCurrentIdentifier still names the previous identifier. The
        // button state set at the end of this method overrides whatever the watcher decided here.
        binding.deviceIdentifierInputEditText.setText("")
        binding.deviceIdentifierInputEditText.visibility = View.VISIBLE
        binding.deviceIdentifierInputInstructionsTextView.visibility = View.VISIBLE
        mCurrentIdentifier = identifier
        when (identifier) {
            DeviceIdentifier.SERIAL -> {
                val title = requireContext().getString(R.string.device_details_title_serial_number)
                binding.deviceIdentifierInputTitleTextView.text = requireContext().getString(R.string.identifier_required, title)
                binding.deviceIdentifierInputEditTextTitle.text = title
                binding.deviceIdentifierInputEditText.hint = requireContext().getString(R.string.enter_identifier, title)
                binding.deviceIdentifierInputEditText.inputType = InputType.TYPE_CLASS_TEXT
                binding.deviceIdentifierInputInstructionsTextView.setText(getOpenSettingsSpannedSequence(requireContext().getText(R.string.serial_input_instruction_new)), TextView.BufferType.SPANNABLE);
                // The serial number is read through a static getter, while the other identifiers
                // come from the activity's DeviceInformation instance.
                currentIdentifierValue = DeviceInformation.getSerialNumber()
            }
            DeviceIdentifier.IMEI -> {
                val title = requireContext().getString(R.string.device_details_title_imei)
                binding.deviceIdentifierInputTitleTextView.text = requireContext().getString(R.string.identifier_required, title)
                binding.deviceIdentifierInputEditTextTitle.text = title
                binding.deviceIdentifierInputEditText.hint = requireContext().getString(R.string.enter_identifier, title)
                binding.deviceIdentifierInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
                binding.deviceIdentifierInputInstructionsTextView.setText(getOpenSettingsSpannedSequence(requireContext().getText(R.string.imei_input_instruction_new)), TextView.BufferType.SPANNABLE);
                currentIdentifierValue = mDeviceInformation!!.imei
            }
            DeviceIdentifier.IMEI2 -> {
                val title = requireContext().getString(R.string.device_details_title_imei2)
                binding.deviceIdentifierInputTitleTextView.text = requireContext().getString(R.string.identifier_required, title)
                binding.deviceIdentifierInputEditTextTitle.text = title
                binding.deviceIdentifierInputEditText.hint = requireContext().getString(R.string.enter_identifier, title)
                binding.deviceIdentifierInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
                binding.deviceIdentifierInputInstructionsTextView.setText(getOpenSettingsSpannedSequence(requireContext().getText(R.string.imei2_input_instruction_new)), TextView.BufferType.SPANNABLE);
                currentIdentifierValue = mDeviceInformation!!.imeI2
            }
            DeviceIdentifier.MEID -> {
                val title = requireContext().getString(R.string.device_details_title_meid)
                binding.deviceIdentifierInputTitleTextView.text = requireContext().getString(R.string.identifier_required, title)
                binding.deviceIdentifierInputEditTextTitle.text = title
                binding.deviceIdentifierInputEditText.hint = requireContext().getString(R.string.enter_identifier, title)
                binding.deviceIdentifierInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
                // MEID instructions are set as a plain string, so they carry no settings link.
                binding.deviceIdentifierInputInstructionsTextView.text = requireContext().getString(R.string.meid_input_instruction)
                currentIdentifierValue = mDeviceInformation!!.meid
            }
            null -> {}
        }

        // A value the device already knows is pre-filled. The proceed button is enabled right away
        // only when that value passes validation; an empty or invalid value leaves it disabled.
        if (!currentIdentifierValue.isNullOrEmpty()) {
            binding.deviceIdentifierInputEditText.setText(currentIdentifierValue)

            if (isValidInput(currentIdentifierValue)) {
                setProceedButtonEnabled(true)
                return
            }
        }
        setProceedButtonEnabled(false)
    }

    /**
     * Called by proceed() once no identifiers remain to ask for.
     */
    protected abstract fun onDeviceIdentifierInputFinished()

    // Turns the single colored span of the text into a link that opens the system settings.
    private fun getOpenSettingsSpannedSequence(charSeq: CharSequence):CharSequence {
        // Only text loaded with getText() as a SpannedString can carry styling spans; plain
        // strings are returned unchanged.
        if(charSeq is SpannedString) {
            val spannableString = SpannableString(charSeq)
            val colorSpans = spannableString.getSpans(0, spannableString.length, ForegroundColorSpan::class.java)
            // Exactly one colored span is required; with none or several, the text is returned
            // without a link.
            if(colorSpans.size == 1){
                val start = spannableString.getSpanStart(colorSpans[0])
                val end = spannableString.getSpanEnd(colorSpans[0])
                if(start != -1 && end != -1) {
                    // The link covers exactly the characters of the colored span.
                    spannableString.setSpan(openSettingsSpan, start, end, 0)
                    return spannableString
                }
            }
        }
        return charSeq
    }

    /**
     * Opens the system settings screen from the instruction text. The NEW_TASK flag is added to
     * the intent before the activity is started.
     */
    private val openSettingsSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(textView: View) {
            val intent = Intent(Settings.ACTION_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            requireContext().startActivity(intent)
        }

        // Draws the link in the app's light primary color with no underline.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(requireContext(), R.color.color_primary_light)
            ds.isUnderlineText = false
        }
    }

    companion object {
        private const val TAG = "DeviceIdentifierInputFragment"

        /**
         * True when at least one of the given identifiers still has to be typed in by the user.
         */
        fun requestDeviceIdentifiers(context:Context, deviceIdentifiers: ArrayList<DeviceIdentifier>):Boolean {
            return getRequiredIdentifiers(context, deviceIdentifiers).isNotEmpty()
        }

        /**
         * Keeps only the identifiers that are supported, not yet listed, and have no stored value
         * (a null serial number, or an empty IMEI, IMEI2 or MEID). For example, on a GSM device
         * with one SIM, [IMEI, MEID, SERIAL, IMEI] gives supported [IMEI, SERIAL]. MEID is then
         * dropped and the second IMEI is skipped as a duplicate.
         */
        fun getRequiredIdentifiers(context: Context, deviceIdentifiers: ArrayList<DeviceIdentifier>):ArrayList<DeviceIdentifier> {
            val deviceInfo = DeviceInformation.getInstance(context)
            val supportedIdentifiers:ArrayList<DeviceIdentifier> = getSupportedIdentifiers(deviceInfo)
            val requiredIdentifiers: ArrayList<DeviceIdentifier> = ArrayList()
            deviceIdentifiers.forEach { identifier ->
                if(supportedIdentifiers.contains(identifier) && !requiredIdentifiers.contains(identifier)) {
                    if ( (identifier == DeviceIdentifier.IMEI && deviceInfo.imei.isEmpty()) ||
                        (identifier == DeviceIdentifier.IMEI2 && deviceInfo.imeI2.isEmpty()) ||
                        (identifier == DeviceIdentifier.MEID && deviceInfo.meid.isEmpty()) ||
                        (identifier == DeviceIdentifier.SERIAL && DeviceInformation.getSerialNumber() == null)
                    ) {
                        requiredIdentifiers.add(identifier)
                    }
                }
            }
            return requiredIdentifiers
        }

        /**
         * BOTH yields IMEI and MEID, GSM yields IMEI, CDMA yields MEID, and any other technology
         * yields none. IMEI2 is added only when IMEI is supported and there is more than one SIM,
         * and SERIAL is always added.
         */
        private fun getSupportedIdentifiers(deviceInformation: DeviceInformation):ArrayList<DeviceIdentifier> {
            val supportedIdentifiers:ArrayList<DeviceIdentifier> = ArrayList()
            when(deviceInformation.cellularTechnology) {
                DeviceInformation.CellularTechnology.BOTH -> {
                    supportedIdentifiers.add(DeviceIdentifier.IMEI)
                    supportedIdentifiers.add(DeviceIdentifier.MEID)
                }
                DeviceInformation.CellularTechnology.GSM -> {
                    supportedIdentifiers.add(DeviceIdentifier.IMEI)
                }
                DeviceInformation.CellularTechnology.CDMA -> {
                    supportedIdentifiers.add(DeviceIdentifier.MEID)
                }
                else -> {}
            }
            if(supportedIdentifiers.contains(DeviceIdentifier.IMEI) && deviceInformation.simCount > 1) {
                supportedIdentifiers.add(DeviceIdentifier.IMEI2)
            }
            supportedIdentifiers.add(DeviceIdentifier.SERIAL)

            return ArrayList(supportedIdentifiers)
        }
    }
}
