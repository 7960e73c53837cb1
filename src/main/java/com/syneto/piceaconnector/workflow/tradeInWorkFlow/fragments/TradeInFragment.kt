/*
 * Shows a trade-in offer screen whose data comes from a view model shared with the hosting
 * activity. On view creation it registers observers, fills the title, message, image and button
 * text from the online config, wires the buttons, then calls resetData, which shows a loading
 * state and asks the view model for the highest offer. When the view model fires its display
 * event, displayOfferDetails switches the screen into an error or offer state and writes the
 * formatted price into the title and message already shown. The proceed button then picks the next
 * step by a fixed priority order.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.Utils
import com.syneto.piceaconnector.databinding.TradeinViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.fragments.BaseReportingStatusFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInWorkFlowActivity
import com.syneto.tradeinservice.TradeInOffer
import com.syneto.tradeinservice.TradeInStatus

/**
 * Handles the display of the Trade-In offer.
 */
class TradeInFragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws if used
     * outside that window.
     */
    private var _binding: TradeinViewLayoutBinding? = null
    private val binding get() = _binding!!

    // Shared with the hosting activity.
    val viewModel: TradeInFlowViewModel by lazy {
        // Scoped to the activity, so the activity and any fragment asking with requireActivity()
        // get the same instance and state.
        ViewModelProvider(requireActivity()).get(TradeInFlowViewModel::class.java)
    }

    override fun onCreateView (
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TradeinViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are registered before resetData runs at the end of this method, so the display
        // event is already observed when the offer request starts.
        setObservers()

        // Show device information.
        (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.VISIBLE)

        val onlineConfig = viewModel.onlineConfig

        // Handling text data.
        setTradeInTitle(onlineConfig.tradeInTitle)

        setTradeInMessage(onlineConfig.tradeInMessage)

        // The image map is keyed by the config's image URL; a missing entry yields null, which
        // hides the image view.
        setTradeInImage(viewModel.images[onlineConfig.tradeInImageURL])

        setProceedButtonText(onlineConfig.continueActionText)

        // Handling button actions:
        binding.tradeinQuitButton.setOnClickListener { (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog() }
        binding.tradeinRetryButton.setOnClickListener {
            Log.d(TAG, "onRetryClicked()", "retry Button Action.")
            resetData()
        }
        binding.tradeinProceedButton.setOnClickListener {
            Log.d(TAG, "onProceedClicked()", "Trade-In view proceed button clicked.")

            when {
                // Order sets priority: a non-empty continueActionURL wins over custom questions,
                // which win over operations, and only when none apply does the completion path
                // run; for example, with both hasCustomQuestions and hasOperations true, the
                // questions screen opens.
                onlineConfig.continueActionURL.isNotEmpty() -> (activity as WorkflowBaseActivity<*>).reportingDoneAction()

                viewModel.hasCustomQuestions -> displayCustomQuestions()

                viewModel.hasOperations -> (activity as TradeInWorkFlowActivity).requestAnalyzePermissions()

                else -> displayCompletionView()
            }
        }

        // Title and message set above may hold a "${price}" placeholder that displayOfferDetails
        // later replaces in the text currently shown.
        resetData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not hold views past their lifetime.
        _binding = null
    }

    private fun setObservers() {
        // Acts only on true values; with user identification required, the current destination is
        // popped before navigating to identification, otherwise the welcome view opens.
        viewModel.backEvent.observe(viewLifecycleOwner, Observer { showBackEvent
            ->
            if (showBackEvent) {
                viewModel.handleBackEvent()
                if (viewModel.onlineConfig.requestUserIdentification) {
                    findNavController().popBackStack()
                    displayUserIdentification()
                } else {
                    displayWelcomeView()
                }
            }
        })

        // The event's payload is ignored; the offer is read fresh from currentHighestOffer() on
        // each emission.
        viewModel.displayTradeInViewEvent.observe(viewLifecycleOwner,
            Observer { displayOfferDetails(viewModel.currentHighestOffer()) })
    }

    /**
     * Display the user identification view.
     */
    private fun displayUserIdentification() {
        Log.d(TAG, "displayUserIdentification()", "Displaying user identification view.")
        navigateToFragment(R.id.action_to_userIdentificationFragment)
    }

    /**
     * Reset trade-in offer data in VM and UI and then ask VM for a new one.
     */
    private fun resetData() {
        // showing loading view:
        displayLoadingView()

        // requesting trade-in data:
        viewModel.resetHighestOfferData()
        // Old offer data is reset before the new request, so the display reflects only the fresh
        // result.
        viewModel.getHighestOffer()
    }

    private fun setTradeInTitle(tradeInTitle: String) {
        binding.tradeinTitleTextView.text = tradeInTitle
    }

    private fun setTradeInMessage(tradeInMessage: String) {
        binding.tradeinMessageTextView.text = tradeInMessage
    }

    private fun setTradeInImage(tradeInImage: Bitmap?) {
        // A null bitmap hides the image view rather than leaving an empty space.
        tradeInImage?.let { binding.tradeinImageView.setImageBitmap(it)
        } ?: kotlin.run { binding.tradeinImageView.visibility = View.GONE }
    }

    private fun setProceedButtonText(proceedButtonText: String) {
         // An empty text keeps the button's label from the layout.
         if (proceedButtonText.isNotEmpty()) {
            binding.tradeinProceedButton.text = proceedButtonText
        }
    }

    /**
     * Error state is the only one showing quit and retry; a null errorDetails leaves the details
     * text empty.
     */
    private fun displayError(errorMessage: String, errorDetails: String?) {
        binding.tradeinErrorLayout.visibility = View.VISIBLE
        binding.tradeinQuitButton.visibility = View.VISIBLE
        binding.tradeinRetryButton.visibility = View.VISIBLE
        binding.tradeinOfferLayout.visibility = View.GONE
        binding.tradeinProceedButton.visibility = View.GONE
        binding.tradeinLoadingLayout.visibility = View.GONE

        binding.tradeinErrorTextView.text = errorMessage
        binding.tradeinErrorDetailsTextView.text = errorDetails
    }

    /**
     * Hides every action button while loading, so nothing can be pressed until a result arrives.
     */
    private fun displayLoadingView() {
        binding.tradeinOfferLayout.visibility = View.GONE
        binding.tradeinProceedButton.visibility = View.GONE
        binding.tradeinQuitButton.visibility = View.GONE
        binding.tradeinRetryButton.visibility = View.GONE
        binding.tradeinErrorLayout.visibility = View.GONE
        binding.tradeinLoadingLayout.visibility = View.VISIBLE
    }

    /**
     * Display the returned offer.
     */
    private fun displayOfferDetails(offer: TradeInOffer?) {
        // A null offer gets the same generic try-again message as an unknown status.
        if (offer == null) {
            displayError(requireContext().getString(R.string.tradein_error_try_again), null)
            return
        }

        if (offer.offerStatus == TradeInStatus.OK) {

            // If no price found for the device and the vendor is set to not accept devices with 0$ offer.
            if (offer.price == 0.0 && !offer.acceptValuelessDevice) {
                // With price exactly 0.0 and acceptValuelessDevice false, a HIGHEST offer reports
                // no value for the device and any other offer type reports poor condition.
                if (offer.offerType == TradeInOffer.OfferType.HIGHEST) {
                    displayError(requireContext().getString(R.string.tradein_no_value_for_device), null)
                } else {
                    displayError(requireContext().getString(R.string.tradein_poor_device_condition), null)
                }
                return
            }

            binding.tradeinOfferLayout.visibility = View.VISIBLE
            binding.tradeinProceedButton.visibility = View.VISIBLE
            binding.tradeinQuitButton.visibility = View.GONE
            binding.tradeinRetryButton.visibility = View.GONE
            binding.tradeinErrorLayout.visibility = View.GONE
            binding.tradeinLoadingLayout.visibility = View.GONE

            // The non-null assertion on the next line throws if the formatter returns null.
            val offerString: String? = Utils.getFormattedCurrencyString(offer.currency, offer.price)
            // The escaped dollar makes "${price}" a literal placeholder; a title "We offer
            // ${price}" becomes "We offer " followed by the formatted amount.
            val titleString = binding.tradeinTitleTextView.text.toString().replace("\${price}", offerString!!)
            setTradeInTitle(titleString)
            val messageString = binding.tradeinMessageTextView.text.toString().replace("\${price}", offerString)
            setTradeInMessage(messageString)
        } else if (offer.offerStatus == TradeInStatus.NO_PRICE_FOR_DEVICE ||
            offer.offerStatus == TradeInStatus.NO_VENDOR_FOR_CUSTOMER) {
            // Both statuses mean no offer exists and share one message with no details.
            displayError(requireContext().getString(R.string.tradein_no_offer), null)
        } else if (offer.offerStatus == TradeInStatus.MORE_TESTS_REQUIRED) {
            displayError(requireContext().getString(R.string.tradein_error_required_tests_not_run), null)
        } else if (offer.offerStatus == TradeInStatus.MULTIPLE_VENDORS_ERROR) {
            // Multiple vendors shows the no-offer message plus a details line about multiple
            // catalogues.
            displayError(requireContext().getString(R.string.tradein_no_offer),
                requireContext().getString(R.string.tradein_multiple_catalogues_error))
        } else {
            // Any other status falls back to the generic try-again message.
            displayError(requireContext().getString(R.string.tradein_error_try_again), null)
        }
    }

    private fun displayCustomQuestions() {
        Log.d(TAG, "displayCustomQuestions()", "Displaying Trade-In custom questions.")
        navigateToFragment(R.id.action_to_questionsFragment)
    }

    private fun displayCompletionView() {
        Log.d(TAG, "displayCompletionView()", "Displaying completion view.")
        // Completion opens directly once the reporter is finalized or reporting is DONE; otherwise
        // the reporting status screen opens first.
        if ((viewModel.reporter != null && viewModel.reporter!!.finalized) ||
            viewModel.reportingStatus == BaseReportingStatusFragment.ReportingStatus.DONE) {
            openCompletionView()
        } else {
            // open reporting status
            Log.d(TAG, "displayCompletionView()", "Displaying reporting status.")
            val bundle = Bundle()
            // Passes is_completion as false to the reporting status screen.
            bundle.putBoolean("is_completion", false)
            navigateToFragment(R.id.action_to_reportingStatusFragment, bundle)
        }
    }

    private fun openCompletionView() {
        navigateToFragment(R.id.action_to_completionfragment)
    }

    companion object {
        private const val TAG = "TradeinFragment"
    }
}
