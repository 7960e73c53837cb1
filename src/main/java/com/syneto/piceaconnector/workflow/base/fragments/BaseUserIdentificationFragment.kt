/*
 * Collects an optional or mandatory email address or phone number from the user, with texts, input
 * type, default country and marketing-consent section all taken from the view model's
 * onlineConfig. onViewCreated wires buttons, listeners, the digit-only phone filter and the
 * country spinner before applying the config, because the default-country lookup and the phone
 * checks read the countries list the spinner is built from. The chosen container sets type, which
 * decides whether validate checks the email regex or parses the phone number with libphonenumber
 * for the selected region. Touching an input hides the buttons until a layout change reports the
 * keyboard closing, which restores them and re-validates. Subclasses supply viewModel and
 * proceedAction and call getUserIdentificationData for the result, which is null when the input
 * fails validation.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.content.res.AppCompatResources
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.syneto.datacontainers.UserIdentificationData
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.UserIdentificationLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel
import java.util.Locale

abstract class BaseUserIdentificationFragment<VM : WorkflowBaseViewModel> : BaseFragment() {
    companion object {
        private const val TAG = "UserIdentificationFragment"
        private val EMAIL_REGEX = "^[\\w-.]+@([\\w-]+\\.)+[\\w-]{2,4}$".toRegex()
        // E.164 phone number with a space after the country code: +[country code] [number]
        private val PHONE_REGEX = "^\\+\\d{1,3}\\s\\d{1,14}(\\s\\d{1,13})?$".toRegex()

        /**
         * Selects which field validate and getUserIdentificationData read.
         */
        private enum class IdentificationType {
            EMAIL,
            PHONE
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: UserIdentificationLayoutBinding? = null
    /**
     * Attached to mainView only while the keyboard is treated as open, and removed again when it
     * closes.
     */
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    /**
     * Stays null if onlineConfig names neither type; then validate returns false and
     * getUserIdentificationData returns null.
     */
    private var type: IdentificationType? = null
    /**
     * Once initCountrySelector has run, index 0 is a blank placeholder with a null id and the rest
     * are sorted by name; spinner positions index straight into this list.
     */
    private val countries = ArrayList<CountryData>()
    /**
     * When true, empty input counts as valid and the quit button is hidden.
     */
    private var optional = true

    private val binding get() = _binding!!

    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = UserIdentificationLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setObservers()
        (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.VISIBLE)

        binding.useridProceedButton.setOnClickListener {
            Log.d(TAG, "onProceedClicked()", "User identification proceed button clicked.")
            proceedAction()
        }

        binding.useridQuitButton.setOnClickListener {
            Log.d(TAG, "onCancelClicked()", "User identification quit button clicked.")
            (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
        }

        // A taller bottom edge than before is read as the keyboard closing, for example bottom
        // going from 1200 to 1900 pixels.
        layoutChangeListener =
            View.OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                if (bottom > oldBottom) { // virtual keyboard closed
                    virtualKeyboardVisibilityChanged(false)
                }
            }

        addErrorListener()
        initInputFilters()
        // Must run before setDefaultCountryCode, which searches the countries list this fills.
        initCountrySelector()

        val onlineConfig = viewModel.onlineConfig
        setUserIdTitle(onlineConfig.userIdentificationTitle)
        setUserIdMessage(onlineConfig.userIdentificationMessage)
        setUserIdInputTitle(onlineConfig.userIdentificationInputTitle)
        setProceedButtonText(onlineConfig.userIdentificationActionContinue)
        setQuitButtonText(onlineConfig.userIdentificationActionCancel)
        setDefaultCountryCode(onlineConfig.defaultCountryCode)
        // Set before the container is chosen, so the first validate call already sees whether
        // empty input is allowed.
        setOptional(onlineConfig.optionalUserIdentification)

        // Any other value leaves both containers as the layout defines them and type stays null.
        when (onlineConfig.userIdentificationType) {
            "email" -> displayEmailContainer()
            "phone_number" -> displayPhoneNumberContainer()
        }

        setMarketingContainerVisible(onlineConfig.requestMarketingConsent)
        setUserIdMarketingConsentTitle(onlineConfig.userIdentificationMarketingConsentTitle)
        setUserIdMarketingConsentMessage(onlineConfig.userIdentificationMarketingConsentMessage)
        setUserIdMarketingConsentCheckboxTitle(onlineConfig.userIdentificationMarketingConsentCheckboxTitle)
    }

    protected abstract val viewModel: VM

    protected abstract fun proceedAction()

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Data-class equality over all three fields drives the duplicate check in initCountrySelector;
     * toString returns the name so the ArrayAdapter shows it.
     */
    private data class CountryData(
        val name: String,
        val id: String?,
        val countryCode: String = ""
    ) {
        override fun toString(): String = name
    }

    /**
     * On a true back event the view model is told, this destination is popped, and if nothing
     * remains on the back stack the cached workflow is removed and the activity finished.
     */
    private fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner, {
            if (it) {
                viewModel.handleBackEvent()
                findNavController().popBackStack()
                if (findNavController().currentBackStackEntry == null) {
                    viewModel.removeCachedWorkflow()
                    activity?.finish()
                }
            }
        })
    }

    private fun setUserIdTitle(userIdTitle: String) {
        binding.useridTitleTextView.text = userIdTitle
    }

    private fun setUserIdMessage(userIdMessage: String) {
        binding.useridMessageTextView.text = userIdMessage
    }

    private fun setUserIdInputTitle(userIdInputTitle: String) {
        binding.useridInputTitleTextView.text = userIdInputTitle
    }

    private fun setUserIdMarketingConsentTitle(marketingConsentTitle: String) {
        binding.useridMarketingTitleTextView.text = marketingConsentTitle
    }

    private fun setUserIdMarketingConsentMessage(marketingConsentMessage: String) {
        binding.useridMarketingMessageTextView.text = marketingConsentMessage
    }

    private fun setUserIdMarketingConsentCheckboxTitle(marketingConsentCheckboxTitle: String) {
        binding.useridMarketingCheckboxView.text = marketingConsentCheckboxTitle
    }

    /**
     * An empty string keeps the button text from the layout.
     */
    private fun setProceedButtonText(proceedButtonText: String) {
        if (proceedButtonText.isNotEmpty()) {
            binding.useridProceedButton.text = proceedButtonText
        }
    }

    private fun setQuitButtonText(quitButtonText: String) {
        if (quitButtonText.isNotEmpty()) {
            binding.useridQuitButton.text = quitButtonText
        }
    }

    /**
     * Uppercasing lets a config value such as "de" match libphonenumber's uppercase region ids.
     */
    private fun setDefaultCountryCode(countryCode: String) {
        val defaultCountryCode = getDefaultCountryCode(countryCode.uppercase())
        binding.useridCountrySelectionView.setSelection(defaultCountryCode)
    }

    /**
     * Linear search returning the list index of the matching region id; an empty code or no match
     * returns the spinner's current position, so the selection is left unchanged.
     */
    private fun getDefaultCountryCode(countryCode: String): Int {
        if (countryCode != "") {
            var i = 0
            for (country in countries) {
                if (country.id == countryCode) {
                    return i
                }
                i++
            }
        }
        return binding.useridCountrySelectionView.selectedItemPosition
    }

    /**
     * The quit button is shown only when identification is mandatory.
     */
    private fun setOptional(optional: Boolean) {
        this.optional = optional
        binding.useridQuitButton.visibility = if (!optional) View.VISIBLE else View.GONE
    }

    /**
     * type is set before validate so the proceed button state reflects the email rules.
     */
    private fun displayEmailContainer() {
        binding.useridPhoneContainer.visibility = View.GONE
        binding.useridEmailView.visibility = View.VISIBLE
        type = IdentificationType.EMAIL

        setOnTouchListener(binding.useridEmailView)
        setProceedButtonEnabled(validate())
    }

    private fun displayPhoneNumberContainer() {
        binding.useridEmailContailer.visibility = View.GONE
        binding.useridPhoneContainer.visibility = View.VISIBLE
        type = IdentificationType.PHONE

        setOnTouchListener(binding.useridPhoneView)
        setProceedButtonEnabled(validate())
    }

    private fun setMarketingContainerVisible(visible: Boolean) {
        binding.useridMarketingContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * With optional set and empty input, validate passes: email yields an empty string, while
     * phone yields a null number because parsing the empty text fails.
     */
    protected fun getUserIdentificationData(): UserIdentificationData? {
        val email = binding.useridEmailView.text.toString()
        val phone = binding.useridPhoneView.text.toString()
        val marketingConsent = hasMarketingConsent()

        if (validate()) {
            when (type) {
                IdentificationType.EMAIL -> return UserIdentificationData(
                    email.lowercase(),
                    null,
                    marketingConsent
                )
                IdentificationType.PHONE -> return UserIdentificationData(
                    null,
                    parsePhoneNumber(phone),
                    marketingConsent
                )
                else -> {}
            }
        }

        return null
    }

    /**
     * null means consent was not asked for, as distinct from false, a shown but unchecked box.
     */
    private fun hasMarketingConsent(): Boolean? {
        if (binding.useridMarketingContainer.visibility == View.VISIBLE &&
            binding.useridMarketingCheckboxView.visibility == View.VISIBLE
        ) {
            return binding.useridMarketingCheckboxView.isChecked
        }
        return null // marketing consent checkbox is not visible -> consent is not collected
    }

    /**
     * Besides toggling isEnabled, half opacity marks the disabled state.
     */
    private fun setProceedButtonEnabled(enabled: Boolean) {
        if (enabled) {
            binding.useridProceedButton.alpha = 1f
            binding.useridProceedButton.isEnabled = true
        } else {
            binding.useridProceedButton.isEnabled = false
            binding.useridProceedButton.alpha = 0.5f
        }
    }

    /**
     * A null type is never valid.
     */
    private fun validate(): Boolean {
        return when (type) {
            IdentificationType.EMAIL -> {
                validateEmail()
            }
            IdentificationType.PHONE -> {
                validatePhone()
            }
            else -> false
        }
    }

    private fun validateEmail(): Boolean {
        val input = binding.useridEmailView.text.toString()

        if (optional && input.isEmpty()) {
            return true
        }

        return EMAIL_REGEX.matches(input)
    }

    private fun validatePhone(): Boolean {
        val input = binding.useridPhoneView.text.toString()

        if (optional && input.isEmpty()) {
            return true
        }

        // Valid only if libphonenumber accepts the number for the selected region and the
        // reformatted result fits PHONE_REGEX; with no country selected, getFormattedPhoneNumber
        // returns null and the number is rejected.
        val parsedPhoneNumber = parsePhoneNumber(input)
        return parsedPhoneNumber != null && PHONE_REGEX.matches(parsedPhoneNumber)
    }

    /**
     * Runs when the keyboard closes; the email error is shown only for non-empty invalid text,
     * while the phone error appears for any invalid phone input, empty included when not optional.
     */
    private fun validateInput() {
        if (validate()) {
            binding.useridPhoneErrorView.visibility = View.GONE
            binding.useridEmailContailer.error = ""
            setProceedButtonEnabled(true)
        } else {
            when (type) {
                IdentificationType.EMAIL -> if (binding.useridEmailView.text.toString().isNotEmpty()) {
                    binding.useridEmailContailer.error = getString(R.string.invalid_value_email)
                } else {
                    binding.useridEmailContailer.error = ""
                }
                IdentificationType.PHONE -> {
                    binding.useridPhoneErrorView.text = getString(R.string.invalid_value_phone_num)
                    binding.useridPhoneErrorView.visibility = View.VISIBLE
                }
                else -> {}
            }
            setProceedButtonEnabled(false)
        }
    }

    /**
     * Example: region "DE" and input "015112345678" give E.164 "+4915112345678", which
     * getFormattedPhoneNumber turns into "+49 15112345678" if libphonenumber judges it valid;
     * parse exceptions and invalid numbers both give null.
     */
    private fun parsePhoneNumber(phoneNumber: String): String? {
        try {
            val phone: Phonenumber.PhoneNumber = phoneNumberUtil.parse(phoneNumber, getCurrentCountryCode(false))

            if (phoneNumberUtil.isValidNumber(phone)) {
                return getFormattedPhoneNumber(
                    phoneNumberUtil.format(
                        phone,
                        PhoneNumberUtil.PhoneNumberFormat.E164
                    )
                )
            }
        } catch (e: Exception) {
            // unparsable number is treated as invalid
        }
        return null
    }

    /**
     * The space goes right after the dialing prefix, whose length is that of the selected
     * country's "+code" string; "+49" has length 3, so the space lands at index 3.
     */
    private fun getFormattedPhoneNumber(phoneNumber: String?): String? {
        val countryCode = getCurrentCountryCode(true)
        if (phoneNumber != null && countryCode != null) {
            return StringBuilder(phoneNumber)
                .insert(countryCode.length, ' ')
                .toString()
        }

        return null
    }

    /**
     * Position 0 is the blank placeholder, so only positions above 0 return a value; numerical
     * picks the "+code" string, otherwise the region id.
     */
    private fun getCurrentCountryCode(numerical: Boolean): String? {
        val selectedPosition: Int = binding.useridCountrySelectionView.selectedItemPosition
        if (selectedPosition > 0 && selectedPosition < countries.size) {
            return if (numerical) {
                countries[selectedPosition].countryCode
            } else countries[selectedPosition].id
        }
        return null // no country selected
    }

    /**
     * On each edit the email field takes one of three looks: valid and non-empty shows a check
     * icon, success stroke and enables proceed; empty removes the end icon; invalid shows a cancel
     * icon.
     */
    private fun addErrorListener() {
        binding.useridEmailView.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                } // need for TextWatcher implementation

                override fun onTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(editable: Editable) {
                    binding.useridEmailContailer.error = ""
                    binding.useridEmailContailer.endIconMode = TextInputLayout.END_ICON_CUSTOM
                    // validateEmail alone would accept empty optional input, so emptiness is
                    // checked again to keep the success look for real addresses only.
                    if (validateEmail() && binding.useridEmailView.text.toString().isNotEmpty()) {
                        setProceedButtonEnabled(true)
                        binding.useridEmailContailer.setHintTextAppearance(R.style.valid_appearance)
                        binding.useridEmailContailer.setBoxStrokeColor(
                            requireContext().getColor(R.color.color_success)
                        )
                        binding.useridEmailContailer.endIconDrawable =
                            AppCompatResources.getDrawable(requireContext(), R.drawable.ic_icon_check)
                    } else if (binding.useridEmailView.text.toString().isEmpty()) {
                        binding.useridEmailContailer.endIconMode = TextInputLayout.END_ICON_NONE
                        binding.useridEmailContailer.setBoxStrokeColor(
                            requireContext().getColor(R.color.color_bright_blue)
                        )
                    } else {
                        binding.useridEmailContailer.setHintTextAppearance(R.style.normal_appearance)
                        binding.useridEmailContailer.endIconDrawable =
                            AppCompatResources.getDrawable(
                                requireContext(),
                                R.drawable.icon_cancel
                            )
                        binding.useridEmailContailer.setBoxStrokeColor(
                            requireContext().getColor(R.color.color_bright_blue)
                        )
                        // Clearing the text fires this watcher again, which then takes the empty
                        // branch.
                        binding.useridEmailContailer.setEndIconOnClickListener {
                            binding.useridEmailView.setText("")
                        }
                    }
                }
            }
        )
    }

    /**
     * ACTION_UP on the input is taken as the keyboard opening; the result of performClick is
     * returned as the touch handler's result.
     */
    private fun setOnTouchListener(viewComponent: View?) {
        viewComponent?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                virtualKeyboardVisibilityChanged(true)
            }

            view.performClick()
        }
    }

    /**
     * Opening hides both buttons and starts watching layout changes; closing restores the proceed
     * button, and the quit button only when identification is mandatory, stops watching and
     * re-validates.
     */
    private fun virtualKeyboardVisibilityChanged(keyboardVisible: Boolean) {
        if (keyboardVisible) { // virtual keyboard opened
            binding.useridQuitButton.visibility = View.GONE
            binding.useridProceedButton.visibility = View.GONE
            binding.mainView.addOnLayoutChangeListener(layoutChangeListener)
        } else { // virtual keyboard closed
            if (!optional) {
                binding.useridQuitButton.visibility = View.VISIBLE
                binding.useridProceedButton.visibility = View.VISIBLE
            } else {
                binding.useridProceedButton.visibility = View.VISIBLE
            }
            binding.mainView.removeOnLayoutChangeListener(layoutChangeListener)
            validateInput()
        }
    }

    private fun initInputFilters() {
        binding.useridPhoneView.filters = arrayOf<InputFilter>(
            object : InputFilter {
                // Keeps only the digits of the entered text
                override fun filter(
                    source: CharSequence,
                    start: Int,
                    end: Int,
                    dest: Spanned,
                    dstart: Int,
                    dend: Int
                ): CharSequence? {
                    // Returning null accepts the source as typed when every character is a digit;
                    // otherwise only the digits are inserted, so pasting "+49 151" gives "49151".
                    val digits = source.subSequence(start, end).filter { it.isDigit() }
                    return if (digits.length == end - start) null else digits
                }
            }
        )
    }

    private fun initCountrySelector() {
        // One entry per libphonenumber region, named in the default locale and carrying its
        // "+code"; the contains check skips entries equal in all fields.
        for (id in phoneNumberUtil.supportedRegions) {
            val countryData = (
                CountryData(
                    name = Locale("", id).displayCountry,
                    id = id,
                    countryCode = String.format("+%d", phoneNumberUtil.getCountryCodeForRegion(id))
                )
                )
            if (!countries.contains(countryData)) {
                countries.add(countryData)
            }
        }
        if (countries.size > 1) {
            countries.sortBy { it.name }
        }
        // Inserted after sorting so the blank "no country" entry stays at position 0.
        countries.add(0, CountryData(name = "", id = null))

        val spinnerAdapter: ArrayAdapter<CountryData> = ArrayAdapter<CountryData>(requireContext(), R.layout.country_selection_spinner_item, countries)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.useridCountrySelectionView.adapter = spinnerAdapter
        initCountrySelectorListeners()
    }

    private fun initCountrySelectorListeners() {
        binding.useridCountrySelectionView.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedCountry = countries[position]
                    // Selecting the placeholder, whose id is null, disables phone entry and clears
                    // the shown country code, since its countryCode is empty.
                    binding.useridPhoneView.isEnabled = (selectedCountry.id != null)
                    binding.useridCountryCodeView.text = selectedCountry.countryCode
                }

                // With no selection the phone field is disabled and the code label emptied,
                // matching the placeholder case.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    binding.useridPhoneView.isEnabled = false
                    binding.useridCountryCodeView.text = ""
                }
            }
    }
}
