/*
 * Collects missing device identifiers (IMEI, IMEI2, MEID, serial number) one at a time and writes
 * them into the activity-scoped RetailFlowViewModel. On view creation, requestDeviceInfo builds
 * the queue mIdentifiers from the view model's pending list. It keeps only supported identifiers
 * whose stored values are empty, and an empty queue pops the screen at once. The first press of
 * the proceed button runs proceed, which shows the top queued identifier through
 * requestIdentifier. Later presses store the typed value via setDeviceInfoValue, which dequeues it
 * and advances. The view model can also push values through the listener interface or send new
 * requests through requestDeviceInfoEvent.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow.fragments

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
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.DeviceInfoInputModalViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.data.DeviceIdentifier
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel

class RetailDeviceInfoInputFragment : Fragment(), DeviceInfoInputModalViewListener {

    /**
     * Backing field for binding; binding throws if read before onCreateView assigns this.
     */
    private var _binding: DeviceInfoInputModalViewLayoutBinding? = null
    private val binding get() = _binding!!
    /**
     * Scoped to the activity, so deviceInformation and the identifier lists are shared with other
     * fragments of the same activity.
     */
    val viewModel : RetailFlowViewModel by lazy{
        ViewModelProvider(requireActivity()).get(RetailFlowViewModel::class.java)
    }
    /**
     * Identifiers still to be entered. Insertion order does not matter, because proceed picks by
     * fixed priority. Repeated requests can add duplicates, and remove drops only one copy.
     */
    private val mIdentifiers = ArrayList<DeviceIdentifier>()
    /**
     * Identifier currently shown in the edit text. Null means the intro state set by reset, where
     * the proceed button means "enter manually".
     */
    private var mCurrentIdentifier: DeviceIdentifier? = null
    /**
     * Once true, requestDeviceInfo queues every supported identifier, whether or not a value is
     * already stored, and shows the next one immediately.
     */
    private var mInitialRequestDone = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = DeviceInfoInputModalViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObservers()
        init()
        // The initial request is marked done after the first request runs, so the first request
        // applies the empty-value checks and queues only the missing identifiers.
        requestDeviceInfo(viewModel.identifiersToBeRequested)
        skipInitialRequest()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here and cleared in onDetach, so the view model, which outlives this fragment, only
        // calls back into an attached instance.
        viewModel.deviceInfoInputModalViewListener = this
    }

    override fun onDetach() {
        viewModel.deviceInfoInputModalViewListener = null
        super.onDetach()
    }

    private fun setObservers(){
        viewModel.backEvent.observe(viewLifecycleOwner) {
        }



        // Marks the initial request done before handling the event, so identifiers sent this way
        // are queued even when already stored, and the input appears straight away.
        viewModel.requestDeviceInfoEvent.observe(viewLifecycleOwner) {
            skipInitialRequest()
            it?.let { it1 -> requestDeviceInfo(it1) }
        }

    }

    private fun init() {
        binding.deviceInfoInputQuitButton.setOnClickListener { close(false) }

        // With no identifier shown, the button starts the queue. Otherwise it submits the typed
        // text for the shown identifier, which is saved and replaced by the next one.
        binding.deviceInfoInputProceedButton.setOnClickListener {
            if (mCurrentIdentifier != null) {
                setDeviceInfoValue(mCurrentIdentifier, binding.deviceInfoInputEditText.text.toString())
            } else {
                proceed()
            }
        }

        // Needed so the clickable settings span added by getOpenSettingsSpannedSequence receives
        // taps.
        binding.deviceInfoInputInstructionsTextView.movementMethod = LinkMovementMethod.getInstance()

        binding.deviceInfoInputEditText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            // Re-validates on every keystroke against mCurrentIdentifier. With no identifier
            // shown, any input counts as valid.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setProceedButtonEnabled(isValidInput(s.toString()))
            }
        })

        // Runs before requestDeviceInfo in onViewCreated; resetting afterwards would clear the
        // queue that call builds.
        reset()
    }

    // region Device Info Input Modal View Listener
    override fun setDeviceInfo(identifier: DeviceIdentifier?, value: String?) {
        // Values from the view model go through the same path as typed ones, so only identifiers
        // still queued are accepted.
        setDeviceInfoValue(identifier, value)
    }
    override fun isValidInput(identifier: DeviceIdentifier?, input: String?): Boolean {
        return isValidInputForIdentifier(identifier, input)
    }
    override fun isDeviceInfoVisible(): Boolean {
        return isVisible
    }
    override fun isIdentifierModificationAllowed(identifier: DeviceIdentifier?): Boolean {
        return identifier != null && viewModel.isIdentifierModificationAllowed(identifier)
    }
    // endregion

    private fun isValidInputForIdentifier(identifier: DeviceIdentifier?, input: String?): Boolean {
        // A null identifier or null input counts as valid, which keeps the button enabled in the
        // intro state.
        if (identifier == null || input == null) return true

        return when (identifier) {
            DeviceIdentifier.IMEI -> {
                DeviceInformation.isValidIMEI(input)
            }
            DeviceIdentifier.IMEI2 -> {
                DeviceInformation.isValidIMEI(input)
            }
            DeviceIdentifier.MEID -> {
                // MEID must be exactly 14 characters long and must pass the repetition check; IMEI
                // and IMEI2 must be 14 or 15 digits with a correct check digit.
                DeviceInformation.isNonRepetitiveValue(input) && input.length == 14
            }
            // The serial number has no length rule here, only the repetition check.
            DeviceIdentifier.SERIAL -> {
                DeviceInformation.isNonRepetitiveValue(input)
            }
        }
    }

    private fun isValidInput(input: String?): Boolean {
        return isValidInputForIdentifier(mCurrentIdentifier, input)
    }

    private fun skipInitialRequest() {
        mInitialRequestDone = true
    }

    /**
     * Fills mIdentifiers from the given list and ignores identifiers missing from
     * viewModel.supportedIdentifiers. Example: given [IMEI, SERIAL] with only IMEI supported and
     * no stored IMEI, the first call queues IMEI and leaves the intro screen showing. A later call
     * queues IMEI even if it is stored and shows its input at once.
     */
    private fun requestDeviceInfo(deviceIdentifiers: ArrayList<DeviceIdentifier>) {
        val supportedIdentifiers = viewModel.supportedIdentifiers

        if (mInitialRequestDone) {
            deviceIdentifiers.forEach {
                if (supportedIdentifiers.contains(it)) {
                    mIdentifiers.add(it)
                }
            }
            proceed()
            return
        }

        // First request only: an identifier is queued just when its stored value is missing. That
        // means an empty string for IMEI, IMEI2 and MEID, and null for the serial number.
        deviceIdentifiers.forEach {
            if(!supportedIdentifiers.contains(it)){
                return@forEach
            }
            when (it) {
                DeviceIdentifier.IMEI -> {
                    if ((viewModel.deviceInformation.imei).isEmpty()) {
                        mIdentifiers.add(it)
                    }
                }
                DeviceIdentifier.IMEI2 -> {
                    if ((viewModel.deviceInformation.getIMEI2()).isEmpty()) {
                        mIdentifiers.add(it)
                    }
                }
                DeviceIdentifier.MEID -> {
                    if ((viewModel.deviceInformation.meid).isEmpty()) {
                        mIdentifiers.add(it)
                    }
                }
                DeviceIdentifier.SERIAL -> {
                    if (DeviceInformation.getSerialNumber() == null) {
                        mIdentifiers.add(it)
                    }
                }
            }
        }

        // Nothing is missing, so the screen is dismissed without user input and without finishing
        // the activity.
        if (mIdentifiers.isEmpty()) {
            mInitialRequestDone = true
            findNavController().popBackStack()
        }
    }

    /**
     * Ignores identifiers that are not queued, so repeated or unrequested values are dropped. In
     * the intro state, proceed runs first and shows the top queued identifier, which may differ
     * from this one. After storing and dequeuing, it advances only if this was the shown
     * identifier. For example, with IMEI shown and IMEI2 set externally, IMEI stays on screen and
     * IMEI2 just leaves the queue.
     */
    private fun setDeviceInfoValue(identifier: DeviceIdentifier?, value: String?) {
        if (identifier == null || value == null || !mIdentifiers.contains(identifier)) {
            return
        }

        if (mCurrentIdentifier == null) {
            proceed()
        }

        when (identifier) {
            DeviceIdentifier.IMEI -> {
                viewModel.deviceInformation.imei = value
            }
            DeviceIdentifier.IMEI2 -> {
                viewModel.deviceInformation.setIMEI2(value)
            }
            DeviceIdentifier.MEID -> {
                viewModel.deviceInformation.meid = value
            }
            DeviceIdentifier.SERIAL -> {
                viewModel.deviceInformation.setSerialNumber(value)
            }
        }

        mIdentifiers.remove(identifier)

        if (mCurrentIdentifier == identifier) {
            proceed()
        }
    }

    /**
     * Returns to the intro state and empties the queue, so any pending identifiers are discarded.
     */
    private fun reset() {
        mCurrentIdentifier = null
        mIdentifiers.clear()

        binding.deviceInfoInputProceedButton.setText(getString(R.string.action_enter_manually))
        setProceedButtonEnabled(true)

        binding.deviceInfoInputTitleTextView.setText(getString(R.string.device_information_not_available))
        binding.deviceInfoInputInstructionsTextView.setText(getString(R.string.enter_manually_to_proceed))

        binding.deviceInfoInputEditText.visibility = View.GONE
    }

    private fun setProceedButtonEnabled(enabled: Boolean) {
        binding.deviceInfoInputProceedButton.isEnabled = enabled
        if (enabled) {
            binding.deviceInfoInputProceedButton.alpha = 1f
        } else {
            binding.deviceInfoInputProceedButton.alpha = 0.5f
        }
    }
    /**
     * Switches the screen to one identifier's input and pre-fills its stored value. Clearing the
     * text fires the watcher while mCurrentIdentifier still holds the previous identifier, so the
     * button state is set explicitly at the end. MEID gets plain instructions; the others get the
     * settings link.
     */
    private fun requestIdentifier(identifier: DeviceIdentifier?) {
        binding.deviceInfoInputProceedButton.setText(R.string.action_continue)
        binding.deviceInfoInputEditText.setText("")
        binding.deviceInfoInputEditText.visibility = View.VISIBLE
        binding.deviceInfoInputInstructionsTextView.visibility = View.VISIBLE

        var value: String? = ""
        mCurrentIdentifier = identifier

        when (identifier) {
            DeviceIdentifier.IMEI -> {
                val title = getString(R.string.device_details_title_imei)
                binding.deviceInfoInputEditTextTitle.text = title
                binding.deviceInfoInputEditText.hint = getString(R.string.enter_identifier, title)
                binding.deviceInfoInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
                binding.deviceInfoInputTitleTextView.text = getString(R.string.identifier_required, title)
                binding.deviceInfoInputInstructionsTextView.setText(getOpenSettingsSpannedSequence(getText(R.string.imei_input_instruction_new)), TextView.BufferType.SPANNABLE)
                value = viewModel.deviceInformation.imei
            }
            DeviceIdentifier.IMEI2 -> {
                val title = getString(R.string.device_details_title_imei2)
                binding.deviceInfoInputEditTextTitle.text = title
                binding.deviceInfoInputEditText.hint = getString(R.string.enter_identifier, title)
                binding.deviceInfoInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
                binding.deviceInfoInputTitleTextView.text = getString(R.string.identifier_required, title)
                binding.deviceInfoInputInstructionsTextView.setText(getOpenSettingsSpannedSequence(getText(R.string.imei2_input_instruction_new)), TextView.BufferType.SPANNABLE)
                value = viewModel.deviceInformation.getIMEI2()
            }
            DeviceIdentifier.MEID -> {
                val title = getString(R.string.device_details_title_meid)
                binding.deviceInfoInputEditTextTitle.text = title
                binding.deviceInfoInputEditText.hint = getString(R.string.enter_identifier, title)
                binding.deviceInfoInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
                binding.deviceInfoInputTitleTextView.text = getString(R.string.identifier_required, title)
                binding.deviceInfoInputInstructionsTextView.text = getString(R.string.meid_input_instruction)
                value = viewModel.deviceInformation.meid
            }
            DeviceIdentifier.SERIAL -> {
                val title = getString(R.string.device_details_title_serial_number)
                binding.deviceInfoInputEditTextTitle.text = title
                binding.deviceInfoInputEditText.hint = getString(R.string.enter_identifier, title)
                binding.deviceInfoInputEditText.inputType = InputType.TYPE_CLASS_TEXT
                binding.deviceInfoInputTitleTextView.text = getString(R.string.identifier_required, title)
                binding.deviceInfoInputInstructionsTextView.setText(getOpenSettingsSpannedSequence(getText(R.string.serial_input_instruction_new)), TextView.BufferType.SPANNABLE)
                value = DeviceInformation.getSerialNumber()
            }
            // With a null identifier the labels keep their previous text and the value stays
            // empty, so the button ends up disabled.
            null -> {
            }
        }

        // An empty stored value leaves the button disabled until the watcher sees valid input. A
        // stored value is shown and checked the same way typed text is.
        if (value.isNullOrEmpty()) {
            setProceedButtonEnabled(false)
        } else {
            binding.deviceInfoInputEditText.setText(value)
            if (isValidInput(value)) {
                setProceedButtonEnabled(true)
            } else {
                setProceedButtonEnabled(false)
            }
        }
    }

    /**
     * completed=false (quit button) also finishes the whole activity after popping; completed=true
     * (queue exhausted) only pops. The keyboard is hidden last, using the edit text's window
     * token.
     */
    private fun close(completed: Boolean) {
        reset()
        this.findNavController().popBackStack()

        if (!completed) {
            requireActivity().finish()
        }

        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(binding.deviceInfoInputEditText.windowToken, 0)
    }

    /**
     * Opens the system settings screen in a new task. It is drawn in the primary light color with
     * no underline.
     */
    private val openSettingsSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(textView: View) {
            val intent = Intent(Settings.ACTION_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            requireContext().startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            val color = ContextCompat.getColor(context!!, R.color.color_primary_light)

            ds.color = color
            ds.isUnderlineText = false
        }
    }

    /**
     * Puts the settings link over the text covered by the resource's single ForegroundColorSpan.
     * getText keeps a string resource's styling, so a styled string arrives as SpannedString.
     * Plain text, zero or several color spans, or an unset span range leave the text unchanged.
     */
    private fun getOpenSettingsSpannedSequence(sequence: CharSequence): CharSequence {
        if (sequence is SpannedString) {
            val spannable = SpannableString(sequence)
            val spans = spannable.getSpans(0, spannable.length, ForegroundColorSpan::class.java)

            if (spans.size == 1) {
                val start = spannable.getSpanStart(spans[0])
                val end = spannable.getSpanEnd(spans[0])

                if (start != -1 && end != -1) {
                    spannable.setSpan(openSettingsSpan, start, end, 0)

                    return spannable
                }
            }
        }

        return sequence
    }

    /**
     * Picks by fixed priority IMEI, IMEI2, MEID, SERIAL, not by queue order. For example, the
     * queue [SERIAL, IMEI] shows IMEI first. An empty queue closes the screen as completed.
     */
    private fun proceed() {
        if (mIdentifiers.contains(DeviceIdentifier.IMEI)) {
            requestIdentifier(DeviceIdentifier.IMEI)
        } else if (mIdentifiers.contains(DeviceIdentifier.IMEI2)) {
            requestIdentifier(DeviceIdentifier.IMEI2)
        } else if (mIdentifiers.contains(DeviceIdentifier.MEID)) {
            requestIdentifier(DeviceIdentifier.MEID)
        } else if (mIdentifiers.contains(DeviceIdentifier.SERIAL)) {
            requestIdentifier(DeviceIdentifier.SERIAL)
        } else {
            mInitialRequestDone = true
            close(true)
        }
    }

}
