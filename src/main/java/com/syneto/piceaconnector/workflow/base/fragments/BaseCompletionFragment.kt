/*
 * Drives the final completion screen of a workflow, filling it from the view model's online config
 * and optionally collecting an email address before the user moves on. onViewCreated runs the
 * setup in order: subclass observers, then initializeData, which builds the text, image, map
 * buttons and email field, then initializeClickListeners. The binding exists only between
 * onCreateView and onDestroyView. In map mode the retry and quit buttons act as primary and
 * secondary actions instead of the proceed button, and completeToMapView decides which button the
 * email check enables. Tapping the email field and the root view later growing taller show and
 * hide the keyboard layout, and each hide re-runs validation.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.textfield.TextInputLayout
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.CompletionViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel

abstract class BaseCompletionFragment<VM: WorkflowBaseViewModel>: BaseFragment() {

    protected abstract val viewModel: VM

    private var _binding: CompletionViewLayoutBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, when _binding is null.
     */
    protected val binding get() = _binding!!
    protected var isEmailCorrect = false
    protected var emailMandatory = false
    protected var emailAddress = ""
    protected var currencyString = ""
    /**
     * Written only by validateEmail. It is true after a regex match and false after an accepted
     * empty field.
     */
    private var sendEmail = false
    protected var completeToMapView = false

    protected var errorActionRunnable: Runnable? = null

    private var layoutChangeListener: View.OnLayoutChangeListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = CompletionViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before the UI is filled in, so subclass observers are attached before
        // initializeData reads the view model.
        setObservers()

        (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.VISIBLE)
        initializeData()
        initializeClickListeners()

        binding.completionQuitButton.setOnClickListener {
            (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
        }
    }

    protected abstract fun setObservers()


    open fun initializeData() {
        val currentConfig = viewModel.onlineConfig
            setCompletionTitle(currentConfig.completionTitle)
            setCompletionMessage(currentConfig.completionMessage)
            setProceedButtonText(currentConfig.completeActionText)
            // A missing key gives null, which hides the image view. A stored value that is not a
            // Bitmap would throw here.
            setCompletionImage(viewModel.images[currentConfig.completionImageURL] as Bitmap?)

            if (currentConfig.showCompletionMap) {
                // Must be set before the button-text setters below and before showEmailView,
                // because they all read completeToMapView to pick their target button.
                completeToMapView = true
                showMapViewButton()
                setPrimaryButtonText(currentConfig.completePrimaryActionText)
                setSecondaryButtonText(currentConfig.completeSecondaryActionText)
            }
            if (currentConfig.emailTemplateUrl.isNotEmpty()) {
                emailMandatory = currentConfig.completionEmailOptional
                // showEmailView reads emailMandatory to set the starting button state, so it has
                // to be assigned before this call.
                showEmailView()
                setEmailLabel(currentConfig.completionEmailLabel)
                setEmailDescription(currentConfig.completionEmailDesc)
            }

    }

    open fun initializeClickListeners() {
        val fragment: BaseFragment = this
        // The root view growing taller means the soft keyboard was hidden
        layoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (v == fragment.view) {
                if (bottom > oldBottom) {
                    virtualKeyboardVisibilityChanged(false)
                }
            }
        }
    }

    /**
     * Clears the binding after the superclass has torn down the view, so later binding reads fail
     * fast.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    protected fun displayCustomQuestions() {
        Log.d(TAG, "displayCustomQuestions()",
            "Displaying Trade-In custom questions.")

        navigateToFragment(R.id.action_to_questionsFragment)
    }

    protected fun displayAnalyzeView() {
        Log.d(TAG, "displayAnalyzeView()",
            "Displaying Analyze view.")

        // The stack is cleared only for the analyze route.
        navigateToFragment(R.id.action_to_analyzeFragment, clearStack = true)
    }

    /**
     * Switches to the error state: error text, quit and retry are shown, and the offer, proceed
     * and loading views are hidden. A null errorDetails is passed straight to the text view.
     */
    protected fun displayError(errorMessage: String, errorDetails: String?) {
        binding.completionErrorLayout.visibility = View.VISIBLE
        binding.completionQuitButton.visibility = View.VISIBLE
        binding.completionRetryButton.visibility = View.VISIBLE
        binding.completionOfferLayout.visibility = View.GONE
        binding.completionProceedButton.visibility = View.GONE
        binding.completionLoadingLayout.visibility = View.GONE


        binding.completionErrorTextView.text = errorMessage
        binding.completionErrorDetailsTextView.text = errorDetails
    }

    protected fun displayLoadingView() {
        binding.completionOfferLayout.visibility = View.GONE
        binding.completionProceedButton.visibility = View.GONE
        binding.completionQuitButton.visibility = View.GONE
        binding.completionRetryButton.visibility = View.GONE
        binding.completionErrorLayout.visibility = View.GONE

        binding.completionLoadingLayout.visibility = View.VISIBLE
    }

    /**
     * Replaces the single proceed button with the retry and quit pair used as primary and
     * secondary actions in map mode.
     */
    protected fun showMapViewButton() {
        binding.completionProceedButton.visibility = View.GONE
        binding.completionQuitButton.visibility = View.VISIBLE
        binding.completionRetryButton.visibility = View.VISIBLE

    }

    protected fun setCompletionTitle(completionTitle: String) {
        binding.completionTitleTextView.text = completionTitle

    }

    protected fun setEmailLabel(emailLabel: String) {
        // An empty label keeps the title already in the layout.
        if(emailLabel.length == 0) return
        else {
            binding.completionEmailTitle.text = emailLabel
        }
    }

    protected fun setEmailDescription(emailDesc: String) {
        Log.d(TAG, "setEmailDescription: $emailDesc")
        // A blank or whitespace-only description hides the view, so no empty gap is left.
        if(!emailDesc.isBlank()){
            binding.completionEmailDesc.text = emailDesc
            binding.completionEmailDesc.visibility = View.VISIBLE
        }
        else {
            binding.completionEmailDesc.visibility = View.GONE
        }

    }

    protected fun setCompletionMessage(completionMessage: String) {
        binding.completionMessageTextView.text = completionMessage
    }

    /**
     * Only hides the view for null. A non-null image does not change visibility, so the view must
     * not have been hidden earlier.
     */
    protected fun setCompletionImage(completionImage: Bitmap?) {
        if(completionImage == null) {
            binding.completionImageView.visibility = View.GONE
        } else  binding.completionImageView.setImageBitmap(completionImage)

    }

    protected fun setProceedButtonText(proceedButtonText: String) {
        // An empty value keeps the existing button text.
        if(proceedButtonText.isNotEmpty())
        binding.completionProceedButton.text = proceedButtonText
    }

    protected fun setPrimaryButtonText(primaryButtonText: String) {
        // Falls back to the action_continue string whenever the text is empty or map mode is off.
        if(primaryButtonText.isNotEmpty() && completeToMapView) binding.completionRetryButton.text = primaryButtonText
        else binding.completionRetryButton.text = getString(R.string.action_continue)
    }

    protected fun setSecondaryButtonText(secondaryButtonText: String) {
        // Unlike the primary setter, this has no fallback and otherwise leaves the quit button
        // text unchanged.
        if(secondaryButtonText.isNotEmpty() && completeToMapView) binding.completionQuitButton.text = secondaryButtonText
    }

    private fun addEmailView() {
        Log.d(TAG, "addEmailView: ")
        binding.completionEmailView.visibility = View.VISIBLE

        // Updates the field style on every edit. Only a valid entry enables the action here.
        // Disabling for bad input is left to validateInput when the keyboard closes.
        binding.completionEmailView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                binding.completionEmailContailer.error = ""
                binding.completionEmailContailer.endIconMode = TextInputLayout.END_ICON_CUSTOM
                // The non-empty check keeps an empty optional field, which validateEmail accepts,
                // out of the success styling.
                if (
                    validateEmail() && binding.completionEmailView.text.toString().isNotEmpty()
                ) {
                    isEmailCorrect = true
                    setProceedButtonEnabled(true)
                    binding.completionEmailContailer.setHintTextAppearance(R.style.valid_appearance)
                    binding.completionEmailContailer.boxStrokeColor =  requireContext().getColor(R.color.color_success)
                    binding.completionEmailContailer.endIconDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_icon_check)
                }
                else if(binding.completionEmailView.text.toString().isEmpty()) {
                    binding.completionEmailContailer.endIconMode = TextInputLayout.END_ICON_NONE
                    binding.completionEmailContailer.boxStrokeColor = requireContext().getColor(R.color.color_bright_blue)
                } else {
                    binding.completionEmailContailer.setHintTextAppearance(R.style.normal_appearance)
                    binding.completionEmailContailer.endIconDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.icon_cancel)
                    binding.completionEmailContailer.boxStrokeColor = requireContext().getColor(R.color.color_bright_blue)
                    // In this state the end icon acts as a clear button that empties the field,
                    // which runs this watcher again through the empty branch.
                    binding.completionEmailContailer.setEndIconOnClickListener {
                        binding.completionEmailView.setText("")
                    }
                }
            }
        })
    }


    /**
     * Targets the retry button in map mode and the proceed button otherwise. A disabled button is
     * dimmed to half opacity.
     */
    private fun setProceedButtonEnabled(value: Boolean) {
        Log.d(TAG, "setProceedButtonEnabled: ")
        if(value) {
            if(completeToMapView) {
                binding.completionRetryButton.alpha = 1f
                binding.completionRetryButton.isEnabled = value
            } else {
                binding.completionProceedButton.alpha = 1f
                binding.completionProceedButton.isEnabled = value
            }
        } else {
            if(completeToMapView) {
                binding.completionRetryButton.alpha = 0.5f
                binding.completionRetryButton.isEnabled = value
            } else {
                binding.completionProceedButton.alpha = 0.5f
                binding.completionProceedButton.isEnabled = value
            }
        }
    }

    /**
     * This has side effects as well as returning a result. An accepted address is copied into
     * emailAddress, and sendEmail records whether a mail should go out. An empty field counts as
     * valid, with sendEmail = false, only while emailMandatory is false. A rejected address leaves
     * both fields as they were.
     */
    private fun validateEmail(): Boolean {
        Log.d(TAG, "validateEmail: ")
        val address = binding.completionEmailView.text.toString()

        return when {
            (address.isEmpty() && !emailMandatory) -> {
                sendEmail = false
                emailAddress = address
                true
            }

            address.matches(EMAIL_REGEX) -> {
                sendEmail = true
                emailAddress = address
                true
            }
            else -> {
                false
            }

        }
    }


    private fun setOnTouchListener(viewComponent: View?) {
        Log.d(TAG, "setOnTouchListener: ")
        // A finger lifting off the email field is treated as the keyboard opening. The listener
        // returns the performClick result as its handled flag.
        viewComponent?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                virtualKeyboardVisibilityChanged(true)
            }
            v.performClick()
        }
    }

    private fun virtualKeyboardVisibilityChanged(isShown: Boolean) {
        Log.d(TAG, "virtualKeyboardVisibilityChanged: $isShown")
        // Opening state: the scroll view loses its bottom margin and the action buttons are hidden
        // so they do not sit above the keyboard.
        if (isShown) {
            val layoutParams = binding.completionScroll.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, 0)
            if(completeToMapView) {
                binding.completionRetryButton.visibility = View.GONE
                binding.completionQuitButton.visibility = View.GONE
            } else {
                binding.completionProceedButton.visibility = View.GONE
            }
            // Listens for the root view to grow taller, which later calls this method with false.
            view?.addOnLayoutChangeListener(layoutChangeListener)
        } else {
            val layoutParams = binding.completionScroll.layoutParams as ConstraintLayout.LayoutParams
            // Restores the bottom margin that leaves room for the action buttons.
            layoutParams.setMargins(
                0,
                0,
                0,
                requireContext().resources.getDimensionPixelSize(R.dimen.bottom_margin_70)
            )
            if(completeToMapView) {
                binding.completionQuitButton.visibility = View.VISIBLE
                binding.completionRetryButton.visibility = View.VISIBLE
            } else binding.completionProceedButton.visibility = View.VISIBLE
            // Detaches itself so layout passes after the keyboard closes do not call this again.
            view?.removeOnLayoutChangeListener(layoutChangeListener)
            validateInput()

        }


    }

    private fun validateInput() {
        Log.d(TAG, "validateInput: ")
        // validateEmail is re-run here, so emailAddress and sendEmail reflect the field as it was
        // when the keyboard closed.
        if (validateEmail()) {
            binding.completionEmailContailer.error = ""
            if(completeToMapView) {
                binding.completionRetryButton.isEnabled = true
            } else binding.completionProceedButton.isEnabled = true
            setProceedButtonEnabled(true)
        } else {
            // The error text appears only for non-empty input. An empty field reaches this branch
            // only when the email is mandatory, and it just stays disabled without a message.
            if(binding.completionEmailView.text.toString().isNotEmpty()) binding.completionEmailContailer.error = requireContext().getString(R.string.invalid_value_email)
            else binding.completionEmailContailer.error = ""
            setProceedButtonEnabled(false)

        }
    }

    protected fun showEmailView() {
        Log.d(TAG, "showEmailView: ")
        // Each call adds another TextWatcher to the field.
        addEmailView()
        setOnTouchListener(binding.completionEmailView)
        // When the email is required, the action starts disabled until a valid address is entered.
        // Otherwise it starts enabled, so the empty field can be submitted.
        if(emailMandatory) {
            setProceedButtonEnabled(false)
        }
        else {
            setProceedButtonEnabled(true)
        }
    }

    companion object {
        private const val TAG = "CompletionFragment"
        /**
         * The ending is limited to 2 to 4 word characters or hyphens after the last dot, and the
         * local part allows word characters, dots and hyphens.
         */
        private val EMAIL_REGEX = "^[\\w-.]+@([\\w-]+\\.)+[\\w-]{2,4}\$".toRegex()
    }

}
