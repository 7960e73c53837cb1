/*
 * Shows the trade-in completion screen and drives the final offer through the shared view model.
 * On entry it fetches the final offer behind a loading view when the view model allows that;
 * otherwise it sends the session stop report. The view model's offer details event then selects
 * one of three outcomes: showing the offer, running the conditional completion path, or showing a
 * retry error. The retry and proceed buttons can send the result email through the hosting
 * workflow activity, and the back event returns to the earlier step.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.Utils
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.fragments.ActionType
import com.syneto.piceaconnector.workflow.base.fragments.BaseCompletionFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel
import com.syneto.tradeinservice.TradeInOffer
import com.syneto.tradeinservice.TradeInStatus

open class TradeInCompletionFragment: BaseCompletionFragment<TradeInFlowViewModel>() {

    companion object {
        private const val TAG = "TradeInCompletionFragment"
    }

    override val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeInFlowViewModel::class.java)
    }

    override fun initializeData() {
        super.initializeData()

        viewModel.apply {
            // If no final offer may be requested, the session is closed by sending the stop report
            // at once.
            if (canRequestFinalOffer()) {
                displayLoadingView()
                getFinalOffer()
            } else {
                reporter?.sendSessionStopReport()
            }
        }
    }

    override fun initializeClickListeners() {
        super.initializeClickListeners()

        // Outcomes that are not plain errors run this runnable to open the reporting status view;
        // displayOfferDetails does nothing for them if the runnable was never set.
        errorActionRunnable = Runnable {
            displayConditionalCompletionView()
        }

        val onlineConfig = viewModel.onlineConfig

        binding.completionRetryButton.setOnClickListener {
            // In map-view mode, retry first sends the email with no follow-up action when the
            // address is valid. It then checks the map view requirement and still continues to the
            // offer request below.
            if (completeToMapView) {
                if (isEmailCorrect) {
                    (activity as WorkflowBaseActivity<*>).sendEmail(
                        emailAddress,
                        ActionType.NoAction,
                        false,
                        onlineConfig.primaryEmailTemplateName,
                        currencyString
                    )
                }
                (activity as WorkflowBaseActivity<*>).checkMapViewReq()
            }

            viewModel.apply {
                if (canRequestFinalOffer()) {
                    displayLoadingView()
                    // A missing current offer gives a null status, which is not OK, so it goes to
                    // getFinalOffer; only an offer that is already OK is resolved without a new
                    // fetch.
                    currentHighestOffer()?.offerStatus.run {
                        if (this == TradeInStatus.OK) {
                            resolveFinalOffer()
                        } else {
                            getFinalOffer()
                        }
                    }
                } else {
                    reporter?.sendSessionStopReport()
                }
            }
        }

        binding.completionProceedButton.setOnClickListener {
            // With a valid address, the email carries OpenCompletionUrl as its follow-up. Without
            // one, the reporting status view opens with false as its second flag, whereas the
            // error runnable passes true.
            if (isEmailCorrect) {
                (activity as WorkflowBaseActivity<*>).sendEmail(
                    emailAddress,
                    ActionType.OpenCompletionUrl,
                    false,
                    onlineConfig.primaryEmailTemplateName,
                    currencyString
                )
            } else {
                Log.d(TAG, "onProceedClicked()", "Completion view proceed button clicked.")
                (activity as WorkflowBaseActivity<*>).displayReportingStatusView(
                    true,
                    false
                )
            }
        }
    }

    override fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.handleBackEvent()
                // The completion screen is popped first, and then the earlier step is chosen in
                // order: analysis when operations exist, custom questions next, and the trade-in
                // screen last.
                findNavController().popBackStack()

                if (viewModel.hasOperations) {
                    // navigate to analyze view
                    displayAnalyzeView()
                } else if (viewModel.hasCustomQuestions) {
                    displayCustomQuestions()
                } else {
                    // navigate to trade-in view
                    displayTradeInView()
                }
            }
        }

        viewModel.displayOfferDetailsEvent.observe(viewLifecycleOwner) {
            displayOfferDetails(it)
        }
    }

    private fun displayConditionalCompletionView() {
        Log.d(TAG, "displayConditionalCompletionView()", "Displaying reporting status.")
        (activity as WorkflowBaseActivity<*>).displayReportingStatusView(
            true,
            true
        )
    }

    private fun displayTradeInView() {
        navigateToFragment(R.id.action_to_tradeInFragment, null, true)
    }

    private fun displayOfferDetails(offer: TradeInOffer?) {
        // This is true only for a non-null offer when the online config enables
        // completionFetchOffer, and it gates the placeholder filling below.
        val mapViewRequested = offer != null && viewModel.onlineConfig.completionFetchOffer

        offer?.apply {
            when(offerStatus) {
                TradeInStatus.OK -> {
                    // For example, a price of 0.0 with acceptValuelessDevice false is treated like
                    // having no offer and runs errorActionRunnable instead of showing the price.
                    if (price == 0.0 && !acceptValuelessDevice) {
                        errorActionRunnable?.run()
                    } else {
                        // Only the offer layout and the proceed button stay visible; quit, retry,
                        // error and loading are hidden.
                        binding.completionOfferLayout.isVisible = true
                        binding.completionProceedButton.isVisible = true
                        binding.completionQuitButton.isVisible = false
                        binding.completionRetryButton.isVisible = false
                        binding.completionErrorLayout.isVisible = false
                        binding.completionLoadingLayout.isVisible = false

                        if (completeToMapView) {
                            showMapViewButton()
                        }

                        // Placeholders are filled only when a validity date exists. Without one,
                        // currencyString keeps its earlier value, and that value is what the email
                        // sends pass along.
                        if (mapViewRequested && validUntil != null) {
                            currencyString = Utils.getFormattedCurrencyString(currency, price)
                            // Both replacements start from the current view text, so the validity
                            // pass below works on the text the price pass has set.
                            setCompletionTitle(binding.completionTitleTextView.text.toString()
                                .replace("\${price}", currencyString))
                            setCompletionMessage(binding.completionMessageTextView.text.toString()
                                .replace("\${price}", currencyString))

                            Utils.getFormattedDateString(validUntil).let { formattedValidUntil ->
                                setCompletionTitle(binding.completionTitleTextView.text.toString()
                                    .replace("\${validity}", formattedValidUntil))
                                setCompletionMessage(binding.completionMessageTextView.text.toString()
                                    .replace("\${validity}", formattedValidUntil))
                            }
                        }

                        viewModel.apply {
                            // The stop report is sent only after an acceptable offer has been
                            // displayed.
                            reporter?.sendSessionStopReport()
                        }
                    }
                }
                // These three statuses take the same conditional completion path as a zero price
                // that may not be accepted.
                TradeInStatus.NO_VALID_OFFERS,
                TradeInStatus.NO_PRICE_FOR_DEVICE,
                TradeInStatus.NO_VENDOR_FOR_CUSTOMER -> {
                    errorActionRunnable?.run()
                }
                else -> displayError(
                    requireContext().getString(R.string.tradein_error_try_again),
                    null
                )
            }
        } ?: run {
            // A null offer gets the same retry message as an unrecognised status.
            displayError(
                requireContext().getString(R.string.tradein_error_try_again),
                null
            )
        }
    }
}
